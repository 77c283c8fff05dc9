// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.parameter;

import java.util.logging.Logger;

/**
 * The options of a diarization run, read from a command line.
 */
public class Parameter {

	private static final Logger logger = Logger.getLogger(Parameter.class.getName());

	/** The show name, the last argument that is not an option. */
	public String show = "";

	public final InputFeature parameterInputFeature = new InputFeature();
	public final SegmentationSplit parameterSegmentationSplit = new SegmentationSplit();
	public final SegmentationFile parameterSegmentationInputFile2 = new SegmentationFile();
	public final SegmentationFile parameterSegmentationOutputFile = new SegmentationFile();
	public final ParameterBNDiarization parameterDiarization = new ParameterBNDiarization();

	/**
	 * Reads --sOutputMask=, --doCEClustering and the show name. Other options, such as
	 * --fInputMask= and --saveAllStep, are accepted and have no effect here: the caller hands the
	 * features in, and only the final segmentation is written.
	 */
	public void readParameters(String[] _args) {
		for (String _arg : _args) {
			if (_arg.startsWith("--sOutputMask=")) {
				parameterSegmentationOutputFile.mask = _arg.substring("--sOutputMask=".length());
			} else if (_arg.equals("--doCEClustering")) {
				parameterDiarization.ceClustering = true;
			} else if (!_arg.startsWith("--")) {
				show = _arg;
			}
		}
	}

	public void logCmdLine(String[] _args) {
		logger.info("diarization arguments: " + String.join(" ", _args));
	}

	public static class InputFeature {

		private String featuresDescription;

		public void setFeaturesDescription(String _description) {
			featuresDescription = _description;
		}

		public String getFeaturesDescriptorAsString() {
			return featuresDescription;
		}
	}

	/**
	 * The stand-in does not split long segments, so the maximum length is not used.
	 */
	public static class SegmentationSplit {

		public void setSegmentMaximumLength(int _length) {
		}
	}

	/**
	 * A segmentation file name; %s in the mask stands for the show.
	 */
	public static class SegmentationFile {

		private String mask = "";

		public String getMask() {
			return mask;
		}
	}
}
