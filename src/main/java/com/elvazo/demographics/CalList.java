/*
 * A list that starts with the single entry CalibrationType.CAL, created with a reference to its
 * analytics panel.
 */
package com.elvazo.demographics;

import com.elvazo.driverUtilities.CalibrationType;

import java.util.ArrayList;

final class CalList extends ArrayList {
   private AnalyticsPanel panel;

   CalList(AnalyticsPanel panel) {
      this.panel = panel;
      this.add(CalibrationType.CAL);
   }
}
