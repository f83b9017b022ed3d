/*
 * Empty abstract base type that both shown packet sender classes extend.
 */
package com.elvazo.bsl.msp430;

public abstract class BslTransport
{
}
