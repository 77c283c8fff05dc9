// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.libClusteringData;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * The segments of one speaker (or environment), iterated in start order.
 */
public class Cluster implements Iterable<Segment> {

	private final String name;
	private String gender;
	private String bandwidth;
	private final TreeSet<Segment> segments = new TreeSet<>();

	public Cluster(String _name) {
		name = _name;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String _gender) {
		gender = _gender;
	}

	public String getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(String _bandwidth) {
		bandwidth = _bandwidth;
	}

	public void addSegment(Segment _segment) {
		segments.add(_segment);
	}

	public int segmentsSize() {
		return segments.size();
	}

	public Segment firstSegment() {
		return segments.first();
	}

	@Override
	public Iterator<Segment> iterator() {
		return segments.iterator();
	}
}
