/*
 * Handles left mouse presses on the analytics table once a row is selected. A press in the info
 * column, or on a row whose analytics type the panel does not support, goes to reportRowError. Any
 * other press updates the panel's selection and refreshes its view.
 */
package com.elvazo.demographics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class TableClickListener extends MouseAdapter {
   private AnalyticsPanel panel;

   TableClickListener(AnalyticsPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void mousePressed(MouseEvent e) {
      if(SwingUtilities.isLeftMouseButton(e)) {
         int selected = this.panel.analyticsTable.getSelectedRow();
         // Nothing happens unless a row is already selected. rowAtPoint then gives -1 for a press
         // below the last row, and that case is ignored.
         if(selected != -1) {
            int rowIndex = this.panel.analyticsTable.rowAtPoint(e.getPoint());
            int colIndex = this.panel.analyticsTable.columnAtPoint(e.getPoint());
            if(rowIndex >= 0) {
               // The AnalyticsTableColumns constants are reduced by one here to serve as
               // zero-based column indexes; the type cell must hold a String.
               String analyticsType = (String)this.panel.analyticsTable.getValueAt(rowIndex, AnalyticsTableColumns.typeColumn - 1);
               if(colIndex == AnalyticsTableColumns.infoColumn - 1) {
                  this.reportRowError(rowIndex);
               } else if(!this.panel.isAnalyticsTypeSupported(analyticsType)) {
                  this.reportRowError(rowIndex);
               } else {
                  this.panel.updateSelection();
                  this.panel.refreshView();
               }

            }
         }
      }
   }

   // Shows the panel's current warning or error, if any, and rewrites the row's checkbox value
   private void reportRowError(int rowIndex) {
      String[] status;
      // getSelectionWarning gives a title at index 0 and a message at index 1. An empty message
      // means there is nothing to report, and no dialog appears.
      String title = (status = this.panel.getSelectionWarning())[0];
      String message;
      if(!(message = status[1]).isEmpty()) {
         // 2 and 0 are JOptionPane's WARNING_MESSAGE and ERROR_MESSAGE, so the title "Warning"
         // gets the warning icon and any other title gets the error icon.
         JOptionPane.showMessageDialog(null, message, title, title.equals("Warning")?2:0);
         // The cast requires the checkbox column to hold a Boolean; the data-changed event that
         // follows redraws the table.
         boolean selected = ((Boolean)this.panel.analyticsTableModel.getValueAt(rowIndex, AnalyticsTableColumns.checkboxColumn - 1)).booleanValue();
         this.panel.analyticsTableModel.setValueAt(Boolean.valueOf(selected), rowIndex, AnalyticsTableColumns.checkboxColumn - 1);
         this.panel.analyticsTableModel.fireTableDataChanged();
      }

   }
}
