package com.zalmerio.sphinx.result;

import edu.cmu.sphinx.decoder.search.ActiveList;
import edu.cmu.sphinx.decoder.search.AlternateHypothesisManager;
import edu.cmu.sphinx.decoder.search.Token;
import edu.cmu.sphinx.result.Result;
import edu.cmu.sphinx.util.LogMath;

import java.util.List;

/**
 * A Sphinx Result that also carries four diarization labels as strings, attached after decoding by
 * setDiarizationParameters and read back through the getters below.
 */
public class ExtendedResult extends Result {

    private int speakerId;
    private int gender;
    private int bandwidth;
    private int backgroundType;
    private String speakerIdString;
    private String genderString;
    private String bandwidthString;
    private String backgroundTypeString;

    /**
     * Constructs a Result
     *
     * @param manager       the AlternateHypothesisManager
     * @param activeList    the list of active tokens
     * @param resultList    the list of result tokens
     * @param frameNumber   the last frame number decoded, kept as the result's collect time
     * @param last          if true, then this result ends the given utterance.
     * @param logMath       the logmath
     */
    public ExtendedResult(AlternateHypothesisManager manager, ActiveList
            activeList, List<Token> resultList, int frameNumber, boolean
            last, LogMath logMath) {
        // Passes the alternate hypothesis manager to Result; the constructor below omits it.
        super(manager, activeList, resultList, frameNumber, last, false, false);
    }

    /**
     * Constructs a Result.
     *
     * @param activeList  the list of active tokens
     * @param resultList  the list of result tokens
     * @param frameNumber the last frame number decoded, kept as the result's collect time
     * @param last        if true, then this result ends the given utterance.
     * @param logMath     the LogMath
     */
    public ExtendedResult(ActiveList activeList, List<Token> resultList,
                 int frameNumber, boolean last, LogMath logMath) {
        super(activeList, resultList, frameNumber, last, false, false);
    }

    /**
     * Replaces all four labels at once, storing the strings as given without checks; null is
     * accepted and clears that label.
     */
    public void setDiarizationParameters(String _speakerId, String _gender,String _bandwidth,String _backgroundType) {
        this.speakerIdString = _speakerId;
        this.genderString = _gender;
        this.bandwidthString = _bandwidth;
        this.backgroundTypeString = _backgroundType;
    }

    // Returns the four labels in the order setDiarizationParameters takes them.
    public  String[] getAllDiarizationParameters() {
        return new String[] {this.speakerIdString, this.genderString, this.bandwidthString, this.backgroundTypeString};
    }

    /**
     * Each getter returns null until setDiarizationParameters has been called, because neither
     * constructor sets these strings.
     */
    public String getSpeakerID() {return this.speakerIdString;}
    public String getGender() {return  this.genderString;}
    public String getBandwidth() {return this.bandwidthString;}
    public String getBackGroundType() {return  this.backgroundTypeString;}
}
