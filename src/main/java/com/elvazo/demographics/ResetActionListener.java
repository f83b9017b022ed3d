/*
 * Resets the analytics panel and then refreshes its controls. updateControls runs second so that
 * the controls reflect the state after the reset.
 */
package com.elvazo.demographics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetActionListener implements ActionListener {
   private AnalyticsPanel panel;

   ResetActionListener(AnalyticsPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.panel.reset();
      this.panel.updateControls();
   }
}
