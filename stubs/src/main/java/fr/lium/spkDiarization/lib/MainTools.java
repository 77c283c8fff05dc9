// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.lib;

import fr.lium.spkDiarization.libClusteringData.Cluster;
import fr.lium.spkDiarization.libClusteringData.ClusterSet;
import fr.lium.spkDiarization.libClusteringData.Segment;
import fr.lium.spkDiarization.parameter.Parameter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes segmentation files: one line per segment with the show, the start and the
 * length in frames, the gender, the bandwidth and the speaker.
 */
public class MainTools {

	public static void writeClusterSet(Parameter _parameter, ClusterSet _clusterSet, boolean _append) throws IOException {
		try (Writer _writer = new FileWriter(_parameter.parameterSegmentationOutputFile.getMask().replace("%s", _parameter.show), _append)) {
			for (Cluster _cluster : _clusterSet.clusterSetValue()) {
				for (Segment _segment : _cluster) {
					_writer.write(_segment.getShow() + " " + _segment.getStart() + " " + _segment.getLength() + " "
							+ _cluster.getGender() + " " + _segment.getBandwidth() + " " + _cluster.getName() + "\n");
				}
			}
		}
	}

	public static ClusterSet readTheSecondClusterSet(Parameter _parameter) throws IOException {
		final Map<String, Cluster> _clusters = new TreeMap<>();
		for (String _line : Files.readAllLines(Paths.get(_parameter.parameterSegmentationInputFile2.getMask().replace("%s", _parameter.show)))) {
			final String[] _fields = _line.trim().split("\\s+");
			if (_fields.length < 6) continue;
			final Cluster _cluster = _clusters.computeIfAbsent(_fields[5], Cluster::new);
			_cluster.setGender(_fields[3]);
			final Segment _segment = new Segment(_fields[0], Integer.parseInt(_fields[1]), Integer.parseInt(_fields[2]));
			_segment.setBandwidth(_fields[4]);
			_cluster.addSegment(_segment);
		}
		final ClusterSet _clusterSet = new ClusterSet();
		_clusters.forEach(_clusterSet::putCluster);
		return _clusterSet;
	}
}
