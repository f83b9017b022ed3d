/*
 * Shows algorithm processing as a table with one row per stage (name, status text and a progress
 * cell) plus an overall progress bar. beginProcessing fills the table with Pending rows, and
 * updateProgress rebuilds the rows from a MultiStageProgress. A run ends through finishProcessing,
 * markFailed or markCancelled. The shared busy flag decides what requestClose does: it closes at
 * once when idle, and asks for confirmation and cancels the active algorithm stage when busy.
 * Buttons are created in initButtons and kept by name in buttonMap, so initButtons must run before
 * any ending method walks that map.
 */
package com.elvazo.demographics;

import com.elvazo.consensys.common.AppConfig;
import com.elvazo.driverUtilitiesClosed.ButtonMouseListeners;
import com.elvazo.gui.ArrayTableModel;
import com.elvazo.gui.BasePanel;
import com.elvazo.gui.ConsensysMainPanel;
import com.elvazo.gui.ErrorReviewPanel;
import com.elvazo.guiComponents.ProgressCell;
import com.elvazo.guiComponents.ProgressCellRenderer;
import com.elvazo.progress.MultiStageProgress;
import com.elvazo.progress.ProgressCollection;
import com.elvazo.progress.ProgressStage;
import com.elvazo.progress.StageInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public final class AlgorithmProgressPanel extends BasePanel {

   /**
    * Each name is both the button text, which ButtonActionListener matches, and the component
    * name, which the methods here match. Order matters: index 0 (CANCEL) is the only button
    * enabled at start and is followed by glue, and index 1 is followed by a 10-pixel gap.
    */
   private static String[] buttonNames = new String[]{"CANCEL", "ERRORS", "DONE"};
   /**
    * Headers are in ProgressColumn ordinal order, since every row array is indexed by ordinal.
    */
   private static String[] columnNames = new String[] { ProgressColumn.STAGE_NAME.label
         , ProgressColumn.STATUS.label
         , ProgressColumn.PROGRESS.label };

   /**
    * Keyed by button name. HashMap iteration order is unspecified, so the loops over its values
    * test each button's name rather than relying on position.
    */
   private HashMap buttonMap;
   private ErrorReviewPanel errorPanel;
   private ConsensysMainPanel parentPanel;
   private ArrayTableModel tableModel;

   public AlgorithmProgressPanel(String titleText, String subtitleText
         , ConsensysMainPanel parentPanel) {
      super("Process Algorithm Progress Panel"
            , titleText
            , subtitleText
            , parentPanel);

      this.parentPanel = parentPanel;
      // requestClose reads this title and message back through getCloseConfirmationTitle and
      // getCloseConfirmationMessage.
      this.setCloseConfirmation("Cancel algorithm processing?", "Are you sure you want to cancel algorithm processing?\n\nNote: Stopping this process may take a while if data is in the process of being read or written to the database");
      this.errorPanel = new ErrorReviewPanel(this, "Review errors", "Review errors in table below");
      // The card name must match the string that ButtonActionListener passes to showCard for
      // ERRORS.
      this.cardPanel.add(this.errorPanel, "Process Algorithm Error Panel");
      this.tableModel = new ArrayTableModel();
      this.tableModel.setColumnNames(columnNames);
      this.table.setModel(this.tableModel);
      this.table.setPreferredScrollableViewportSize(new Dimension(200, 400));
      // The column is looked up by the enum constant's name, which here equals its label, so
      // PROGRESS cells are drawn by ProgressCellRenderer.
      this.table.getColumn(ProgressColumn.PROGRESS.toString()).setCellRenderer(new ProgressCellRenderer());
   }

   @Override
   public final void initButtons() {
      this.buttonMap = new HashMap();
      for(int i = 0; i < buttonNames.length; ++i) {
         JButton btn = new JButton(buttonNames[i]);
         btn.setName(buttonNames[i]);
         // Every button starts disabled, and ERRORS stays hidden until markFailed shows it; only
         // CANCEL is enabled below.
         btn.setEnabled(false);
         if(buttonNames[i].equals("ERRORS")) {
            btn.setVisible(false);
         }

         btn.setFocusPainted(false);
         btn.setBackground(Color.white);
         btn.setHorizontalAlignment(0);
         btn.setMaximumSize(AppConfig.smallButtonSize);
         btn.setPreferredSize(AppConfig.smallButtonSize);
         btn.addMouseListener(ButtonMouseListeners.createHandCursorListener());
         btn.addActionListener(new ButtonActionListener(this));
         this.buttonPanel.add(btn);
         this.buttonMap.put(buttonNames[i], btn);
         // Glue after the first button pushes the other two to the far side, and the rigid area
         // then separates ERRORS from DONE.
         if(i == 0) {
            btn.setEnabled(true);
            this.buttonPanel.add(Box.createHorizontalGlue());
         } else if(i == 1) {
            this.buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
         }
      }

   }

   /**
    * Setting busy first makes a close request during the run ask for confirmation. Each stage name
    * gets a Pending row with a 0.0 progress cell, and an empty array gives an empty table. The bar
    * is reset on a 0 to 100 scale, which matches the percent values used later.
    */
   public final void beginProcessing(String[] processingStageNames) {
      this.busy = Boolean.valueOf(true);
      this.setHeading("Algorithm processing underway..");
      this.setMessage("This operation may take a while");
      Object[][] data = new Object[processingStageNames.length][columnNames.length];

      for(int cell = 0; cell < processingStageNames.length; ++cell) {
         data[cell][ProgressColumn.STAGE_NAME.ordinal()] = processingStageNames[cell];
         data[cell][ProgressColumn.STATUS.ordinal()] = "Pending";
         ProgressCell progressCell = new ProgressCell();
         progressCell.progress = 0.0D;
         data[cell][ProgressColumn.PROGRESS.ordinal()] = progressCell;
      }

      this.tableModel.setData(data);
      this.tableModel.fireTableDataChanged();
      this.progressBar.setValue(0);
      this.progressBar.setMaximum(100);
   }

   /**
    * Replaces all rows with new ones built from the stages map in its iteration order. A value of
    * 0 gives Pending, below 100 gives Processing and exactly 100 gives Complete. For example,
    * stages at 0, 50 and 100 give Pending, Processing and Complete with a mean of 50, so the bar
    * shows 50. An empty map changes nothing. Any exception is printed and not passed to the
    * caller.
    */
   public final void updateProgress(MultiStageProgress progress) {
      LinkedHashMap stages = progress.getStages();

      try {
         if(stages.keySet().size() > 0) {
            ProgressCell cell = null;
            Object[][] rows = new Object[stages.size()][this.tableModel.getColumnCount()];
            double totalProgress = 0.0D;
            int i = 0;

            double stageProgress;
            StageInfo stageInfo;
            for(Iterator iterator = stages.keySet().iterator(); iterator.hasNext(); ++i) {
               String stage = (String)iterator.next();
               stageInfo = (StageInfo)stages.get(stage);
               stageProgress = stageInfo.getProgress();
               rows[i][ProgressColumn.STAGE_NAME.ordinal()] = stageInfo.getName();
               if(stageProgress == 0.0D) {
                  rows[i][ProgressColumn.STATUS.ordinal()] = "Pending";
               } else if(stageProgress < 100.0D) {
                  rows[i][ProgressColumn.STATUS.ordinal()] = "Processing";
               } else if(stageProgress == 100.0D) {
                  rows[i][ProgressColumn.STATUS.ordinal()] = "Complete";
               }

               cell = new ProgressCell();
               cell.progress = stageProgress;
               // overall progress is the mean of all stage progress values
               totalProgress += stageProgress;
               rows[i][ProgressColumn.PROGRESS.ordinal()] = cell;
            }

            totalProgress /= (double)stages.size();

            // The status text shows progress.getPercent(). The bar instead shows the mean computed
            // here, truncated by the int cast, so 66.67 is drawn as 66.
            this.setStatus("Status: " + progress.getPercent() + "% Complete");
            this.progressBar.setValue((int)totalProgress);
            // When no stage exceeds 100, the mean is exactly 100 only if every stage is at 100.
            // This changes only the labels; busy and the buttons stay as they are until
            // finishProcessing.
            if(totalProgress == 100.0D) {
               this.setHeading("Algorithm processing complete!");
               this.setMessage("You can proceed to close this dialog");
            }

            this.tableModel.setData(rows);
            this.tableModel.fireTableDataChanged();
            this.table.revalidate();
            this.table.repaint();
            this.revalidate();
            this.repaint();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void setHeading(String txt) {
      this.headingLabel.setText(txt);
   }

   private void setMessage(String txt) {
      this.infoLabel.setText(txt);
   }

   private void setStatus(String txt) {
      this.statusLabel.setText(txt);
   }

   /**
    * Clears busy so that requestClose closes without asking. It then leaves DONE as the only
    * usable button: CANCEL is disabled, and ERRORS is disabled and hidden.
    */
   public final void finishProcessing() {
      this.busy = Boolean.valueOf(false);
      Iterator iterator = this.buttonMap.values().iterator();

      // The outer loop runs once: after the inner loop has visited every button, the panel is
      // refreshed and the method returns.
      while(true) {
         while(iterator.hasNext()) {
            JButton next = (JButton)iterator.next();
            JButton btn = next;
            if(next.getName().equals("DONE")) {
               btn.setEnabled(true);
            } else if(btn.getName().equals("CANCEL")) {
               btn.setEnabled(false);
            } else if(btn.getName().equals("ERRORS")) {
               btn.setEnabled(false);
               btn.setVisible(false);
            }
         }

         this.refreshPanel();
         return;
      }
   }

   /**
    * Ends a run as failed. The bar turns coral at 100, and unfinished rows become Failed with a
    * full coral cell, while Complete rows keep their state. Unlike finishProcessing, this shows
    * and enables ERRORS and hands the stage messages to the error panel that ERRORS opens.
    */
   public final void markFailed(ProgressCollection stageMessages) {
      this.progressBar.setForeground(AppConfig.coralColor);
      this.progressBar.setValue(100);
      Object[][] rows = this.tableModel.getData();
      Object[][] allRows = rows;
      int rowCount = rows.length;

      int index;
      for(index = 0; index < rowCount; ++index) {
         Object[] row = allRows[index];
         if(row[ProgressColumn.STATUS.ordinal()] instanceof String) {
            String status = (String)row[ProgressColumn.STATUS.ordinal()];
            // only stages that had not completed are marked as failed
            if(status.equals("Processing") || status.equals("Pending")) {
               ProgressCell cell = null;
               // A row whose progress column does not hold a ProgressCell keeps its status.
               if(row[ProgressColumn.PROGRESS.ordinal()] instanceof ProgressCell) {
                  cell = (ProgressCell)row[ProgressColumn.PROGRESS.ordinal()];
                  cell.color = AppConfig.coralColor;
                  cell.progress = 100.0D;
                  row[ProgressColumn.STATUS.ordinal()] = "Failed";
               }
            }
         }
      }

      this.tableModel.fireTableDataChanged();
      this.setHeading("Algorithm processing failed!");
      this.setMessage("Review the fails by pressing the \'Error\' button below");
      this.setStatus("Status: Process algorithms failed");
      this.busy = Boolean.valueOf(false);

      for(Iterator iterator = this.buttonMap.values().iterator(); iterator.hasNext(); ) {
         JButton btn = (JButton)iterator.next();
         if(btn.getName().equals("DONE")) {
            btn.setEnabled(true);
         } else if(btn.getName().equals("CANCEL")) {
            btn.setEnabled(false);
         } else if(btn.getName().equals("ERRORS")) {
            btn.setEnabled(true);
            btn.setVisible(true);
         }
      }

      this.errorPanel.showErrors(stageMessages);
      this.refreshPanel();
   }

   @Override
   public final void requestClose(Boolean requested) {
      if(!this.busy.booleanValue()) {
         this.closePanel();
      } else {
         String[] options = new String[] { " Yes ", " No " };
         int optionSelected;
         // -1 and 2 are JOptionPane's DEFAULT_OPTION and WARNING_MESSAGE. " No " is the initial
         // choice, and only index 0 (" Yes ") proceeds, because closing the dialog returns -1.
         if((optionSelected = JOptionPane.showOptionDialog(null, this.getCloseConfirmationMessage(), this.getCloseConfirmationTitle(), -1, 2, null, options, options[1])) == 0) {
            if(this.parentPanel.getActiveStage() == ProgressStage.ZSCORE) {
               this.parentPanel.analyticsModule.algorithmRunner.cancelZScore();
            } else if(this.parentPanel.getActiveStage() == ProgressStage.PEAK) {
               this.parentPanel.analyticsModule.algorithmRunner.cancelPeakDetection();
            }

            Iterator iterator = this.buttonMap.values().iterator();

            while(iterator.hasNext()) {
               JButton btn = (JButton)iterator.next();
               btn.setEnabled(false);
            }

            this.setHeading("Algorithm processing cancelling..");
            this.setMessage("This operation may take a while");
         }
      }

   }

   /**
    * Every row with a String status and a ProgressCell becomes Cancelled with a full peach cell,
    * including rows already Complete, unlike in markFailed. finishProcessing then clears busy and
    * enables DONE.
    */
   public final void markCancelled() {
      this.busy = Boolean.valueOf(false);
      this.setHeading("Algorithm processing cancelled!");
      this.setMessage("You can proceed to close this dialog");
      this.progressBar.setForeground(AppConfig.lightPeachColor);
      this.progressBar.setValue(100);
      this.setStatus("Status: Process algorithms cancelled");
      Object[][] rows = this.tableModel.getData();
      Object[][] allRows = rows;
      int rowCount = rows.length;

      for(int index = 0; index < rowCount; ++index) {
         Object[] row = allRows[index];
         if(row[ProgressColumn.STATUS.ordinal()] instanceof String) {
            ProgressCell cell = null;
            if(row[ProgressColumn.PROGRESS.ordinal()] instanceof ProgressCell) {
               cell = (ProgressCell)row[ProgressColumn.PROGRESS.ordinal()];
               cell.color = AppConfig.lightPeachColor;
               cell.progress = 100.0D;
               row[ProgressColumn.STATUS.ordinal()] = "Cancelled";
            }
         }
      }

      this.tableModel.fireTableDataChanged();
      this.finishProcessing();
   }

}
