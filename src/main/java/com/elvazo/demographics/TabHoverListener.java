/*
 * Changes a tab label's expand or collapse icon on hover and toggles the panel's collapsible area
 * on press. On hover, the icon is chosen from the panel's current isPanelExpanded answer.
 */
package com.elvazo.demographics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

final class TabHoverListener extends MouseAdapter {
   private AnalyticsPanel panel;
   private JLabel label;

   TabHoverListener(AnalyticsPanel panel, JLabel label) {
      this.panel = panel;
      this.label = label;
   }

   @Override
   public final void mouseEntered(MouseEvent e) {
      this.label.setIcon(this.panel.isPanelExpanded()?this.panel.collapseHoverIcon:this.panel.expandHoverIcon);
   }

   @Override
   public final void mouseExited(MouseEvent e) {
      this.label.setIcon(this.panel.isPanelExpanded()?this.panel.collapseIcon:this.panel.expandIcon);
   }

   @Override
   public final void mousePressed(MouseEvent e) {
      // The icon is taken from the opposite of the current isPanelExpanded answer before the
      // collapsible panel's visibility is flipped.
      this.label.setIcon(this.panel.isPanelExpanded()?this.panel.expandIcon:this.panel.collapseIcon);
      this.panel.collapsiblePanel.setVisible(!this.panel.collapsiblePanel.isVisible());
   }
}
