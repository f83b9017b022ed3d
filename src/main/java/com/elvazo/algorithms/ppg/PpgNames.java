/*
 * Names shared by the PPG classes: the three algorithm names and the matching interval channel
 * names, which PpgToHrAlgorithm tells apart by their digit.
 */
package com.elvazo.algorithms.ppg;

public final class PpgNames {
    // heart-rate algorithm names
    public static String ppgToHrName = "PPGtoHR";

    public static String ppg1ToHrName = "PPG1toHR";
    public static String ppg2ToHrName = "PPG2toHR";

    // inter-beat interval output channel names
    public static String ppgIbiName = "PPG_IBI";

    public static String ppg1IbiName = "PPG1_IBI";
    public static String ppg2IbiName = "PPG2_IBI";
}
