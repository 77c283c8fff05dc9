package com.zalmerio.sphinx.decoder;

import com.zalmerio.sphinx.frontend.endpoint.ExtendedSpeechStartSignal;
import com.zalmerio.sphinx.result.ExtendedResult;

import edu.cmu.sphinx.decoder.Decoder;
import edu.cmu.sphinx.frontend.FrontEnd;
import edu.cmu.sphinx.frontend.Signal;
import edu.cmu.sphinx.frontend.SignalListener;
import edu.cmu.sphinx.result.Result;
import edu.cmu.sphinx.util.props.PropertyException;
import edu.cmu.sphinx.util.props.PropertySheet;
import edu.cmu.sphinx.util.props.S4Component;

/**
 * A Decoder that returns each result as an ExtendedResult, labelled with the speaker, gender,
 * bandwidth and environment of the ExtendedSpeechStartSignal that opened its utterance.
 */
public class ExtendedDecoder extends Decoder implements SignalListener {

    /** The front end whose speech start signals label the results. */
    @S4Component(type = FrontEnd.class)
    public static final String PROP_FRONTEND = "frontend";

    /** The last speech start signal that passed the front end. */
    private ExtendedSpeechStartSignal speechStartSignal = new ExtendedSpeechStartSignal();

    @Override
    public void newProperties(PropertySheet ps) throws PropertyException {
        super.newProperties(ps);
        ((FrontEnd) ps.getComponent(PROP_FRONTEND)).addSignalListener(this);
    }

    @Override
    public void signalOccurred(Signal _signal) {
        if (_signal instanceof ExtendedSpeechStartSignal) {
            speechStartSignal = (ExtendedSpeechStartSignal) _signal;
        }
    }

    @Override
    public Result decode(String referenceText) {
        final Result _result = super.decode(referenceText);
        if (_result == null) {
            return null;
        }
        final ExtendedResult _extendedResult = new ExtendedResult(_result.getAlternateHypothesisManager(),
                _result.getActiveTokens(), _result.getResultTokens(), (int) _result.getCollectTime(),
                _result.isFinal(), _result.getLogMath());
        _extendedResult.setDiarizationParameters(speechStartSignal.getSpeakerID(), speechStartSignal.getGender(),
                speechStartSignal.getBandwidth(), speechStartSignal.getBackGroundType());
        return _extendedResult;
    }
}
