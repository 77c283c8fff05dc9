// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
// It has no acoustic, gender or bandwidth models: segments are cut at low energy and at jumps of
// the mean cepstra, clusters are merged on the distance of their mean cepstra, and every speaker
// is labelled "U" (unknown) for gender and bandwidth. Steps with nothing to do hand their input
// on, and the steps work in place on the set that they are given.
package fr.lium.spkDiarization.system;

import fr.lium.spkDiarization.lib.DiarizationException;
import fr.lium.spkDiarization.libClusteringData.Cluster;
import fr.lium.spkDiarization.libClusteringData.ClusterSet;
import fr.lium.spkDiarization.libClusteringData.Segment;
import fr.lium.spkDiarization.libFeature.FeatureList;
import fr.lium.spkDiarization.libFeature.FeatureSet;
import fr.lium.spkDiarization.parameter.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Diarization {

	/** Frames (10 ms each) of low energy that end a segment. */
	private static final int MINIMUM_SILENCE = 30;

	/** Shorter bursts of energy are taken for noise. */
	private static final int MINIMUM_SPEECH = 10;

	/** Frames on each side of a point that are compared to find a speaker change. */
	private static final int CHANGE_WINDOW = 100;

	/**
	 * One cluster with one segment from frame 0; the caller sets its length.
	 */
	public ClusterSet initialize(Parameter _parameter) {
		final ClusterSet _clusterSet = new ClusterSet();
		final Cluster _cluster = new Cluster("init");
		_cluster.addSegment(new Segment(_parameter.show, 0, 0));
		_clusterSet.putCluster(_cluster.getName(), _cluster);
		return _clusterSet;
	}

	/**
	 * An empty feature set: the caller fills it with the frames of the show.
	 */
	public static FeatureSet loadFeature(Parameter _parameter, ClusterSet _clusterSet, String _featuresDescription) {
		return new FeatureSet();
	}

	public ClusterSet sanityCheck(ClusterSet _clusterSet, FeatureSet _featureSet, Parameter _parameter) throws DiarizationException {
		for (Cluster _cluster : _clusterSet.clusterSetValue()) {
			for (Segment _segment : _cluster) {
				if (_segment.getLength() <= 0 || _segment.getStart() + _segment.getLength() > _featureSet.getNumberOfFeatures()) {
					throw new DiarizationException("segment at " + _segment.getStart() + " of length " + _segment.getLength()
							+ " is empty or outside the " + _featureSet.getNumberOfFeatures() + " features");
				}
			}
		}
		return _clusterSet;
	}

	/**
	 * Cuts each segment into speech segments at silences (the first cepstral coefficient below
	 * the middle of its range) and at speaker changes, each in a cluster of its own.
	 */
	public ClusterSet segmentation(String _method, String _kind, ClusterSet _clusterSet, FeatureSet _featureSet, Parameter _parameter) {
		final FeatureList _features = _featureSet.currentFeatureList;
		final double[] _energies = new double[_features.size()];
		for (int t = 0; t < _energies.length; t++) _energies[t] = _features.get(t)[0];
		Arrays.sort(_energies);
		final double _speechLevel = (_energies[_energies.length / 10] + _energies[_energies.length * 9 / 10]) / 2;

		final List<Segment> _speech = new ArrayList<>();
		for (Cluster _cluster : _clusterSet.clusterSetValue()) {
			for (Segment _segment : _cluster) {
				int _runStart = -1, _lastSpeech = -1;
				for (int t = _segment.getStart(); t <= _segment.getStart() + _segment.getLength(); t++) {
					final boolean _isEnd = t == _segment.getStart() + _segment.getLength();
					if (_runStart >= 0 && (_isEnd || t - _lastSpeech > MINIMUM_SILENCE)) {
						if (_lastSpeech + 1 - _runStart >= MINIMUM_SPEECH) _speech.add(new Segment(_segment.getShow(), _runStart, _lastSpeech + 1 - _runStart));
						_runStart = -1;
					}
					if (!_isEnd && _features.get(t)[0] > _speechLevel) {
						if (_runStart < 0) _runStart = t;
						_lastSpeech = t;
					}
				}
			}
		}

		final double[] _deviation = moments(_features, _speech)[1];
		final double _threshold = _parameter.parameterDiarization.getThreshold("s");
		final ClusterSet _result = new ClusterSet();
		for (Segment _segment : _speech) {
			for (Segment _turn : cutAtChanges(_features, _segment, _deviation, _threshold)) {
				final Cluster _cluster = new Cluster("S" + _result.clusterGetSize());
				_cluster.addSegment(_turn);
				_result.putCluster(_cluster.getName(), _cluster);
			}
		}
		return _result;
	}

	/**
	 * Cuts a segment at the point where the mean cepstra of the windows before and after it are
	 * furthest apart, if that is more than the threshold, and goes on in both halves.
	 */
	private static List<Segment> cutAtChanges(FeatureList _features, Segment _segment, double[] _deviation, double _threshold) {
		final int _start = _segment.getStart(), _end = _start + _segment.getLength();
		double _largest = _threshold;
		int _cut = -1;
		for (int t = _start + CHANGE_WINDOW; t + CHANGE_WINDOW <= _end; t++) {
			final double _distance = distance(
					moments(_features, List.of(new Segment(_segment.getShow(), t - CHANGE_WINDOW, CHANGE_WINDOW)))[0],
					moments(_features, List.of(new Segment(_segment.getShow(), t, CHANGE_WINDOW)))[0], _deviation);
			if (_distance > _largest) {
				_largest = _distance;
				_cut = t;
			}
		}
		final List<Segment> _turns = new ArrayList<>();
		if (_cut < 0) {
			_turns.add(_segment);
		} else {
			_turns.addAll(cutAtChanges(_features, new Segment(_segment.getShow(), _start, _cut - _start), _deviation, _threshold));
			_turns.addAll(cutAtChanges(_features, new Segment(_segment.getShow(), _cut, _end - _cut), _deviation, _threshold));
		}
		return _turns;
	}

	public ClusterSet clusteringLinear(double _threshold, ClusterSet _clusterSet, FeatureSet _featureSet, Parameter _parameter) {
		return merge(_threshold, _clusterSet, _featureSet, true);
	}

	public ClusterSet clustering(double _threshold, ClusterSet _clusterSet, FeatureSet _featureSet, Parameter _parameter) {
		return merge(_threshold, _clusterSet, _featureSet, false);
	}

	public ClusterSet decode(int _components, double _threshold, ClusterSet _clusterSet, FeatureSet _featureSet, Parameter _parameter) {
		return _clusterSet;
	}

	/**
	 * Puts every speech segment in one "speech" environment cluster, the only environment the
	 * stand-in knows, and hands the speakers on.
	 */
	public ClusterSet speech(String _thresholds, ClusterSet _initialClusterSet, ClusterSet _segmentation, ClusterSet _clusterSet,
			ClusterSet _environments, FeatureSet _featureSet, Parameter _parameter) {
		final Cluster _speech = new Cluster("speech");
		for (Cluster _cluster : _clusterSet.clusterSetValue()) {
			for (Segment _segment : _cluster) _speech.addSegment(_segment);
		}
		if (_speech.segmentsSize() > 0) _environments.putCluster(_speech.getName(), _speech);
		return _clusterSet;
	}

	public ClusterSet gender(ClusterSet _initialClusterSet, ClusterSet _clusterSet, FeatureSet _featureSet, Parameter _parameter) {
		for (Cluster _cluster : _clusterSet.clusterSetValue()) {
			_cluster.setGender("U");
			_cluster.setBandwidth("U");
			for (Segment _segment : _cluster) _segment.setBandwidth("U");
		}
		return _clusterSet;
	}

	public ClusterSet speakerClustering(double _threshold, String _method, ClusterSet _segmentation, ClusterSet _clusterSet,
			FeatureSet _featureSet, Parameter _parameter) {
		return merge(_threshold, _clusterSet, _featureSet, false);
	}

	/**
	 * Merges the two closest clusters, both neighbours in time if asked, while their distance is
	 * below the threshold. The earlier cluster keeps its name.
	 */
	private static ClusterSet merge(double _threshold, ClusterSet _clusterSet, FeatureSet _featureSet, boolean _neighboursOnly) {
		final FeatureList _features = _featureSet.currentFeatureList;
		final List<Segment> _all = new ArrayList<>();
		for (Cluster _cluster : _clusterSet.clusterSetValue()) _cluster.forEach(_all::add);
		final double[] _deviation = moments(_features, _all)[1];
		while (true) {
			final List<Cluster> _clusters = new ArrayList<>(_clusterSet.clusterSetValue());
			_clusters.sort(Comparator.comparing(Cluster::firstSegment));
			double _smallest = _threshold;
			Cluster _kept = null, _merged = null;
			for (int i = 0; i < _clusters.size(); i++) {
				for (int j = i + 1; j < (_neighboursOnly ? Math.min(i + 2, _clusters.size()) : _clusters.size()); j++) {
					final double _distance = distance(moments(_features, _clusters.get(i))[0], moments(_features, _clusters.get(j))[0], _deviation);
					if (_distance < _smallest) {
						_smallest = _distance;
						_kept = _clusters.get(i);
						_merged = _clusters.get(j);
					}
				}
			}
			if (_kept == null) return _clusterSet;
			_merged.forEach(_kept::addSegment);
			_clusterSet.clusterSetValue().remove(_merged);
		}
	}

	/**
	 * The mean and the standard deviation of each coefficient over the frames of the segments.
	 */
	private static double[][] moments(FeatureList _features, Iterable<Segment> _segments) {
		final int _dimension = _features.get(0).length;
		final double[][] _moments = new double[2][_dimension];
		int _count = 0;
		for (Segment _segment : _segments) {
			for (int t = _segment.getStart(); t < _segment.getStart() + _segment.getLength(); t++, _count++) {
				for (int d = 0; d < _dimension; d++) {
					_moments[0][d] += _features.get(t)[d];
					_moments[1][d] += _features.get(t)[d] * _features.get(t)[d];
				}
			}
		}
		for (int d = 0; d < _dimension; d++) {
			_moments[0][d] /= _count;
			_moments[1][d] = Math.sqrt(Math.max(_moments[1][d] / _count - _moments[0][d] * _moments[0][d], 1e-6));
		}
		return _moments;
	}

	/**
	 * The root mean square difference of two mean vectors, leaving out the energy (the first
	 * coefficient), in standard deviations of each coefficient.
	 */
	private static double distance(double[] _mean1, double[] _mean2, double[] _deviation) {
		double _sum = 0;
		for (int d = 1; d < _mean1.length; d++) _sum += Math.pow((_mean1[d] - _mean2[d]) / _deviation[d], 2);
		return Math.sqrt(_sum / (_mean1.length - 1));
	}
}
