/*
 * Extends the front end's speech-start signal with speaker, gender, bandwidth and background-type
 * tags, stored as ints or as strings depending on which constructor is used. Constructors without
 * a time stamp take System.currentTimeMillis() and chain to the timed ones, which hand the time to
 * the parent signal. The getters and the array accessor read only the string forms.
 */
package com.zalmerio.sphinx.frontend.endpoint;

import edu.cmu.sphinx.frontend.endpoint.SpeechStartSignal;

public class ExtendedSpeechStartSignal extends SpeechStartSignal {

	private int speakerId;
	private int gender;
	private int bandwidth;
	private int backgroundType;

	private String speakerIdString;
	private String genderString;
	private String bandwidthString;
	private String backgroundTypeString;

	/**
	 * Chains through the int form with -1 for every tag, so the string tags stay null.
	 */
	public ExtendedSpeechStartSignal() {
		this(System.currentTimeMillis(), -1, -1, -1, -1);
	}

	public ExtendedSpeechStartSignal(int _speakerId, int _gender,
			int _bandwidth, int _backgroundType) {
		this(System.currentTimeMillis(), _speakerId, _gender, _bandwidth,
				_backgroundType);
	}

	public ExtendedSpeechStartSignal(long time, int _speakerId, int _gender,
			int _bandwidth, int _backgroundType) {
		super(time);
		speakerId = _speakerId;
		gender = _gender;
		bandwidth = _bandwidth;
		backgroundType = _backgroundType;
	}

	/**
	 * Strings are stored as given, so a null argument comes back as null from its getter and in
	 * the array.
	 */
	public ExtendedSpeechStartSignal(String _speakerId, String _gender,
			String _bandwidth, String _backgroundType) {
		this(System.currentTimeMillis(), _speakerId, _gender, _bandwidth,
				_backgroundType);
	}

	public ExtendedSpeechStartSignal(long time, String _speakerId,
			String _gender, String _bandwidth, String _backgroundType) {
		super(time);
		speakerIdString = _speakerId;
		genderString = _gender;
		bandwidthString = _bandwidth;
		backgroundTypeString = _backgroundType;
	}

	/**
	 * Returns the speaker, gender, bandwidth and background type, in that order.
	 */
	public String[] getAllDiarizationParameters() {
		// A new array is built on each call, so changing it leaves this signal's fields untouched.
		return new String[] { speakerIdString, genderString, bandwidthString,
				backgroundTypeString };
	}

	public String getSpeakerID() {
		return speakerIdString;
	}

	public String getGender() {
		return genderString;
	}

	public String getBandwidth() {
		return bandwidthString;
	}

	public String getBackGroundType() {
		return backgroundTypeString;
	}

	@Override
	public String toString() {
		return "ExtendedSpeechStartSignal";
	}

}
