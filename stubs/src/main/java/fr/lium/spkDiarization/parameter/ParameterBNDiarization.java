// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.parameter;

import java.util.Map;

/**
 * The diarization options: the system, the CE clustering switch and the threshold of each step.
 */
public class ParameterBNDiarization {

	public static final String[] SystemString = { "standard", "split" };

	/**
	 * Each threshold is a distance between mean cepstral vectors, in global standard deviations
	 * of each coefficient: "s" for speaker changes in segmentation, "l" for linear clustering,
	 * "h" for hierarchical clustering, "d" for decoding and "c" for speaker clustering.
	 */
	private static final Map<String, Double> thresholds =
			Map.of("s", 0.8, "l", 0.3, "h", 0.35, "d", 0.0, "c", 0.4);

	boolean ceClustering;

	public String getSystem() {
		return SystemString[0];
	}

	/**
	 * The stand-in always starts from one segment over the whole show.
	 */
	public boolean isLoadInputSegmentation() {
		return false;
	}

	public boolean isCEClustering() {
		return ceClustering;
	}

	public double getThreshold(String _step) {
		return thresholds.get(_step);
	}
}
