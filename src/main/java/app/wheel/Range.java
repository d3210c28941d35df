package app.wheel;

/**
 * A mutable span of indices given by a first index and a count; the no-argument form is empty.
 */
public final class Range {
	public int start, length;

	public Range() {
		this(0,0);
	}
	public Range(int start, int length) {
		this.start = start;
		this.length = length;
	}
}
