/*
 * A one-element list holding the given segment, which is also kept in a field along with the
 * owning analytics panel.
 */
package com.elvazo.demographics;

import com.elvazo.database.analyticsmodule.Segment;

import java.util.ArrayList;

final class SegmentList extends ArrayList {
   private AnalyticsPanel panel;
   private Segment segment;

   SegmentList(AnalyticsPanel panel, Segment segment) {
      this.panel = panel;
      this.segment = segment;
      this.add(segment);
   }
}
