// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.libFeature;

/**
 * The features of the show being diarized. The caller fills currentFeatureList itself.
 */
public class FeatureSet {

	public FeatureList currentFeatureList = new FeatureList();

	public int getNumberOfFeatures() {
		return currentFeatureList.size();
	}

	/**
	 * The stand-in holds the features of one show at a time, so the name is not kept.
	 */
	public void setCurrentShow(String _show) {
	}
}
