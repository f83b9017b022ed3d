/*
 * Builds two fixed lookup tables once, when the class is first initialised: one maps SlotImage
 * constants to PNG file names, and one maps integer device type ids to an ImagePair of a main and
 * an outline SlotImage. A caller can go from a device id to its pair and then to file names,
 * because every SlotImage used in a pair also has an entry in the file-name table. Both maps are
 * raw types, so lookups return Object and need casts.
 */
package com.elvazo.renderedSlotsAndDocks;

import static com.elvazo.renderedSlotsAndDocks.SlotImage.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RenderedSlotImages {
	/**
	 * Public and not final, so any code may reassign it at run time; nothing in this class joins
	 * it to the file names.
	 */
	public static String basePath = "/3D_Docks/";

	/**
	 * Keys are SlotImage constants and values are bare file names with no folder. This is a
	 * read-only view: put or remove throws UnsupportedOperationException, and get on an unlisted
	 * constant returns null.
	 */
	public static final Map imageFileNames;
	/**
	 * Keys are boxed Integer ids, so a lookup must pass an int or Integer; a Long with the same
	 * value finds nothing. An id with no entry, such as 1007, returns null.
	 */
	public static final Map slotImagePairs;
	
	static
	{
		// Filled in place and never handed out directly, so once it is wrapped below its contents
		// can no longer change. A repeated key keeps only its last value.
		Map tempImageNames = new HashMap();
		tempImageNames.put(VERISENSE_WATCH, "Verisense_Watch.png");
		tempImageNames.put(VERISENSE_WATCH_OUTLINE, "Verisense_Watch_Outline.png");
		tempImageNames.put(VERISENSE_WATCH_BLUETOOTH, "Verisense_Watch_Bluetooth.png");
		
		tempImageNames.put(BASE_ACCESS_SD, "Base_AccessSD.png");
		tempImageNames.put(BASE_ACCESS_UART, "Base_AccessUart.png");
		tempImageNames.put(SLOT_ACCESS, "Slot_Active.png");
		tempImageNames.put(BASE_BLANK, "Base_Blank.png");
		tempImageNames.put(BASE_BLANK_DISABLED, "Base_Blank_Disabled.png");
		tempImageNames.put(BASE_BORDER_EMPTY, "Base_Empty.png");
		
		tempImageNames.put(BASICDOCK, "BasicDock.png");
		tempImageNames.put(BASICDOCK_DISABLED, "BasicDock_Disabled.png");
		tempImageNames.put(BASICDOCK_ACTIVE_LED, "BasicDock_Active_LED.png");
		tempImageNames.put(BASICDOCK_DOCKED_LED, "BasicDock_Docked_LED.png");
		
		tempImageNames.put(SHIMMER3_EXG, "Shimmer3_ExG.png");
		// ORANGE variants load the plain Selected images and GREEN variants load the
		// Selected_Green ones; BrAmp has a GREEN entry but no ORANGE one.
		tempImageNames.put(SHIMMER3_EXG_ORANGE, "Shimmer3_ExG_Selected.png");
		tempImageNames.put(SHIMMER3_EXG_GREEN, "Shimmer3_ExG_Selected_Green.png");
		tempImageNames.put(SHIMMER3_GSR, "Shimmer3_GSR.png");
		tempImageNames.put(SHIMMER3_GSR_ORANGE, "Shimmer3_GSR_Selected.png");
		tempImageNames.put(SHIMMER3_GSR_GREEN, "Shimmer3_GSR_Selected_Green.png");
		tempImageNames.put(SHIMMER3_BRAMP, "Shimmer3_BrAmp.png");
		tempImageNames.put(SHIMMER3_BRAMP_GREEN, "Shimmer3_BrAmp_Selected_Green.png");
		tempImageNames.put(SHIMMER3_PROTO3DELUXE, "Shimmer3_Proto3Deluxe.png");
		// BLUE variants map to the Bluetooth images of the same device.
		tempImageNames.put(SHIMMER3_EXG_BLUE, "Shimmer3_ExG_Bluetooth.png");
		tempImageNames.put(SHIMMER3_GSR_BLUE, "Shimmer3_GSR_Bluetooth.png");
		tempImageNames.put(SHIMMER3_BRAMP_BLUE, "Shimmer3_BrAmp_Bluetooth.png");
		tempImageNames.put(SHIMMER3_PROTO3DELUXE_BLUE, "Shimmer3_Proto3Deluxe_Bluetooth.png");
		tempImageNames.put(SHIMMERGQ_802154_SR56_2, "ShimmerGQ_802154_SR56-2.png");
		tempImageNames.put(SHIMMERGQ_802154_SR57_1, "ShimmerGQ_802154_SR57-1.png");
		tempImageNames.put(SHIMMER3_BLUE, "Shimmer3_Bluetooth.png");

		tempImageNames.put(BASE_SELECTED, "Base_Selected.png");
		tempImageNames.put(SLOT_TICK, "tick2.png");
		tempImageNames.put(SHIMMER3, "Shimmer3.png");
		tempImageNames.put(SHIMMER3_ORANGE, "Shimmer3_Selected.png");
		tempImageNames.put(SHIMMER3_GREEN, "Shimmer3_Selected_Green.png");
		tempImageNames.put(SHIMMER3_PURPLE, "Shimmer3_Purple.png");
		
		tempImageNames.put(SLOT_BORDER_EMPTY, "Slot_Empty.png");
		tempImageNames.put(SLOT_SINGLE, "Slot.png");
		tempImageNames.put(SLOT_DISABLED_DOCK, "Slot_Disabled_Dock.png");
		tempImageNames.put(SLOT_DISABLED_BASE, "Slot_Disabled_Base.png");
		
		tempImageNames.put(SHIMMER3_GREYED, "Shimmer3_Greyed.png");
		// These mouse-over constants carry the SHIMMER3 prefix but load the generic Slot_ overlay
		// images, in large and small sizes.
		tempImageNames.put(SHIMMER3_MOUSE_OVER_LRG_BLUE, "Slot_MouseOverLarge.png");
		tempImageNames.put(SHIMMER3_MOUSE_OVER_SMALL_BLUE, "Slot_MouseOverSmall.png");
		tempImageNames.put(SHIMMER3_MOUSE_OVER_LRG_ORANGE, "Slot_MouseOverLarge_Orange.png");
		tempImageNames.put(SHIMMER3_MOUSE_OVER_SMALL_ORANGE, "Slot_MouseOverSmall_Orange.png");
		tempImageNames.put(SHIMMER3_BAD, "Shimmer3_Bad.png");
		
		tempImageNames.put(SHIMMER3_TRANSPARENT, "Shimmer3_Transparent.png");
		tempImageNames.put(SHIMMER3_TRANSPARENT_CYAN, "Shimmer3_Transparent_Cyan.png");
		tempImageNames.put(SHIMMER3_TRANSPARENT_PURPLE, "Shimmer3_Transparent_Purple.png");
		tempImageNames.put(SHIMMER3_WITH_TICK, "Shimmer3_WithTick.png");
		
		tempImageNames.put(WARNING, "Warning_Red.png");
		tempImageNames.put(WARNING_TAB, "Warning_Red_tab.png");
		tempImageNames.put(WARNING_SD, "Warning_Red_SD_Error.png");
		tempImageNames.put(WARNING_CALIBRATION, "Warning_Red_Calibration_Error.png");
		tempImageNames.put(WARNING_FIRMWARE, "Warning_Red_FW_Error.png");
		tempImageNames.put(WARNING_NAME, "Warning_Red_Name_Error.png");
		tempImageNames.put(NOT_SUPPORTED, "Error_not_supported.png");

		tempImageNames.put(NONIN_ONYX_II, "Nonin_Oynx_II.png");
		tempImageNames.put(KEYBOARD_AND_MOUSE, "Keyboard_and_mouse.png");
		tempImageNames.put(KEYBOARD, "Keyboard.png");
		tempImageNames.put(QTI_DIRECTTEMP, "Qti_DirectTemp.png");
		tempImageNames.put(ARDUINO, "Arduino.png");
		
		tempImageNames.put(SWEATCH, "SwEatch.png");
		tempImageNames.put(SWEATCH_OUTLINE, "SwEatch_Outline.png");

		tempImageNames.put(WEBCAM_GENERIC, "Webcam_Generic.png");
		tempImageNames.put(WEBCAM_GENERIC_OUTLINE, "Webcam_Generic_Outline.png");
		tempImageNames.put(WEBCAM_LOGITECH_HD_C920, "Webcam_Logitech_HD_C920.png");
		tempImageNames.put(WEBCAM_LOGITECH_HD_C930E, "Webcam_Logitech_HD_C930e.png");
		tempImageNames.put(WEBCAM_LOGITECH_OUTLINE, "Webcam_Logitech_Outline.png");
		tempImageNames.put(WEBCAM_LOGITECH_OUTLINE, "Webcam_Logitech_Outline.png");		

		tempImageNames.put(USB_COMMUNICATION_ACTIVE, "USB_Communication_Active.png");
		tempImageNames.put(USB_CONNECTED, "USB_Connected.png");
		
		imageFileNames = Collections.unmodifiableMap(tempImageNames);

		// Keyed by device type id
		Map tempSlotImagePairs = new HashMap<>();
		// Id 2 puts the small orange mouse-over overlay in the outline position rather than an
		// _Outline file.
		tempSlotImagePairs.put(2, new ImagePair(SHIMMER3_BAD, SHIMMER3_MOUSE_OVER_SMALL_ORANGE));

		// Ids 1000 to 1003 and 1009 have no outline, so getOutlineImage returns null for them and
		// callers must handle that. Insertion order does not matter in a HashMap.
		tempSlotImagePairs.put(1000, new ImagePair(NONIN_ONYX_II, null));
		tempSlotImagePairs.put(1001, new ImagePair(QTI_DIRECTTEMP, null));
		tempSlotImagePairs.put(1002, new ImagePair(KEYBOARD_AND_MOUSE, null));
		tempSlotImagePairs.put(1009, new ImagePair(KEYBOARD, null));
		tempSlotImagePairs.put(1003, new ImagePair(ARDUINO, null));

		// Ids 1004 and 1008 get equal but separate ImagePair objects with the generic webcam
		// images; both Logitech models share one outline image.
		tempSlotImagePairs.put(1004, new ImagePair(WEBCAM_GENERIC, WEBCAM_GENERIC_OUTLINE));
		tempSlotImagePairs.put(1005, new ImagePair(WEBCAM_LOGITECH_HD_C920, WEBCAM_LOGITECH_OUTLINE));
		tempSlotImagePairs.put(1006, new ImagePair(WEBCAM_LOGITECH_HD_C930E, WEBCAM_LOGITECH_OUTLINE));
		tempSlotImagePairs.put(1008, new ImagePair(WEBCAM_GENERIC, WEBCAM_GENERIC_OUTLINE));

		tempSlotImagePairs.put(4, new ImagePair(SWEATCH, SWEATCH_OUTLINE));

		slotImagePairs = Collections.unmodifiableMap(tempSlotImagePairs);

	}
}
