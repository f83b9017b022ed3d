/*
 * Serializable holder for an item's label, plus a private key and item list.
 */
package com.elvazo.progress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ItemInfo implements Serializable {
    public String label = "";
    private String key = "";
    private List items = new ArrayList<>();
}
