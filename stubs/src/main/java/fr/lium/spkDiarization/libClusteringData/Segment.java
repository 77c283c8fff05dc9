// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.libClusteringData;

/**
 * A span of a show, in feature frames. Segments are ordered by their start.
 */
public class Segment implements Comparable<Segment> {

	private final String show;
	private final int start;
	private int length;
	private String bandwidth;

	public Segment(String _show, int _start, int _length) {
		show = _show;
		start = _start;
		length = _length;
	}

	public String getShow() {
		return show;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int _length) {
		length = _length;
	}

	public String getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(String _bandwidth) {
		bandwidth = _bandwidth;
	}

	@Override
	public int compareTo(Segment _other) {
		return Integer.compare(start, _other.start);
	}
}
