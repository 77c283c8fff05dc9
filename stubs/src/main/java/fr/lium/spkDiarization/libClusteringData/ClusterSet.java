// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.libClusteringData;

import java.util.Collection;
import java.util.TreeMap;

/**
 * Clusters by name, iterated in name order.
 */
public class ClusterSet {

	private final TreeMap<String, Cluster> clusters = new TreeMap<>();

	public int clusterGetSize() {
		return clusters.size();
	}

	public Collection<Cluster> clusterSetValue() {
		return clusters.values();
	}

	public void putCluster(String _name, Cluster _cluster) {
		clusters.put(_name, _cluster);
	}

	public Cluster getFirstCluster() {
		return clusters.firstEntry().getValue();
	}
}
