/*
 * Routes presses on the progress panel's three buttons by their text. CANCEL goes through
 * requestClose, which asks for confirmation while busy; DONE closes the panel directly; ERRORS
 * shows the error card.
 */
package com.elvazo.demographics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class ButtonActionListener implements ActionListener {
   private AlgorithmProgressPanel panel;

   ButtonActionListener(AlgorithmProgressPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      JButton button = (JButton)e.getSource();
      if(button.getText().equals("CANCEL")) {
         this.panel.requestClose(Boolean.valueOf(false));
      } else if(button.getText().equals("DONE")) {
         this.panel.closePanel();
      } else if(button.getText().equals("ERRORS")) {
         this.panel.showCard("Process Algorithm Error Panel");
      }

   }
}
