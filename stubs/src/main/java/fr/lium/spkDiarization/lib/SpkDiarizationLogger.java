// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.lib;

/**
 * The stand-in logs through java.util.logging as it is configured, so there is nothing to set up.
 */
public class SpkDiarizationLogger {

	public static void setup() {
	}
}
