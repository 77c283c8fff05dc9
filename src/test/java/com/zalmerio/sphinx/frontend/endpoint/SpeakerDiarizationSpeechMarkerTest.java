package com.zalmerio.sphinx.frontend.endpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.sphinx.frontend.BaseDataProcessor;
import edu.cmu.sphinx.frontend.Data;
import edu.cmu.sphinx.frontend.DataEndSignal;
import edu.cmu.sphinx.frontend.DataStartSignal;
import edu.cmu.sphinx.frontend.DoubleData;
import edu.cmu.sphinx.frontend.endpoint.SpeechEndSignal;
import edu.cmu.sphinx.util.props.ConfigurationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SpeakerDiarizationSpeechMarkerTest {

    /**
     * A and B give opposite signs to each coefficient pattern, so their mean cepstra lie far
     * apart; silence has zero energy.
     */
    private static final double VOICE_A = 1, VOICE_B = -1, SILENCE = 0;

    private final List<Data> stream = new ArrayList<>();
    /**
     * Keeps every frame added across streams, so that frames.size() gives each new frame a
     * distinct number.
     */
    private final List<DoubleData> frames = new ArrayList<>();

    /** Adds frames of 13 cepstra: the energy first, then a voice's pattern with a little jitter. */
    private void add(int _count, double _voice) {
        for (int i = 0; i < _count; i++) {
            final double[] _cepstra = new double[13];
            _cepstra[0] = _voice == SILENCE ? 0 : 10;
            // For example, at d = 2 voice A gives 1 and voice B gives -1, and at d = 3 the signs
            // flip. The small sine jitter keeps frames distinct and their spread nonzero; silence
            // frames hold only the jitter.
            for (int d = 1; d < 13; d++) _cepstra[d] = _voice * (d % 2 == 0 ? 1 : -1) + 0.1 * Math.sin(frames.size() * d);
            final DoubleData _frame = new DoubleData(_cepstra, 16000, frames.size());
            frames.add(_frame);
            stream.add(_frame);
        }
    }

    /** Ends a stream the way a data source does: a DataEndSignal, then null. */
    private void end() {
        stream.add(new DataEndSignal(0));
        // A null after the end signal marks that no more data is waiting, as the last test relies
        // on.
        stream.add(null);
    }

    private SpeakerDiarizationSpeechMarker marker(int _minimumSegmentLength) throws Exception {
        final SpeakerDiarizationSpeechMarker _marker = ConfigurationManager.getInstance(
                SpeakerDiarizationSpeechMarker.class, Map.of("minimumSegmentLength", _minimumSegmentLength));
        // The iterator is taken here, so the stream must be complete before marker() is called: an
        // ArrayList iterator fails once the list changes, and next() throws past the end.
        final Iterator<Data> _source = stream.iterator();
        _marker.setPredecessor(new BaseDataProcessor() {
            @Override
            public Data getData() {
                return _source.next();
            }
        });
        _marker.initialize();
        return _marker;
    }

    /** Reads one stream from the marker, from its DataStartSignal up to its DataEndSignal. */
    private static List<Data> read(SpeakerDiarizationSpeechMarker _marker) {
        final List<Data> _output = new ArrayList<>();
        Data _data = _marker.getData();
        // The output must begin with the stream's DataStartSignal; the closing DataEndSignal is
        // kept as well.
        assertTrue(_data instanceof DataStartSignal);
        while (!(_data instanceof DataEndSignal)) {
            _output.add(_data);
            _data = _marker.getData();
        }
        _output.add(_data);
        return _output;
    }

    /** The speaker of each region and the number of frames in it; checks that regions pair up. */
    private static List<String> regions(List<Data> _output) {
        final List<String> _regions = new ArrayList<>();
        String _speaker = null;
        int _frames = 0;
        for (Data _data : _output) {
            if (_data instanceof ExtendedSpeechStartSignal) {
                assertNull("a region opens inside another", _speaker);
                _speaker = ((ExtendedSpeechStartSignal) _data).getSpeakerID();
                _frames = 0;
            } else if (_data instanceof SpeechEndSignal) {
                assertTrue("a region closes that was not opened", _speaker != null);
                // The label is the run number, "_", and the speaker.
                _regions.add(_speaker.substring(_speaker.indexOf('_') + 1) + ":" + _frames);
                _speaker = null;
            } else if (_data instanceof DoubleData && _speaker != null) {
                // Only frames inside a region are counted, so silences between regions add
                // nothing.
                _frames++;
            }
        }
        assertNull("the last region is not closed", _speaker);
        return _regions;
    }

    @Test
    public void marksEachSpeakerTurnAndHandsOnEveryFrame() throws Exception {
        // Deleting the file first means the length check at the end sees only what this run
        // writes.
        new File("x.seg").delete();
        stream.add(new DataStartSignal(16000));
        add(150, VOICE_A);
        add(50, SILENCE);
        add(150, VOICE_B);
        add(50, SILENCE);
        add(150, VOICE_A);
        end();
        // Copies the frames of the first stream before the second stream's frames are added.
        final List<DoubleData> _firstStreamFrames = new ArrayList<>(frames);
        stream.add(new DataStartSignal(16000));
        add(20, SILENCE);
        add(100, VOICE_B);
        add(20, SILENCE);
        end();

        // A minimum length of 0 means no segments are joined.
        final SpeakerDiarizationSpeechMarker _marker = marker(0);
        final List<Data> _output = read(_marker);

        final List<String> _regions = regions(_output);
        assertEquals(3, _regions.size());
        final String _a = _regions.get(0).split(":")[0], _b = _regions.get(1).split(":")[0];
        assertNotEquals(_a, _b);
        // Each region holds 150 frames: the 50-frame silences fall between regions, and the third
        // turn gets the first speaker's label again.
        assertEquals(Arrays.asList(_a + ":150", _b + ":150", _a + ":150"), _regions);
        // Every frame of the first stream, silences included, must come out in its original order.
        assertEquals(_firstStreamFrames, _output.stream().filter(d -> d instanceof DoubleData).toList());
        assertTrue(new File("x.seg").length() > 0);

        // The next stream gets a diarization pass of its own.
        final List<String> _secondRegions = regions(read(_marker));
        // The same marker diarizes the second stream on its own: one region of 100 frames, with
        // the 20-frame silences on each side left outside.
        assertEquals(1, _secondRegions.size());
        assertTrue(_secondRegions.get(0).endsWith(":100"));
    }

    @Test
    public void joinsSegmentsOfOneSpeakerUpToTheMinimumLength() throws Exception {
        stream.add(new DataStartSignal(16000));
        add(60, VOICE_A);
        add(40, SILENCE);
        add(60, VOICE_A);
        add(40, SILENCE);
        add(60, VOICE_A);
        add(40, SILENCE);
        add(60, VOICE_B);
        end();

        // With a minimum of 100, the first 60-frame A segment is too short, so it is joined with
        // the next one into 60 + 40 + 60 = 160 frames. That meets the minimum, so the third A
        // segment starts a new region.
        final List<String> _regions = regions(read(marker(100)));

        // The first region holds two segments and the silence between them; a new speaker always
        // opens a new region.
        assertEquals(3, _regions.size());
        assertTrue(_regions.get(0).endsWith(":160"));
        assertTrue(_regions.get(1).endsWith(":60"));
        assertTrue(_regions.get(2).endsWith(":60"));
        assertNotEquals(_regions.get(1).split(":")[0], _regions.get(2).split(":")[0]);
    }

    @Test
    public void streamWithoutFramesGoesOnAsOneRegionBehindThePlaceholder() throws Exception {
        stream.add(new DataStartSignal(16000));
        end();

        final List<Data> _output = read(marker(0));

        // Start, placeholder region start with a null speaker, region end, data end.
        assertEquals(4, _output.size());
        assertTrue(_output.get(0) instanceof DataStartSignal);
        assertNull(((ExtendedSpeechStartSignal) _output.get(1)).getSpeakerID());
        assertTrue(_output.get(2) instanceof SpeechEndSignal);
        assertTrue(_output.get(3) instanceof DataEndSignal);
    }

    @Test
    public void answersNullWhenNoStreamIsLeftAndReadsTheNextOneLater() throws Exception {
        // The leading null makes the first getData answer null, and the next call then reads the
        // following stream.
        stream.add(null);
        stream.add(new DataStartSignal(16000));
        add(20, SILENCE);
        add(100, VOICE_A);
        add(20, SILENCE);
        end();

        final SpeakerDiarizationSpeechMarker _marker = marker(0);

        assertNull(_marker.getData());
        final List<String> _regions = regions(read(_marker));
        assertEquals(1, _regions.size());
        assertTrue(_regions.get(0).endsWith(":100"));
    }
}
