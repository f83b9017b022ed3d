/*
 * Copies the combo box's chosen item into the panel's selectedOption and then calls
 * applySelection, so applySelection sees the new choice. The cast requires the combo to hold
 * strings.
 */
package com.elvazo.demographics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComboSelectionListener implements ActionListener {
   private AnalyticsPanel panel;

   ComboSelectionListener(AnalyticsPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.panel.selectedOption = (String)this.panel.optionCombo.getSelectedItem();
      this.panel.applySelection();
   }
}
