package com.elvazo.demographics;

import java.util.ArrayList;

/**
 * List seeded at construction with three tab titles.
 */
final class TabNameList extends ArrayList {
   private AnalyticsPanel panel;

   TabNameList(AnalyticsPanel panel) {
      this.panel = panel;
      this.add("Manage Studies");
      this.add("Manage Segments");
      this.add("Analyse Segments");
   }
}
