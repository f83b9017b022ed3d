package com.elvazo.gui;

/**
 * Held by the main panel as cardLayoutHelper; the window switches its cards through switchCard,
 * so this holds no state.
 */
public final class CardLayoutHelper {
}
