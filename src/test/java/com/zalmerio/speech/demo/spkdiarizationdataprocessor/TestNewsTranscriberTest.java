/*
 * Runs the news transcriber over the example list into a temporary folder and checks each result
 * file it writes: one "speaker: text" line per utterance, with the expected words and speaker
 * changes. The second test checks that the four diarization labels of a speech start signal reach
 * an ExtendedResult unchanged. lines() reads "<name>.result" from the folder, checks the format of
 * each line and appends each line's speaker to the caller's list, so that the speakers can be
 * compared across lines.
 */
package com.zalmerio.speech.demo.spkdiarizationdataprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zalmerio.sphinx.frontend.endpoint.ExtendedSpeechStartSignal;
import com.zalmerio.sphinx.result.ExtendedResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestNewsTranscriberTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The lines of a result file; each is checked to be "speaker: text". */
    private List<String> lines(String _name, List<String> _speakers) throws Exception {
        final List<String> _lines = Files.readAllLines(folder.getRoot().toPath().resolve(_name + ".result"));
        for (String _line : _lines) {
            // The pattern needs digits, "_", a speaker without spaces, ": " and non-blank text, so
            // the substrings on the next line are always found.
            assertTrue(_line, _line.matches("\\d+_\\S+: \\S.*"));
            // The speaker lies between the first "_" and the first ":"; for example, "100000_S0:
            // text" gives "S0".
            _speakers.add(_line.substring(_line.indexOf('_') + 1, _line.indexOf(':')));
        }
        return _lines;
    }

    @Test
    public void writesTheSpeakerAndTextOfEachUtteranceForEveryListedFile() throws Exception {
        // The arguments are the configuration, the list of files, the input folder and an output
        // folder, here the temporary one, so that the result files land where lines() reads them.
        TestNewsTranscriber.main(new String[] {
                "src/main/resources/com/zalmerio/speech/demo/spkdiarizationdataprocessor/newsConfig.xml",
                "examples/news/news.list", "examples/news/", folder.getRoot() + "/" });

        final List<String> _speakers = new ArrayList<>();
        final List<String> _turns = lines("turns", _speakers);
        assertEquals(3, _turns.size());
        assertTrue(_turns.get(0), _turns.get(0).contains("city council"));
        assertTrue(_turns.get(1), _turns.get(1).contains("officials"));
        assertTrue(_turns.get(2), _turns.get(2).contains("weather"));
        // The speakers are collected in reading order: the first and third turns come from one
        // speaker and the second turn from another.
        assertNotEquals(_speakers.get(0), _speakers.get(1));
        assertEquals(_speakers.get(0), _speakers.get(2));
        // The speaker list keeps growing here, but only the three entries from "turns" are
        // compared.
        assertTrue(lines("markets", _speakers).get(0).contains("stock markets"));
        assertTrue(lines("football", _speakers).get(0).contains("football"));
    }

    @Test
    public void handsAllFourLabelsOfATurnOnToItsResult() {
        final String[] _labels = new ExtendedSpeechStartSignal("100000_S0", "M", "S", "speech").getAllDiarizationParameters();
        // Nulls and an empty token list are enough, because only the labels are read back.
        final ExtendedResult _result = new ExtendedResult(null, new ArrayList<>(), 0, true, null);
        _result.setDiarizationParameters(_labels[0], _labels[1], _labels[2], _labels[3]);

        assertArrayEquals(new String[] {"100000_S0", "M", "S", "speech"}, _result.getAllDiarizationParameters());
    }
}
