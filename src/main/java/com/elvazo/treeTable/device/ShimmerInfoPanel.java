/*
 * Builds a Swing card that summarises one ShimmerNode. The top row is a header of name, sync,
 * state, battery and reception icons, two value groups and a fusion icon; below it sit rows for
 * respondent, state, span, configuration, radio and trial. The constructor builds the label tree
 * once and then calls updateFields, which copies the node's current values into the labels.
 * refresh calls updateFields again on the same panel and returns it, so one instance can be
 * redrawn for changing node data. node.isShowExtended() sets the panel width and decides whether
 * the span, configuration, radio and trial rows and the text beside the header icons are shown.
 * Virtual-span nodes skip the tooltip and warning-colour updates.
 */
package com.elvazo.treeTable.device;

import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.driver.exg.OperatingState;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.SdCardSpace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class ShimmerInfoPanel extends ColoredPanel {
	
	/**
	 * White background for the card itself, applied once at the end of the constructor.
	 */
	private static final Color backgroundColor2 = Color.white;;

	/**
	 * The row and group panels are kept as fields so updateFields can show or hide them on every
	 * refresh. respondentPanel and statePanel are never hidden by this class.
	 */
	private JPanel respondentPanel;

	private JPanel spanPanel;

	private JPanel expPanel;

	private JPanel statePanel;

	private JPanel radioPanel;

	private JPanel trialPanel;

	private JPanel batteryPanel;

	private JPanel countPanel;

	private static final Color panelColor = Color.white;

	private static final Color lineColor = Color.lightGray;

	private static final Color labelColor = Color.gray;

	private SdCardSpace formatter = new SdCardSpace();

	/**
	 * Go by the constructor for what each label shows. batteryLevelLabel holds
	 * node.getHeartRateText() and batteryCapacityLabel node.getGsrText(). syncTimeLabel and
	 * configTimeLabel hold the two sample counts, and connectionIcon holds the battery icon.
	 */
	private JLabel nameLabel, respondentIdValue, nameValue, expValue, fwValue, tempValue, syncIconLabel, sdCardValue,
			spanValue, macValue, slotValue, radioChannelValue, groupValue, idValue, trialValue, configTimeValue,
			syncsValue, stateValue, stateIcon, receptionIcon, connectionIcon, batteryCapacityLabel, syncTimeLabel,
			configTimeLabel, batteryLevelLabel, sensorIcon;

	private Font headerFont = new Font("Calibri", Font.BOLD, 18);

	private Font subHeaderFont = new Font("Calibri", Font.BOLD, 14);

	private Font valueFont = new Font("Calibri", Font.PLAIN, 14);

	private Font labelFont = new Font("Calibri", Font.BOLD, 12);

	private static final Font titleFont = new Font("Calibri", Font.BOLD, 14);

	private static final Font largeLabelFont = new Font("Calibri", Font.BOLD, 42);

	private Dimension fieldSize = new Dimension(175, 30);

	private Dimension iconSize = new Dimension(42, 30);

	/**
	 * Only read here: it sets the starting visibility of syncTimeLabel and configTimeLabel and is
	 * what isDetailsVisible returns. Nothing in this class sets it to true.
	 */
	private boolean detailsVisible = false;

	/**
	 * Instantiates a new Shimmer information panel
	 * 
	 * @param node
	 */
	public ShimmerInfoPanel(ShimmerNode node) {
		// Shimmer name
		nameLabel = new JLabel("Shimmer", node.getShimmerIcon(), SwingConstants.LEFT);
		// Replaces the "Shimmer" placeholder passed to the JLabel constructor; updateFields sets
		// the name again on each refresh.
		nameLabel.setText(node.name);
		nameLabel.setIconTextGap(7);
		nameLabel.setForeground(labelColor);
		nameLabel.setFont(titleFont);
		nameLabel.setPreferredSize(new Dimension(165, 20));
		// A null background makes Swing report the parent's colour, so this label takes the
		// header's white. The same idiom is used for most panels and labels below.
		nameLabel.setBackground(null);

		// Battery status
		connectionIcon = new JLabel("", SwingConstants.LEFT);
		connectionIcon.setForeground(labelColor);
		connectionIcon.setIcon(node.getBatteryIcon());
		connectionIcon.setFont(labelFont);
		connectionIcon.setBackground(null);

		// Radio reception strength
		receptionIcon = new JLabel("", SwingConstants.LEFT);
		receptionIcon.setForeground(labelColor);
		receptionIcon.setIcon(node.getReceptionIcon());
		receptionIcon.setFont(labelFont);
		receptionIcon.setBackground(null);

		// Heart rate info
		batteryLevelLabel = new JLabel(node.getHeartRateText(), SwingConstants.CENTER);
		batteryLevelLabel.setForeground(labelColor);
		batteryLevelLabel.setFont(new Font("Calibri", Font.BOLD, 20));
		batteryLevelLabel.setBackground(null);

		JLabel batteryUnitsLabel = new JLabel(ShimmerNode.unitLabels[0], node.getHrIcon(), SwingConstants.CENTER);
		batteryUnitsLabel.setIconTextGap(0);
		batteryUnitsLabel.setForeground(labelColor);
		batteryUnitsLabel.setFont(new Font("Calibri", Font.BOLD, 10));
		// The unit text is centred under its icon, giving a small stacked unit marker beside the
		// large value.
		batteryUnitsLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		batteryUnitsLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		batteryUnitsLabel.setBackground(null);

		// Preferred and maximum sizes are both fixed at 60x30, so the X-axis BoxLayout of the
		// header cannot stretch this group.
		JPanel batteryLevelPanel = new JPanel();
		batteryLevelPanel.setPreferredSize(new Dimension(60, 30));
		batteryLevelPanel.setMaximumSize(new Dimension(60, 30));
		batteryLevelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		batteryLevelPanel.setBackground(null);
		batteryLevelPanel.add(batteryLevelLabel);
		batteryLevelPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		batteryLevelPanel.add(batteryUnitsLabel);

		// A GridBagLayout with one child and default constraints centres that child in whatever
		// height the header gives it.
		batteryPanel = new JPanel(new GridBagLayout());
		batteryPanel.setBackground(null);
		batteryPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		batteryPanel.add(batteryLevelPanel);

		// GSR+
		batteryCapacityLabel = new JLabel(node.getGsrText(), SwingConstants.CENTER);
		batteryCapacityLabel.setForeground(labelColor);
		batteryCapacityLabel.setFont(new Font("Calibri", Font.BOLD, 20));
		batteryCapacityLabel.setBackground(null);

		syncTimeLabel = new JLabel(node.getSampleCountA(), node.getGsrPeakIcon(), SwingConstants.CENTER);
		syncTimeLabel.setForeground(labelColor);
		syncTimeLabel.setFont(new Font("Calibri", Font.PLAIN, 14));
		syncTimeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
		syncTimeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		syncTimeLabel.setBackground(null);
		// Hidden from the start because detailsVisible is false; updateFields never changes this
		// visibility.
		syncTimeLabel.setVisible(detailsVisible);

		configTimeLabel = new JLabel(node.getSampleCountB(), node.getGsrTrendIcon(), SwingConstants.CENTER);
		configTimeLabel.setForeground(labelColor);
		configTimeLabel.setFont(new Font("Calibri", Font.PLAIN, 14));
		configTimeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
		configTimeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		configTimeLabel.setBackground(null);
		configTimeLabel.setVisible(detailsVisible);

		JLabel batteryCapacityUnitsLabel = new JLabel(ShimmerNode.unitLabels[1], node.getGsrIcon(), SwingConstants.CENTER);
		batteryCapacityUnitsLabel.setIconTextGap(0);
		batteryCapacityUnitsLabel.setForeground(labelColor);
		batteryCapacityUnitsLabel.setFont(new Font("Calibri", Font.BOLD, 10));
		batteryCapacityUnitsLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		batteryCapacityUnitsLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		batteryCapacityUnitsLabel.setBackground(null);

		JPanel batteryCapacityPanel = new JPanel();
		batteryCapacityPanel.setPreferredSize(new Dimension(85, 30));
		batteryCapacityPanel.setMaximumSize(new Dimension(85, 30));
		batteryCapacityPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		batteryCapacityPanel.setBackground(null);
		batteryCapacityPanel.add(batteryCapacityLabel);
		batteryCapacityPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		batteryCapacityPanel.add(batteryCapacityUnitsLabel);
		batteryCapacityPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		batteryCapacityPanel.add(syncTimeLabel);
		batteryCapacityPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		batteryCapacityPanel.add(configTimeLabel);

		// The same centring wrapper as batteryPanel; updateFields shows it only when
		// node.isVisible() is true.
		countPanel = new JPanel(new GridBagLayout());
		countPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		countPanel.setBackground(null);
		countPanel.add(batteryCapacityPanel);

		// Fusion algorithm indicator
		sensorIcon = new JLabel("", SwingConstants.RIGHT);
		sensorIcon.setIcon(node.getFusionIcon());

		// Span Panel details
		JPanel spanPanel3 = new JPanel();
		spanPanel3.setLayout(new BoxLayout(spanPanel3, BoxLayout.X_AXIS));
		spanPanel3.setBackground(null);

		JLabel spanTitleLabel = createCaptionLabel("Span: ");
		spanValue = createValueLabel("");

		JLabel macTitleLabel = createCaptionLabel("MAC: ");
		macValue = createValueLabel("");

		JLabel slotTitleLabel = createCaptionLabel("SLOT: ");
		slotValue = createValueLabel("");

		spanPanel3.add(spanTitleLabel);
		spanPanel3.add(spanValue);
		spanPanel3.add(Box.createRigidArea(new Dimension(5, 0)));
		spanPanel3.add(macTitleLabel);
		spanPanel3.add(macValue);
		spanPanel3.add(Box.createRigidArea(new Dimension(5, 0)));
		spanPanel3.add(slotTitleLabel);
		spanPanel3.add(slotValue);

		// Device configuration details
		JPanel expPanel2 = new JPanel();
		expPanel2.setLayout(new BoxLayout(expPanel2, BoxLayout.X_AXIS));
		expPanel2.setBackground(null);

		JLabel expTitleLabel = createCaptionLabel("Exp: ");
		expValue = createValueLabel("");

		JLabel fwTitleLabel = createCaptionLabel("Fw: ");
		fwValue = createValueLabel("");

		createCaptionLabel("Fs: ");
		tempValue = createValueLabel("");

		JLabel sdTitleLabel = createCaptionLabel("SD Card: ");
		sdCardValue = createValueLabel("");
		// Starting icon only. In extended mode updateFields replaces it with node.getSdDirIcon();
		// in basic mode it clears the text but leaves the last icon.
		sdCardValue.setIcon(node.getSdNoChangeIcon());

		expPanel2.add(expTitleLabel);
		expPanel2.add(expValue);
		expPanel2.add(Box.createRigidArea(new Dimension(5, 0)));
		expPanel2.add(fwTitleLabel);
		expPanel2.add(fwValue);

		// State info panel
		JPanel statePanel2 = new JPanel();
		statePanel2.setLayout(new BoxLayout(statePanel2, BoxLayout.X_AXIS));
		statePanel2.setBackground(null);

		JLabel stateTitleLabel = createCaptionLabel("State: ");
		// Placeholder text; updateFields overwrites it with node.state on the first call at the
		// end of the constructor.
		stateValue = new JLabel(OperatingState.IDLE.toString(), SwingConstants.LEFT);
		stateValue.setForeground(defaultColor);
		stateValue.setBackground(backgroundColor);
		stateValue.setFont(valueFont);
		stateValue.setHorizontalTextPosition(SwingConstants.LEFT);

		stateIcon = new JLabel("", SwingConstants.LEFT);
		// Opaque, unlike the other labels, so it paints the inherited backgroundColor behind its
		// icon instead of showing the header's white.
		stateIcon.setOpaque(true);
		stateIcon.setBackground(backgroundColor);
		stateIcon.setIcon(node.getStatusIcon());

		syncIconLabel = new JLabel("", SwingConstants.LEFT);
		syncIconLabel.setOpaque(true);
		syncIconLabel.setBackground(backgroundColor);
		syncIconLabel.setIcon(node.syncIcon);

		statePanel2.add(stateTitleLabel);
		statePanel2.add(stateValue);
		statePanel2.add(Box.createRigidArea(new Dimension(10, 0)));
		// The SD card caption and value sit on the state row, so they stay in view when the
		// extended-only rows are hidden.
		statePanel2.add(sdTitleLabel);
		statePanel2.add(sdCardValue);

		// A blank label in CENTER (add without a constraint) takes up spare width, while the real
		// row in WEST stays at its preferred size and is left-aligned. Every row wrapper below,
		// and the card itself, repeats this pattern.
		spanPanel = new JPanel(new BorderLayout());
		spanPanel.setBackground(null);
		spanPanel.add(new JLabel(""));
		spanPanel.add(spanPanel3, BorderLayout.WEST);

		expPanel = new JPanel(new BorderLayout());
		expPanel.setBackground(null);
		expPanel.add(new JLabel(""));
		expPanel.add(expPanel2, BorderLayout.WEST);

		statePanel = new JPanel(new BorderLayout());
		statePanel.setBackground(null);
		statePanel.add(new JLabel(""));
		statePanel.add(statePanel2, BorderLayout.WEST);

		// Respondent ID
		respondentPanel = new JPanel(new BorderLayout());
		respondentPanel.setBackground(null);
		respondentPanel.add(new JLabel(""));

		JLabel respondentIdLabel = createCaptionLabel("Respondent ID: ");
		// Placeholder text; replaced by node.respondentId in updateFields.
		respondentIdValue = new JLabel(OperatingState.IDLE.toString(), SwingConstants.LEFT);
		respondentIdValue.setForeground(defaultColor);
		respondentIdValue.setBackground(backgroundColor);
		respondentIdValue.setFont(valueFont);
		respondentIdValue.setHorizontalTextPosition(SwingConstants.LEFT);

		JLabel nameTitleLabel = createCaptionLabel("Name: ");
		nameValue = new JLabel("", SwingConstants.LEFT);
		nameValue.setForeground(defaultColor);
		nameValue.setBackground(backgroundColor);
		nameValue.setFont(valueFont);
		nameValue.setHorizontalTextPosition(SwingConstants.LEFT);

		JPanel nameIdPanel = new JPanel();
		nameIdPanel.setLayout(new BoxLayout(nameIdPanel, BoxLayout.X_AXIS));
		nameIdPanel.setBackground(null);

		nameIdPanel.add(nameTitleLabel);
		nameIdPanel.add(nameValue);
		nameIdPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		nameIdPanel.add(respondentIdLabel);
		nameIdPanel.add(respondentIdValue);

		respondentPanel.add(nameIdPanel, BorderLayout.WEST);

		// Main header panel
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
		headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		headerPanel.setBackground(panelColor);
		headerPanel.add(nameLabel);
		headerPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		headerPanel.add(syncIconLabel);
		headerPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		headerPanel.add(stateIcon);
		headerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		headerPanel.add(connectionIcon);
		headerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		headerPanel.add(receptionIcon);
		headerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		headerPanel.add(batteryPanel);
		headerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		headerPanel.add(countPanel);
		headerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		headerPanel.add(sensorIcon);

		// Content panel
		JPanel contentPanel = new JPanel();
		// Rows stack top to bottom as header, respondent, state, span and configuration; the radio
		// and trial rows are appended further down.
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		contentPanel.setBackground(null);

		contentPanel.add(headerPanel);
		contentPanel.add(respondentPanel);
		contentPanel.add(statePanel);
		contentPanel.add(spanPanel);
		contentPanel.add(expPanel);

		JPanel radioPanel3 = new JPanel();
		radioPanel3.setLayout(new BoxLayout(radioPanel3, BoxLayout.X_AXIS));
		radioPanel3.setBackground(null);

		// These captions are built inline with the same styling that createCaptionLabel applies.
		JLabel radioTitleLabel = new JLabel("Radio CH: ");
		radioTitleLabel.setBackground(null);
		radioTitleLabel.setForeground(defaultColor);
		radioTitleLabel.setFont(subHeaderFont);

		radioChannelValue = new JLabel("");
		radioChannelValue.setForeground(defaultColor);
		radioChannelValue.setBackground(backgroundColor);
		radioChannelValue.setFont(valueFont);

		JLabel idTitleLabel = new JLabel("ID: ");
		idTitleLabel.setBackground(null);
		idTitleLabel.setForeground(defaultColor);
		idTitleLabel.setFont(subHeaderFont);

		idValue = new JLabel("");
		idValue.setForeground(defaultColor);
		idValue.setBackground(backgroundColor);
		idValue.setFont(valueFont);

		JLabel groupTitleLabel = new JLabel("Group: ");
		groupTitleLabel.setBackground(null);
		groupTitleLabel.setForeground(defaultColor);
		groupTitleLabel.setFont(subHeaderFont);

		groupValue = new JLabel("");
		groupValue.setForeground(defaultColor);
		groupValue.setBackground(backgroundColor);
		groupValue.setFont(valueFont);

		radioPanel3.add(radioTitleLabel);
		radioPanel3.add(radioChannelValue);
		radioPanel3.add(Box.createRigidArea(new Dimension(5, 0)));
		radioPanel3.add(idTitleLabel);
		radioPanel3.add(idValue);
		radioPanel3.add(Box.createRigidArea(new Dimension(5, 0)));
		radioPanel3.add(groupTitleLabel);
		radioPanel3.add(groupValue);

		radioPanel = new JPanel(new BorderLayout());
		radioPanel.setBackground(null);
		radioPanel.add(new JLabel(""));
		radioPanel.add(radioPanel3, BorderLayout.WEST);
		// Appended after the configuration row, so the radio row is sixth in the stack.
		contentPanel.add(radioPanel);

		JPanel trialPanel3 = new JPanel();
		trialPanel3.setLayout(new BoxLayout(trialPanel3, BoxLayout.X_AXIS));
		trialPanel3.setBackground(null);

		JLabel trialTitleLabel = createCaptionLabel("Trial: ");
		trialValue = createValueLabel("");

		JLabel configTimeTitleLabel = createCaptionLabel("Config Time: ");
		configTimeValue = createValueLabel("");

		JLabel syncsTitleLabel = createCaptionLabel("Syncs: ");
		syncsValue = createValueLabel("");

		trialPanel3.add(trialTitleLabel);
		trialPanel3.add(trialValue);
		trialPanel3.add(Box.createRigidArea(new Dimension(5, 0)));
		trialPanel3.add(configTimeTitleLabel);
		trialPanel3.add(configTimeValue);
		trialPanel3.add(Box.createRigidArea(new Dimension(5, 0)));
		trialPanel3.add(syncsTitleLabel);
		trialPanel3.add(syncsValue);

		trialPanel = new JPanel(new BorderLayout());
		trialPanel.setBackground(null);
		trialPanel.add(new JLabel(""));
		trialPanel.add(trialPanel3, BorderLayout.WEST);
		contentPanel.add(trialPanel);

		this.setLayout(new BorderLayout());

		// Extended mode takes its width from DeviceTreeModel.sumSecondWidths(), basic mode from
		// sumFirstWidths(); the height comes from the node in both cases.
		int width;
		if (node.isShowExtended()) {
			width = DeviceTreeModel.sumSecondWidths();
		} else {
			width = DeviceTreeModel.sumFirstWidths();
		}

		// Minimum and preferred sizes are set to the same value so a layout cannot shrink the card
		// below the computed width and height.
		setMinimumSize(new Dimension(width, node.getPanelHeight()));
		setPreferredSize(new Dimension(width, node.getPanelHeight()));
		setBackground(backgroundColor2);
		add(new JLabel(""));
		add(contentPanel, BorderLayout.WEST);
		// The first fill happens here, so a newly built panel already shows the node's data
		// without a separate refresh call.
		updateFields(node);
	}

	/**
	 * Reuses the existing label tree and changes only its content. The size set in the constructor
	 * is not recomputed, so a node that switches between basic and extended mode keeps its first
	 * width until a new panel is built.
	 */
	public final ShimmerInfoPanel refresh(ShimmerNode node) {
		updateFields(node);
		return this;
	}

	/**
	 * Writes only in extended mode. In basic mode the labels keep their previous text, but
	 * radioPanel is hidden then anyway.
	 */
	private void updateRadioInfo(ShimmerNode node) { // Radio info panel update
		if (node.isShowExtended()) {
			radioChannelValue.setText(node.getSpanIndexText());
			// Each id is shown with a "0x" prefix and formatted through DebugLogger.toHex at width
			// 2.
			idValue.setText("0x" + DebugLogger.toHex(DebugLogger.toHex(node.radioDeviceId, 2)));
			groupValue.setText("0x" + DebugLogger.toHex(DebugLogger.toHex(node.spanChannel, 2)));
		}
	}

	/**
	 * Creates configured JLabel for caption text
	 * 
	 * @param caption
	 * @return Label
	 */
	private JLabel createCaptionLabel(String caption) {
		JLabel label = new JLabel(caption);
		label.setBackground(null);
		label.setForeground(defaultColor);
		label.setFont(subHeaderFont);
		return label;
	}

	/**
	 * Creates configured JLabel for data value text
	 * 
	 * @param text
	 * @return Label
	 */
	private JLabel createValueLabel(String text) {
		JLabel label = new JLabel(text);
		label.setForeground(defaultColor);
		label.setBackground(backgroundColor);
		label.setFont(valueFont);
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		return label;
	}

	/**
	 * Goes by the code: trialValue shows node.firmwareVersion, configTimeValue
	 * node.hardwareVersion, and syncsValue the decimal sync count.
	 */
	private void updateTrialInfo(ShimmerNode node) {
		trialValue.setText(node.firmwareVersion);
		configTimeValue.setText(node.hardwareVersion);
		syncsValue.setText(Integer.toString(node.syncCount));
	}

	/**
	 * Pushes every node value into its label, then sets row visibility from the extended flag and
	 * colours the SD text. It runs on each construction and refresh, so any label change made
	 * through the getters lasts only until the next call.
	 */
	private void updateFields(ShimmerNode node) {
		nameLabel.setText(node.name);
		nameLabel.setIcon(node.getShimmerIcon());
		// Virtual-span nodes skip this block and keep whatever name colour and tooltip the label
		// already had.
		if (!node.isVirtualSpan()) {
			if (node.hasWarning) {
				nameLabel.setForeground(Color.red);
				// A warning turns the name red and adds a tooltip. The else branch restores grey
				// and removes the tooltip, so a device whose warning clears reverts on the next
				// refresh.
				nameLabel.setToolTipText("Please update this device's firmware.");
			} else {
				nameLabel.setForeground(labelColor);
				nameLabel.setToolTipText(null);
			}
		}
		nameValue.setText(node.alias);
		respondentIdValue.setText(node.respondentId);
		connectionIcon.setIcon(node.getBatteryIcon());
		if (!node.isVirtualSpan())
			connectionIcon.setToolTipText(node.getBatteryText());
		// Extended mode shows the battery text beside the icon in the node's battery colour; basic
		// mode clears the text so only the icon remains.
		if (node.isShowExtended()) {
			connectionIcon.setText(node.getBatteryText());
			connectionIcon.setForeground(node.getBatteryColor());
		} else {
			connectionIcon.setText("");
		}
		receptionIcon.setIcon(node.getReceptionIcon());
		if (!node.isVirtualSpan())
			receptionIcon.setToolTipText(node.getReceptionText());
		if (node.isShowExtended()) {
			receptionIcon.setText(node.getReceptionText());
			receptionIcon.setForeground(node.getReceptionColor());
		} else {
			receptionIcon.setText("");
		}
		if (node.isShowExtended()) {
			sdCardValue.setText(node.deviceName);
			sdCardValue.setIcon(node.getSdDirIcon());
		} else {
			sdCardValue.setText("");
		}
		if (!node.isVirtualSpan()) {
			String state = node.getStatusText();
			String sdFreeText = node.deviceName;
			// An HTML tooltip with bold captions on two lines; the Capacity line shows
			// node.deviceName, the same value the SD card label gets.
			stateIcon.setToolTipText("<html><b>State:</b> " + state + "<br><b>Capacity:</b> " + sdFreeText + "</html>");
		}
		stateIcon.setIcon(node.getStatusIcon());
		boolean advancedView = node.isShowExtended();
		boolean showDetails = detailsVisible;
		// The heart-rate group follows node.isEditable() and the GSR group follows
		// node.isVisible(); the two are independent of the extended flag.
		batteryPanel.setVisible(node.isEditable());
		countPanel.setVisible(node.isVisible());
		// An empty span id is shown as "N/A". getSpanId() must not return null, or isEmpty throws.
		spanValue.setText(node.getSpanId().isEmpty() ? "N/A" : node.getSpanId());
		macValue.setText(node.address);
		slotValue.setText(node.shimmerVersion);
		DevicePacket config = node.config;
		String exp = node.calibration.describe();
		expValue.setText(exp);
		// A config type of 3 shows config.detail; any other type shows config.summary.
		if (config.type != 3) {
			fwValue.setText(config.summary);
		} else {
			fwValue.setText(config.detail);
		}
		tempValue.setText("TEMP");
		syncIconLabel.setIcon(node.syncIcon);
		if (!node.isVirtualSpan()) {
			syncIconLabel.setToolTipText("Number of Syncs: " + node.syncCount);
		}
		stateValue.setText(node.state.toString());
		batteryLevelLabel.setText(node.getHeartRateText());
		batteryCapacityLabel.setText(node.getGsrText());
		updateRadioInfo(node);
		updateTrialInfo(node);
		// The span, configuration, radio and trial rows switch together on the extended flag; the
		// header, respondent and state rows stay visible.
		boolean showAdvanced = node.isShowExtended();
		spanPanel.setVisible(showAdvanced);
		expPanel.setVisible(showAdvanced);
		radioPanel.setVisible(showAdvanced);
		trialPanel.setVisible(showAdvanced);
		// Tests the text set above. In basic mode that text is "", so the label always falls back
		// to grey there.
		if (sdCardValue.getText().contains("SD Error")) {
			sdCardValue.setForeground(Color.RED);
		} else {
			sdCardValue.setForeground(labelColor);
		}
		if (!node.isVirtualSpan()) {
			fwValue = SettingsDefaults.fitLabel(fwValue, 7);
		}
		sensorIcon.setIcon(node.getFusionIcon());
	}

	public final boolean isDetailsVisible() {
		return detailsVisible;
	}

	/**
	 * The getters return the live labels rather than copies, so callers can read or restyle them.
	 * Text, icons and tooltips that updateFields sets are overwritten on the next refresh.
	 */
	public final JLabel getNameLabel() {
		return nameLabel;
	}

	public final JLabel getStateIcon() {
		return stateIcon;
	}

	public final JLabel getSyncIcon() {
		return syncIconLabel;
	}

	public final JLabel getReceptionIcon() {
		return receptionIcon;
	}

	public final JLabel getConnectionIcon() {
		return connectionIcon;
	}

	public final JLabel getBatteryLevelLabel() {
		return batteryLevelLabel;
	}

	public final JLabel getBatteryCapacityLabel() {
		return batteryCapacityLabel;
	}

	public final JLabel getSyncTimeLabel() {
		return syncTimeLabel;
	}

	public final JLabel getConfigTimeLabel() {
		return configTimeLabel;
	}

	public final JLabel getSensorIcon() {
		return sensorIcon;
	}
}
