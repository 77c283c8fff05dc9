package com.zalmerio.speech.demo.spkdiarizationdataprocessor;

import edu.cmu.sphinx.frontend.util.AudioFileDataSource;
import edu.cmu.sphinx.recognizer.Recognizer;
import edu.cmu.sphinx.result.Result;
import edu.cmu.sphinx.util.props.ConfigurationManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A simple example that shows how to transcribe a continuous audio file that
 * has multiple utterances in it.
 */
public class RomanianCitiesTranscriber {

	/**
	 * Transcribes the WAV file named by the first argument, or the bundled sample when no argument
	 * is given, printing one line per recognized utterance.
	 */
	public static void main(String[] args) throws IOException, UnsupportedAudioFileException {

		URL audioURL;
		if (args.length > 0) {
			audioURL = new File(args[0]).toURI().toURL();
		} else {
			audioURL = RomanianCitiesTranscriber.class.getResource("baia_de_arama.wav");
		}

		URL configURL = RomanianCitiesTranscriber.class.getResource("romanianCitiesConfig.xml");

		ConfigurationManager cm = new ConfigurationManager(configURL);

		Recognizer recognizer = (Recognizer) cm.lookup("FSGRecognizer");
		// Must be allocated before recognize is called.
		recognizer.allocate();

		// configure the audio input for the recognizer
		AudioFileDataSource dataSource = (AudioFileDataSource) cm.lookup("audioFileDataSource");
		dataSource.setAudioFile(audioURL, null);

		// loop the recognition until the end of the audio file is reached.
		// do not create new instances of Recognizer
		// and AudioFileDataSource for each utterance
		Result result;
		// recognize returns null once the audio file is exhausted, which ends the loop.
		while ((result = recognizer.recognize()) != null) {
			String resultText = result.getBestFinalResultNoFiller();
			System.out.println("The transcription is:" + resultText);
		}
	}
}
