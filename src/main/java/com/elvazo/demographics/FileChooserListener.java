/*
 * Lets the user pick a file and records the choice in AnalyticsPanel's static selection, which
 * every panel instance shares.
 */
package com.elvazo.demographics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JTextField;

final class FileChooserListener implements ActionListener {
   private AnalyticsPanel panel;
   private JTextField textField;

   FileChooserListener(AnalyticsPanel panel, JTextField textField) {
      this.panel = panel;
      this.textField = textField;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // The current file's name is passed as the extension argument, so selectedFile must already
      // be non-null.
      String extension = AnalyticsPanel.selectedFile.getName().toString();
      File file;
      // When chooseFile returns null, the selection and the text field stay unchanged; otherwise
      // the file, its path and the field are updated together.
      if((file = this.panel.chooseFile(extension)) != null) {
         AnalyticsPanel.selectedFile = file;
         AnalyticsPanel.selectedFilePath = AnalyticsPanel.selectedFile.getPath().toString();
         this.textField.setText(AnalyticsPanel.selectedFilePath);
      }

   }
}
