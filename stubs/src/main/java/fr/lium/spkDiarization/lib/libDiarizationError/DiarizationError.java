// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.lib.libDiarizationError;

import fr.lium.spkDiarization.libClusteringData.Cluster;
import fr.lium.spkDiarization.libClusteringData.ClusterSet;
import fr.lium.spkDiarization.libClusteringData.Segment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Compares a hypothesis segmentation with a reference one.
 */
public class DiarizationError {

	private static final Logger logger = Logger.getLogger(DiarizationError.class.getName());

	/**
	 * Matches each reference speaker with at most one hypothesis speaker, the pairs that share the
	 * most frames first, and logs the frames on which the matched speakers agree.
	 */
	public void scoreOfMatchedSpeakers(ClusterSet _reference, ClusterSet _hypothesis) {
		final Map<Integer, String> _referenceFrames = speakerOfEachFrame(_reference);
		final Map<Integer, String> _hypothesisFrames = speakerOfEachFrame(_hypothesis);
		final Map<List<String>, Integer> _shared = new HashMap<>();
		_referenceFrames.forEach((_frame, _speaker) -> {
			if (_hypothesisFrames.containsKey(_frame)) _shared.merge(List.of(_speaker, _hypothesisFrames.get(_frame)), 1, Integer::sum);
		});
		final List<Map.Entry<List<String>, Integer>> _pairs = new ArrayList<>(_shared.entrySet());
		_pairs.sort(Map.Entry.<List<String>, Integer>comparingByValue().reversed());
		final Set<String> _referenceMatched = new HashSet<>(), _hypothesisMatched = new HashSet<>();
		int _agreed = 0;
		for (Map.Entry<List<String>, Integer> _pair : _pairs) {
			if (!_referenceMatched.contains(_pair.getKey().get(0)) && !_hypothesisMatched.contains(_pair.getKey().get(1))) {
				_referenceMatched.add(_pair.getKey().get(0));
				_hypothesisMatched.add(_pair.getKey().get(1));
				_agreed += _pair.getValue();
			}
		}
		logger.info("matched speakers agree on " + _agreed + " of " + _referenceFrames.size() + " reference frames");
	}

	private static Map<Integer, String> speakerOfEachFrame(ClusterSet _clusterSet) {
		final Map<Integer, String> _frames = new HashMap<>();
		for (Cluster _cluster : _clusterSet.clusterSetValue()) {
			for (Segment _segment : _cluster) {
				for (int t = _segment.getStart(); t < _segment.getStart() + _segment.getLength(); t++) _frames.put(t, _cluster.getName());
			}
		}
		return _frames;
	}
}
