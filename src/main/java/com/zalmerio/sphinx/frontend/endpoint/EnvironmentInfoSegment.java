/*
 * Holds one environment label together with a start time and a duration, as a mutable value whose
 * three fields can be replaced together through setParameters.
 */
package com.zalmerio.sphinx.frontend.endpoint;

public class EnvironmentInfoSegment {

	private String environment;
	private int startTime;
	private int duration;
	
	/**
	 * Starts with an empty label and -1 for both times until the other constructor or
	 * setParameters supplies values.
	 */
	public EnvironmentInfoSegment() {
		environment = "";
		startTime = -1;
		duration = -1;
	}

	public EnvironmentInfoSegment(String _environment, int _startTime, int _duration) {
		environment = _environment;
		startTime = _startTime;
		duration = _duration;
	}

	public String getEnvironment() {
		return environment;
	}
	
	public int getStartTime() {
		return startTime;
	}
	
	public int getDuration() {
		return duration;
	}

	/**
	 * Overwrites all three fields at once, so one object can be reused for successive segments.
	 */
	public void setParameters(String _environment, int _startTime, int _duration) {
		environment = _environment;
		startTime = _startTime;
		duration = _duration;
	}
	
}
