/*
 * Build constants: the retailer name, semicolon-separated lists of manifest and JAD attribute
 * keys, and the base output file names for the Java and BREW builds.
 */
package userapp;

public class Retailer {
	public static final String RETAILER_NAME = "samplevendor_j2me";

	// Java Manifest configuration constants
	public static final String JAVA_MANIFEST_COMMON = "MIDlet-1;MicroEdition-Configuration;MicroEdition-Profile;MIDlet-Name;MIDlet-Vendor;MIDlet-Version";
	public static final String JAVA_MANIFEST_MANIFEST = "Manifest-Version;Created-By";
	public static final String JAVA_MANIFEST_JAD = "MIDlet-Icon;MIDlet-Description;MIDlet-Jar-URL;MIDlet-Jar-Size";

	// Output file names
	public static final String JAVA_OUTPUT_FILE = "amfbowling2_3d_motorola_v3xx_v1_0_0";
	public static final String BREW_OUTPUT_FILE = "amfbowling2_3d";
}
