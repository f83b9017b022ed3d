/*
 * A list that starts with the single string "EXPORT", created with a reference to its analytics
 * panel.
 */
package com.elvazo.demographics;

import java.util.ArrayList;

final class ExportList extends ArrayList {
   private AnalyticsPanel panel;

   ExportList(AnalyticsPanel panel) {
      this.panel = panel;
      this.add("EXPORT");
   }
}
