package com.elvazo.managerPlatformHw;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class ShimmerOsInfo {
	
	public enum OS {
		UNCHECKED,
		UNKNOWN,
		WINDOWS, 
		MAC, 
		LINUX;
	}

	/**
	 * Read once at class load and lowercased, so the substring checks in checkOS ignore case.
	 */
	public static final String OS_SYSTEM_PROPERTY = System.getProperty("os.name").toLowerCase();
	/**
	 * UNCHECKED until checkOS runs.
	 */
	public static OS OS_CURRENT = OS.UNCHECKED;

	/**
	 * Check OS and set in variable
	 * @return OS current operating system
	 */
	public static OS checkOS(){
		// Substring tests run in this order: "windows 11" gives WINDOWS, "linux" matches "nux",
		// and anything unmatched becomes UNKNOWN.
		if (OS_SYSTEM_PROPERTY.indexOf("win") >= 0) {
			OS_CURRENT = OS.WINDOWS;
		} else if (OS_SYSTEM_PROPERTY.indexOf("mac") >= 0) {
			OS_CURRENT = OS.MAC; 
		} else if (OS_SYSTEM_PROPERTY.indexOf("nix") >= 0 || OS_SYSTEM_PROPERTY.indexOf("nux") >= 0 || OS_SYSTEM_PROPERTY.indexOf("aix") >= 0 ) {
			OS_CURRENT = OS.LINUX;
		} else {
			OS_CURRENT = OS.UNKNOWN;
		}
		return OS_CURRENT;
	}
	
	/**
	 * Get a list of the characters in the input string which are not compatible with the file system
	 * of the current operating system
	 * @param inputString string to check
	 * @return list of unsupported characters
	 */
	public static List getListOfSystemUnsupportedChars(String inputString){
		if (OS_CURRENT==OS.UNCHECKED){
			checkOS();
		}
		
		return getListOfSystemUnsupportedChars(OS_CURRENT, inputString);
	}
	
	/**
	 * Return a list of characters which are not supported in a filename on the given operating system
	 * @param os operating system to check against
	 * @param inputString string to check
	 * @return list of unsupported characters
	 */
	public static List getListOfSystemUnsupportedChars(OS os, String inputString){
		// Each offending char is listed once, in first-seen order; an empty string gives an empty
		// list and null throws.
		List unsupportedCharactersInString = new LinkedList();
		String unsupportedCharactersListPerOS = "";
		
		if (os==OS.WINDOWS){
			unsupportedCharactersListPerOS = "\\/:*?\"<>|";
		} else if (os==OS.MAC){
			unsupportedCharactersListPerOS = "/:";
		} else { // LINUX and others
			unsupportedCharactersListPerOS = "/";
		}
		
		// now check the string that we want to use to make sure it doesn't have any bad characters which would break the filesystem
		char[] fileNameCharArray = inputString.toCharArray();
		for (int i=0; i<fileNameCharArray.length; i++){
			// Control chars below 32 and from 127 to 159 are rejected on every OS. Example on
			// WINDOWS: "a:b\tc:" gives [":", "\t"].
			if ((unsupportedCharactersListPerOS.indexOf(fileNameCharArray[i])>=0) ||
				(fileNameCharArray[i]<32) ||
				(fileNameCharArray[i]>=127 && fileNameCharArray[i]<160)){
				// add string version of char to list of characters that wont work on this system
				String unsupportedChar = String.valueOf(fileNameCharArray[i]);
				if (!unsupportedCharactersInString.contains(unsupportedChar)){
					unsupportedCharactersInString.add(unsupportedChar);
				}
			}
		}
		
		return unsupportedCharactersInString;
	}
	
	/**
	 * Exit code 0 is taken as admin; any exception, including a missing command, gives false.
	 */
	private static boolean isAdminWindows(){
		try {

			Process proc = new ProcessBuilder("net","session")
					.redirectErrorStream(true)
					.start();
			
			int exitVal = proc.waitFor();
			if (exitVal==0){
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean isAdminUnix(){
		try {
			
			Process proc = new ProcessBuilder("id","-u")
					.redirectErrorStream(true)
					.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = reader.readLine();
			proc.waitFor();
			// Only the first output line is read; uid 0 is root.
			if("0".equals(line)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isAdmin(){
		if (OS_CURRENT.equals(OS.UNCHECKED)){
			checkOS();
		}
		
		if (OS_CURRENT.equals(OS.WINDOWS)){
			return isAdminWindows();
			
		} else if (OS_CURRENT.equals(OS.MAC)) {
			return isAdminUnix();
			
		} else if (OS_CURRENT.equals(OS.LINUX)) {
			return isAdminUnix();
			
		} else {
			// assuming not admin if operating system not recognised
			return false;
		}
	}

}
