// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.lib;

/**
 * Thrown when a diarization step cannot run on the segments and features it is given.
 */
public class DiarizationException extends Exception {

	public DiarizationException(String _message) {
		super(_message);
	}
}
