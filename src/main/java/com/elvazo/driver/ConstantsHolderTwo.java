/*
 * Another final public class with no fields or methods at all.
 */
package com.elvazo.driver;

public final class ConstantsHolderTwo {

}
