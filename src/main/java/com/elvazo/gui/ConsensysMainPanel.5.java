package com.elvazo.gui;
import com.elvazo.consensysApi.Abstract.ConsensysSessionManager;
import com.elvazo.database.DatabaseManager;
import com.elvazo.gui.progressImport.ImportProgressPanel;
import com.elvazo.managers.plotPanelManager.PlotPanelManager;
import com.elvazo.plot.ChartHandler;
import com.elvazo.plot.PlotFrame;
import com.elvazo.video.VideoFrame;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class ConsensysMainPanel extends ConsensysSessionManager implements ActionListener {

    /* ====================================================================
     *  Card registry and current-card tracking
     * ==================================================================== */
    public static LinkedHashMap cardRegistry = new LinkedHashMap<>();

    /**
     * Must match a card name in cardPanel2; it is compared with action commands so the shown card
     * is not shown again.
     */
    public String currentCard = "Home Card";

    /* ====================================================================
     *  Icon paths (retrieved from resource bundle)
     * ==================================================================== */
    public static final String dongleImagePath =
        com.elvazo.consensys.common.ConsensysGlobals.labelBundle.getString("PLUG_IN_DONGLE_IMG_PATH");

    public static final String connectSensorImagePath =
        com.elvazo.consensys.common.ConsensysGlobals.labelBundle.getString("CONNECT_SENSOR_IMG_PATH");

    /* ====================================================================
     *  Navigation buttons
     * ==================================================================== */
    public JButton connectButton;
    public JButton manageDataButton;
    public JButton analyticsButton;
    public JButton bluetoothButton;
    public JButton gqButton;
    public JButton homeButton;
    public JButton notificationsButton;
    public JButton helpButton;

    /* ====================================================================
     *  Icon images
     * ==================================================================== */
    public Image setupIcon, setupIconActive, homeIcon, manageDataIconActive, homeIconActive;
    public Image analyticsGreyImage, analyticsIconActive;
    public Image hideHomeImage;
    public Image bluetoothGreyImage, bluetoothIconActive;
    public Image disconnectedImage;
    public Image analyticsIcon;

    /* ====================================================================
     *  Main panel cards / sub-panels
     * ==================================================================== */
    public static GqTabController cardController;
    public static PanelConfigure configurePanel;
    public static ManageDataPanel dataManager;
    public com.analytics.gui.tab.AnalyticsPanel analyticsPanel;
    public LiveDataPanel liveDataCard;
    public CalibratePanel calibratePanel;
    public com.elvazo.gui.gqTab.GqSetupPanel gqPanel;
    public GqDeviceListener gqListener;

    private com.elvazo.gui.gqTab.GqPlotSettings gqPlotConfig;
    public DialogProgressBtPairUnpair pairingDialog;

    public ImportProgressPanel importPanel;

    // Notifications pop-up
    public static NotificationsPopup deviceListPanel2;

    private JPanel cardPanel2;

    public com.elvazo.gui.about.AboutPanel aboutPanel2;

    // Title bar
    private static JLabel titleLabel;
    public JLabel gqStatusLabel;

    // Pop-up controls
    JDialog helpDialog;

    /* ====================================================================
     *  State flags
     * ==================================================================== */
    public static boolean autoTrialEnabled = true;
    /**
     * False marks possibly unsaved configuration; the action handler then warns before leaving.
     */
    public static boolean configSaved = true;

    /* ====================================================================
     *  Data sets
     * ==================================================================== */
    public static com.elvazo.records.DataSet primaryDataSet;
    public static com.elvazo.records.DataSet radioTwo;
    public static com.elvazo.records.DataSet radioThree;
    public static com.elvazo.records.DataSet ppgCheckBox;
    public static com.elvazo.records.DataSet comboBoxFive;
    public static com.elvazo.records.DataSet comboBoxSix;
    public static com.elvazo.records.DataSet auxDataSet;

    public DataHolder dataHolder;
    SettingsDialog dockTimer;

    // Passed to the notifications pop-up
    static HashMap componentMap;

    public static DatabaseTablePanel dbTable;

    /* === Card / panel configuration helpers === */
    private void applyCardStyles(String selectedCard) {
        if (selectedCard.equals("Setup Card")) {
            // Setup tab
            connectButton.setOpaque(true);
            connectButton.setForeground(com.elvazo.consensys.common.ConsensysGlobals.selectedTabColor);
            connectButton.setBackground(Color.white);
            connectButton.setIcon(new ImageIcon(setupIconActive.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            // Bluetooth icons are scaled to 18 x 24 in every branch, GQ icons to 30 x 30 and the
            // rest to 28 x 28.
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("Configure Panel")) {
            // Setup tab
            if (PanelConfigure.configureSource == ConfigureSource.DOCKED || PanelConfigure.configureSource == ConfigureSource.DOCKED_REVIEW) {
                connectButton.setOpaque(true);
                connectButton.setForeground(com.elvazo.consensys.common.ConsensysGlobals.selectedTabColor);
                connectButton.setBackground(Color.white);
                connectButton.setIcon(new ImageIcon(setupIconActive.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            } else {
                connectButton.setOpaque(false);
                connectButton.setForeground(Color.black);
                connectButton.setIcon(new ImageIcon(setupIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            }
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            if (PanelConfigure.configureSource == ConfigureSource.BLUETOOTH || PanelConfigure.configureSource == ConfigureSource.BLUETOOTH_REVIEW) {
                bluetoothButton.setOpaque(true);
                bluetoothButton.setBackground(Color.white);
                bluetoothButton.setForeground(com.elvazo.consensys.common.ConsensysGlobals.selectedTabColor);
                bluetoothButton.setIcon(new ImageIcon(bluetoothIconActive.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            } else {
                bluetoothButton.setOpaque(false);
                bluetoothButton.setForeground(Color.black);
                bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            }

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("ManageData Card")) {
            // Manage data tab
            manageDataButton.setOpaque(true);
            manageDataButton.setBackground(Color.white);
            manageDataButton.setForeground(com.elvazo.consensys.common.ConsensysGlobals.selectedTabColor);
            manageDataButton.setIcon(new ImageIcon(manageDataIconActive.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(setupIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("Live Data Card") || selectedCard.equals("Calibrate Panel")) {
            // Bluetooth tab
            bluetoothButton.setOpaque(true);
            bluetoothButton.setBackground(Color.white);
            bluetoothButton.setForeground(com.elvazo.consensys.common.ConsensysGlobals.selectedTabColor);
            bluetoothButton.setIcon(new ImageIcon(bluetoothIconActive.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(setupIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("ProcessData Configure Card")) {
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(setupIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));

            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));

        } else if (selectedCard.equals("GQ Card")) {
            // GQ tab
            gqButton.setOpaque(true);
            gqButton.setBackground(Color.white);
            gqButton.setForeground(com.elvazo.consensys.common.ConsensysGlobals.selectedTabColor);
            gqButton.setIcon(new ImageIcon(analyticsIcon.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(setupIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            // Analytics tab
            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
        } else if (selectedCard.equals("Home Card")) {
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(setupIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));
            // GQ tab
            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));
            // Analytics tab
            analyticsButton.setOpaque(false);
            analyticsButton.setForeground(Color.black);
            analyticsButton.setIcon(new ImageIcon(analyticsGreyImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
        } else if (selectedCard.equals("Analytics Panel")) {
            // Setup tab
            connectButton.setOpaque(false);
            connectButton.setForeground(Color.black);
            connectButton.setIcon(new ImageIcon(setupIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Manage data tab
            manageDataButton.setOpaque(false);
            manageDataButton.setForeground(Color.black);
            manageDataButton.setIcon(new ImageIcon(homeIcon.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            // Bluetooth tab
            bluetoothButton.setOpaque(false);
            bluetoothButton.setForeground(Color.black);
            bluetoothButton.setIcon(new ImageIcon(bluetoothGreyImage.getScaledInstance(18, 24, Image.SCALE_SMOOTH)));

            gqButton.setOpaque(false);
            gqButton.setForeground(Color.black);
            gqButton.setIcon(new ImageIcon(disconnectedImage.getScaledInstance(30, 30, Image.SCALE_SMOOTH)));
            // Analytics tab
            analyticsButton.setOpaque(true);
            analyticsButton.setBackground(Color.white);
            analyticsButton.setForeground(com.elvazo.consensys.common.ConsensysGlobals.selectedTabColor);
            analyticsButton.setIcon(new ImageIcon(analyticsIconActive.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
        }
    }

    // Common method to set title bar text
    public static void setTitleText(String text) {
        // titleLabel is static and must be assigned before this is called.
        titleLabel.setText(text);
        titleLabel.repaint();
        titleLabel.revalidate();
    }

    /**
     * Sets the home button icon and the related flag.
     *
     * @param pressed
     */
    private void setNotificationsIcon(Boolean pressed) {
        if (pressed) {
            homeButton.setIcon(new ImageIcon(homeIconActive.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            autoTrialEnabled = false;
        } else {
            homeButton.setIcon(new ImageIcon(hideHomeImage.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
            autoTrialEnabled = true;
        }
    }

    /**
     * Starts or ends the backup management operation.
     */
    public final void toggleBackupManagement(boolean newState) {
        if (newState) {
            startOperation(OperationType.BACKUP_MANAGEMENT);
        } else {
            endOperation(OperationType.BACKUP_MANAGEMENT);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ConsensysMainPanel topLevelPanel = this;

        // Notifications pop-up
        if (e.getActionCommand().equals("Notifications")) {
            // Not available during playback or recording
            if (ConsensysMainPanel.isDataBusy()) {
                showBusyMessage();
                return;
            }

            // If already open then close
            if (deviceListPanel2.isVisible()) {
                deviceListPanel2.setVisible(false);
                return;
            }

            // Notifications are reloaded from componentMap each time the popup opens.
            deviceListPanel2.setNotifications(componentMap);
            // Set the location of the component to the current location of the invoking component
            deviceListPanel2.setLocation(notificationsButton.getLocationOnScreen().x - 430, notificationsButton.getLocationOnScreen().y + 58);

            if (topLevelPanel.currentCard.equals("Home Card")) {
                deviceListPanel2.setBackground(Color.lightGray);
            } else {
                deviceListPanel2.setBackground(Color.white);
            }

            deviceListPanel2.setVisible(true);
            return;
        }
        if (e.getActionCommand().equals("Settings") || e.getActionCommand().equals("Help")) {
            if (e.getActionCommand().equals("Settings")) {
                topLevelPanel = this;
                // Read-only state and settings are reapplied on every open, so the dialog shows
                // current values.
                topLevelPanel.dockTimer.setReadOnly(isReadOnly());
                topLevelPanel.dockTimer.reload();
                topLevelPanel.dockTimer.selectPage(SettingsDialog.defaultPage);
                topLevelPanel.dockTimer.setVisible(true);
            } else if (e.getActionCommand().equals("Help")) {

                topLevelPanel = this;
                // Determine which background to use
                if (topLevelPanel.currentCard.equals("Home Card")) {
                    topLevelPanel.helpDialog.setBackground(Color.lightGray);
                } else {
                    topLevelPanel.helpDialog.setBackground(Color.white);
                }

                // Showing help dialog
                topLevelPanel.helpDialog.setVisible(true);
                // Right-aligns the dialog with the help button: x = button x - dialog width +
                // button width. A button at x 1300 and 40 px wide, with a dialog 300 px wide,
                // gives x 1040; y is 52 px below the button's top.
                topLevelPanel.helpDialog.setLocation(helpButton.getLocationOnScreen().x - topLevelPanel.helpDialog.getWidth() + helpButton.getWidth(),
                        helpButton.getLocationOnScreen().y + 52);
            }
        } else {
            // createTab only blocks the final switch. Every later check still runs, so one click
            // can show more than one dialog.
            boolean createTab = true;

            // configSaved false means the configure panel may hold unsaved settings. The warning
            // is skipped when the panel reports itself saved or the app is read-only. OK clears
            // the flag so later clicks pass; Cancel keeps it false and blocks only this switch.
            if (configSaved == false) {
                if (configurePanel.isSaved() == true || isReadOnly() == true) {
                    // Do nothing
                } else {
                    int response = JOptionPane.showConfirmDialog(null, "If you leave this window any unsaved Shimmer configuration will be lost!", "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (response != JOptionPane.OK_OPTION) {
                        createTab = false;
                    } else {
                        configSaved = true;
                    }
                }
            }

            // Block tab changes while recording
            if (liveDataCard != null) {
                if (liveDataCard.isRecording() == true) {
                    JOptionPane.showMessageDialog(null,
                            "One or more Shimmers are still recording data into a database.\n\nPlease stop the recording before trying to change tabs.", "Warning", JOptionPane.WARNING_MESSAGE);
                    createTab = false;
                }
            }

            if (!com.elvazo.consensys.common.ConsensysGlobals.isAdvancedMode()) {
                //Do nothing
            } else {
                // checkAnalyticsChanges only runs, and only shows its dialog, when the card
                // condition on the left holds, because && short-circuits. A result of 2 is
                // JOptionPane.CANCEL_OPTION, which comes back on cancel, on closing the dialog or
                // on a failed save. The click is then dropped before any later check.
                if (((!e.getActionCommand().equals("Analytics Panel") && currentCard.equals("Analytics Panel"))
                        || !e.getActionCommand().equals("Analytics Panel") || !currentCard.equals("ManageData Card"))
                        && checkAnalyticsChanges() == 2) {
                    return;
                }
                // Not available while a database recording is running
                if (e.getActionCommand().equals("ManageData Card")
                        || e.getActionCommand().equals("Analytics Panel")) {
                    if (DatabaseManager.isRecording()) {
                        JOptionPane.showMessageDialog(null,
                                "One or more sensors are still recording data into a database.\n\nPlease stop the recording before trying to change to this tab.", "Warning", JOptionPane.WARNING_MESSAGE);
                        createTab = false;
                    } else {
                        dataManager.refresh();
                    }

                }
            }

            // Clicking the tab already shown changes nothing, but the checks above have already
            // run for it.
            if (e.getActionCommand().equals(currentCard) || e.getActionCommand().equals("Help")) {
                createTab = false;
            }
            // The calibrate prompt comes last, so it only appears once the switch is otherwise
            // allowed. Declining returns and keeps the flags. Accepting clears all four flags and
            // both change sets so the prompt does not come back on the next click.
            if (createTab) {
                boolean response = true;
                // Check for unsaved settings in the calibrate panel
                if (CalibratePanel.accelCalibrationChanged || CalibratePanel.gyroCalibrationChanged
                        || CalibratePanel.magCalibrationChanged || CalibratePanel.wrAccelCalibrationChanged) {
                    response = CalibratePanel.promptUnsavedChanges();
                    if (response == false) {
                        return;
                    } else {
                        CalibratePanel.accelCalibrationChanged = false;
                        CalibratePanel.gyroCalibrationChanged = false;
                        CalibratePanel.magCalibrationChanged = false;
                        CalibratePanel.wrAccelCalibrationChanged = false;
                        CalibratePanel.changedCalibrations.clear();
                        CalibratePanel.changedDevices.clear();
                    }
                }
                if (e.getActionCommand().equals("Live Data Card")) {
                    if (liveDataCard != null) {
                        liveDataCard.activate(true);
                    }
                } else if (e.getActionCommand().equals("ManageData Card")) {
                    if (dataManager != null) {
                        dataManager.refresh();
                    }
                }

                // The action command is used directly as the card name, so each button's command
                // must match the name its card was added under in cardPanel2.
                switchCard(e.getActionCommand());
            }
        }
    }

    /**
     * Asks what to do with unsaved analytics changes. Returns 0 when there are none or they were
     * saved, JOptionPane.NO_OPTION (1) when they were discarded, and JOptionPane.CANCEL_OPTION (2)
     * on cancel, on closing the dialog, or when saving fails.
     */
    public final int checkAnalyticsChanges() {
        int returnVal = 0;
        // If analytics panel has unsaved changes
        if (analyticsPanel.hasUnsavedChanges()) {
            int response = JOptionPane.showConfirmDialog(null,
                    "There are unsaved changes in the 'Analytics' tab!\n\nDo you wish to save these changes before continuing?", "Unsaved changes!", JOptionPane.YES_NO_CANCEL_OPTION);
            // Yes do want to save changes
            if (response == JOptionPane.YES_OPTION) {
                // Saving runs inside a PLAYBACK operation; if saveChanges throws, endOperation is
                // never reached.
                startOperation(OperationType.PLAYBACK);
                boolean result = analyticsPanel.saveChanges();
                endOperation(OperationType.PLAYBACK);
                if (!result) {
                    return JOptionPane.CANCEL_OPTION;
                }
                returnVal = response;
            } else if (response == JOptionPane.NO_OPTION) {
                analyticsPanel.discardChanges();
                returnVal = response;
            } else {
                // Cancel keeps the user on the analytics tab, so its active icon is put back.
                analyticsButton.setIcon(new ImageIcon(analyticsIconActive.getScaledInstance(28, 28, Image.SCALE_SMOOTH)));
                returnVal = JOptionPane.CANCEL_OPTION;
            }
        }

        return returnVal;
    }

    /**
     * True while playback runs or a database recording is active.
     */
    static boolean isDataBusy() {
        if (playbackInProgress || DatabaseManager.isRecording()) {
            return true;
        } else {
            return false;
        }
    }

    static void showBusyMessage() {
        // Playback is checked first, so with both active only the playback message shows. The last
        // branch is reached only when neither is active.
        if (playbackInProgress) {
            JOptionPane.showMessageDialog(null, "This operation is unavailable while data playback is underway!\n\nPlease stop data playback first before trying to perform this operation.", "Info", JOptionPane.INFORMATION_MESSAGE);
        } else if (DatabaseManager.isRecording()) {
            JOptionPane.showMessageDialog(null, "This operation is unavailable while data is recording!\n\nPlease stop recording first before trying to perform this operation.", "Info", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, "No dialog defined for this operation.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /* === Card-switching helpers === */
    public final void switchCard(String cardName) {
        ConsensysMainPanel topLevelPanel = this;

        // Making tooltips show up instantly
        ToolTipManager.sharedInstance().setInitialDelay(2);

        // Home Card turns autoTrialEnabled on; any other card turns it off and runs onCardOpened,
        // even when that card is already shown.
        if (cardName.equals("Home Card")) {
            setNotificationsIcon(false);
        } else {
            setNotificationsIcon(true);
            onCardOpened(cardName);
        }
        if (aboutPanel2 != null) {
            if (cardName.equals("Home Card")) {
                aboutPanel2.setHomeView(true);
            } else {
                aboutPanel2.setHomeView(false);
            }

        }

        // The GQ status label follows GqSetupPanel.statusVisible on every call, including repeat
        // clicks.
        gqStatusLabel.setVisible(com.elvazo.gui.gqTab.GqSetupPanel.statusVisible);
        homeButton.setVisible(true);
        CardLayout layout = (CardLayout) cardPanel2.getLayout();
        // Styles and layout change only when the card differs from the current one.
        if (!topLevelPanel.currentCard.equals(cardName)) {
            if (calibratePanel != null) {
                boolean checkPlot = CalibratePanel.hasUnsavedChanges;
            }

            // currentCard is updated before applyCardStyles, which styles the tabs from it.
            topLevelPanel.currentCard = cardName;
            applyCardStyles(topLevelPanel.currentCard);

            // Showing the card that corresponds to the button pressed
            layout.show(cardPanel2, cardName);
        }
    }

    private void onCardOpened(String cardName) {
        // Move the GQ plot settings to the panel being opened
        if (com.elvazo.consensys.common.ConsensysGlobals.isAdvancedMode() && isGqModeActive()) {

            if (cardName.equals("Setup Card")) {
                ConsensysMainPanel topLevelPanel = this;
                topLevelPanel.gqPanel.releasePlotSettings();
                topLevelPanel.refreshSetupCard();
            } else if (cardName.equals("GQ Card")) {
                cardController.releasePlotSettings();
                refreshGqCard2();
            }
        }
        // Video frames are refreshed on every non-home card open, whatever the mode.
        for (VideoFrame frame : (Collection<VideoFrame>) getVideoPlotManager().getVideoFrames().values()) {
            VideoFrame liveData = (VideoFrame) frame;
            liveData.refresh();
        }
        getVideoPlotManager().refreshFrames();
    }

    private void refreshGqCard2() {
        gqPanel.setPlotSettings(gqPlotConfig);
        getVideoPlotManager().arrangeFrames();
    }

    private void refreshSetupCard() {
        cardController.setPlotSettings(gqPlotConfig);
        getVideoPlotManager().arrangeFrames();
    }

    private void refreshProcessing() {
        // In extended mode the view is reset, settings reloaded, plots rebuilt and laid out, in
        // that order.
        if (com.elvazo.consensys.common.ConsensysGlobals.isExtendedMode()) {
            cardController.resetView();
            cardController.reloadSettings();
            cardController.rebuildPlots();
            cardController.refreshLayout();
        }
        if (gqListener != null) {
            gqListener.addDevice(getSelectedDevice());
        }
    }

    public static void stopDataManager() {
        // Does nothing when no data manager has been created.
        if (dataManager != null) {
            dataManager.stop();
        }
    }

    public final void refreshPlots() {
        // Heart Rate is shown for GSR_AND_HR and HR_ONLY, GSR for GSR_AND_HR and GSR_ONLY. Frames
        // with other names keep their visibility.
        GqPlotMode plotConfig = SettingsDialog.getGqPlotMode();

        PlotPanelManager deviceAPlotManager = getPlotManager();
        for (PlotFrame plotFrame : (List<PlotFrame>) deviceAPlotManager.getPlotFrames()) {
            String plotName = plotFrame.internalFrame.getName();
            JInternalFrame frame = plotFrame.internalFrame;
            if (plotName.equals("Heart Rate")) {
                // Check GQ plot configuration
                if (plotConfig == GqPlotMode.GQ_PLOT_GSR_AND_HR || plotConfig == GqPlotMode.GQ_PLOT_HR_ONLY) {
                    frame.setVisible(true);
                } else {
                    frame.setVisible(false);
                }
            } else if (plotName.equals("GSR")) {
                if (plotConfig == GqPlotMode.GQ_PLOT_GSR_AND_HR || plotConfig == GqPlotMode.GQ_PLOT_GSR_ONLY) {
                    frame.setVisible(true);
                } else {
                    frame.setVisible(false);
                }
            }
        }
        // Tiling comes after the visibility changes, so the layout matches the frames now shown.
        deviceAPlotManager.tileFrames();

        PlotPanelManager dockedPlotManager = getSecondaryPlotManager();
        if (dockedPlotManager != null) {
            for (PlotFrame plotFrame : (List<PlotFrame>) dockedPlotManager.getPlotFrames()) {
                // Any other mode leaves the docked charts' signals as they were.
                if (plotConfig == GqPlotMode.GQ_PLOT_GSR_AND_HR) {
                    ChartHandler chartHandler = plotFrame.getChartHandler();
                    chartHandler.showSignal("all");
                } else if (plotConfig == GqPlotMode.GQ_PLOT_HR_ONLY) {
                    ChartHandler chartHandler = plotFrame.getChartHandler();
                    chartHandler.showSignal(com.elvazo.driver.SignalNames.heartRate);
                } else if (plotConfig == GqPlotMode.GQ_PLOT_GSR_ONLY) {
                    ChartHandler chartHandler = plotFrame.getChartHandler();
                    chartHandler.showSignal(com.elvazo.algorithms.gsr.core.GsrSignalNames.gsr);
                }
            }
        }

        if (cardController != null) {
            if (cardController.statusPanel != null) {
                com.elvazo.gui.gqTab.GqStatusPanel.setSignalsShown(isHrPlot(plotConfig), isGsrPlot(plotConfig));
            }
        }

        if (gqPanel != null) {
            // Plots are not updated while playback is running.
            if (!playbackInProgress) {
                gqPanel.updatePlots();
            }
        }

    }

    /**
     * True only for GSR_ONLY and GSR_AND_HR; any other value, null included, gives false.
     */
    public static boolean isGsrPlot(GqPlotMode plotConfig) {
        if (plotConfig != GqPlotMode.GQ_PLOT_GSR_ONLY
                && plotConfig != GqPlotMode.GQ_PLOT_GSR_AND_HR) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only for HR_ONLY and GSR_AND_HR; any other value, null included, gives false.
     */
    public static boolean isHrPlot(GqPlotMode plotConfig) {
        if (plotConfig != GqPlotMode.GQ_PLOT_HR_ONLY
                && plotConfig != GqPlotMode.GQ_PLOT_GSR_AND_HR) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stores a snapshot of the device's settings as they are at call time, stamped with
     * System.currentTimeMillis() and carrying the Bluetooth sampling rate. shimmerDevice must not
     * be null.
     */
    public static void registerSensor(String sensorID, String bluetoothAddress, com.elvazo.driver.SensorDevice shimmerDevice) {

        int accelConfigValueVal = shimmerDevice.accelConfig.configValue;
        int accelLPMode = shimmerDevice.accelConfig.lowPowerMode;
        int accelcutoff = shimmerDevice.accelConfig.cutoff;
        int accelHPFC = shimmerDevice.accelConfig.hpfc;
        int accelRate = shimmerDevice.accelConfig.rate;
        int gyroRate = shimmerDevice.gyroConfig.rate;
        int gyroRange = shimmerDevice.gyroConfig.range;
        int gyroFilter = shimmerDevice.gyroConfig.filter;
        String versionString = shimmerDevice.getVersionString();
        long shimmerType = shimmerDevice.getShimmerType();

        // Create sensor entry
        com.elvazo.records.SensorRecord newSensorEntry = new com.elvazo.records.SensorRecord(sensorID, bluetoothAddress, accelConfigValueVal, accelLPMode, accelcutoff, accelHPFC, accelRate, gyroRate, gyroRange, gyroFilter, versionString,
                shimmerType, shimmerDevice.sensorLabel, shimmerDevice.getSamplingRate(com.elvazo.driver.CommType.BLUETOOTH), System.currentTimeMillis(), shimmerDevice.getExpansionBoardId());

        SettingsDialog.addSensorRecord(newSensorEntry);

        // The table is refreshed only when the apply button is named "APPLY". doClick runs its
        // listeners at once, before pendingUpdate is cleared; the size fields then copy dbTable's
        // current size, so dbTable must be set.
        if (SettingsDialog.applyButton.getName().equals("APPLY")) {
            // Pressing button to update table
            SettingsDialog.applyButton.doClick();
            SettingsDialog.pendingUpdate = false;
            SettingsDialog.heightField.setText(Integer.toString(dbTable.getHeight()));
            SettingsDialog.widthField.setText(Integer.toString(dbTable.getWidth()));
        }
    }

    public static void refreshGqTab() {

        if (cardController != null) {
            if (cardController.statusPanel != null) {
                cardController.statusPanel.refresh();
            }
        }
    }

    /**
     * A null device is ignored; otherwise cardController must be set. The streaming flag is set
     * only in advanced mode, and is true only when the device is both connected and streaming.
     */
    private void onSensorConnected(com.elvazo.driver.SensorDevice devAdded) {
        if (devAdded != null) {
            cardController.addDevice(devAdded);
            if (gqListener != null) {
                gqListener.addDevice(devAdded);
            }
            if (com.elvazo.consensys.common.ConsensysGlobals.isAdvancedMode()) {
                if (devAdded.isConnected() && devAdded.isStreaming()) {
                    gqListener.setStreaming(devAdded, true);
                } else {
                    gqListener.setStreaming(devAdded, false);
                }
            }
        }
    }
}
