/*
 * A table model that reports every cell as read-only, whatever the row or column, so cells cannot
 * be edited in place.
 */
package com.elvazo.demographics;

import com.elvazo.guiComponents.BaseTableModel;

final class NonEditableTableModel extends BaseTableModel {
   private AnalyticsPanel panel;

   NonEditableTableModel(AnalyticsPanel panel) {
      this.panel = panel;
   }

   @Override
   public final boolean isCellEditable(int row, int column) {
      return false;
   }
}
