/*
 * Runs the transcriber with no arguments on its bundled sample, capturing standard output, and
 * expects exactly three transcription lines in a fixed order.
 */
package com.zalmerio.speech.demo.spkdiarizationdataprocessor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class RomanianCitiesTranscriberTest {

    @Test
    public void transcribesEachCityOfTheBundledSample() throws Exception {
        final PrintStream _out = System.out;
        final ByteArrayOutputStream _printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(_printed, true));
        try {
            RomanianCitiesTranscriber.main(new String[0]);
        } finally {
            // Restored in finally so that later tests print to the console even if main throws.
            System.setOut(_out);
        }
        // Splitting on \R handles any line ending, and split drops the empty string after the last
        // newline.
        assertEquals(Arrays.asList("The transcription is:baia de arama", "The transcription is:cluj napoca",
                "The transcription is:timisoara"), Arrays.asList(_printed.toString().split("\\R")));
    }
}
