package com.zalmerio.speech.demo.spkdiarizationdataprocessor;

import com.zalmerio.sphinx.result.ExtendedResult;

import edu.cmu.sphinx.frontend.util.AudioFileDataSource;
import edu.cmu.sphinx.recognizer.Recognizer;
import edu.cmu.sphinx.util.props.ConfigurationManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * For each base name in the wav list, decodes inputFolder/name.wav and writes one "speaker: text"
 * line per utterance to outputFolder/name.result.
 */
public class TestNewsTranscriber {

	public static void main(String[] args) throws IOException,
			UnsupportedAudioFileException {

		int argc = args.length;

		// Display argument message if not enough arguments provided
		if (argc != 4) {
			printUsage();
			System.exit(1); // Terminate abnormally
		}
		// Open file containing the input wav names
		BufferedReader inFileListWavBuff = new BufferedReader(new FileReader(
				args[1]));
		String wavFileName;
		ConfigurationManager cm = new ConfigurationManager(args[0]);

		Recognizer recognizer = (Recognizer) cm.lookup("recognizer");
		// Allocated once and reused for every file in the list.
		recognizer.allocate();

		while ((wavFileName = inFileListWavBuff.readLine()) != null) {
			// configure the audio input for the recognizer
			AudioFileDataSource dataSource = (AudioFileDataSource) cm
					.lookup("audioFileDataSource");
			// Paths are joined by plain concatenation, so both folders must end with a separator;
			// for example "/data/" and "a" give file:/data/a.wav.
			dataSource.setAudioFile(
					new URL("file:" + args[2] + wavFileName + ".wav"), null);

			// Loop until last utterance in the audio file has been decoded, in
			// which case the recognizer will return null.
			ExtendedResult result;

			System.out
					.println("Start recognizing: " + wavFileName + "\n"
							+ " Press Ctrl-C to quit.\n");

			BufferedWriter outFileOutRecognition = new BufferedWriter(
					new FileWriter(args[3] + wavFileName + ".result"));

			System.out.println("The transcription is:");

			// The cast assumes the configured recognizer yields ExtendedResult objects; any other
			// result type throws ClassCastException.
			while ((result = (ExtendedResult) recognizer.recognize()) != null) {
				String resultText = result.getBestFinalResultNoFiller();
				outFileOutRecognition.write(result.getSpeakerID() + ": " + resultText + "\n");
			}

			// Close up the file with the decoding result
			outFileOutRecognition.close();
		}

		// Close the list of wav names to process
		inFileListWavBuff.close();
	}

	/**
	 * Display Usage mesage
	 */

	private static void printUsage() {

		System.out
				.println("Usage: TestNewsTranscriber <configFile> <wavList> <inputFolder> <outputFolder>");
		System.out
				.println("\t<configFile> is configuration xml file to be used");
		System.out
				.println("\t<wavList> is a file that contains a wav name in each line");
		System.out
				.println("\t<inputFolder> is the folder where wavs are found");
		System.out
				.println("\t<outputFolder> is the folder where the results are written");
	}

}
