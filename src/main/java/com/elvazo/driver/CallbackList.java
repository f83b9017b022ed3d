/*
 * An empty package-private raw ArrayList subtype with no added members.
 */
package com.elvazo.driver;

import java.util.ArrayList;

final class CallbackList extends ArrayList {

}
