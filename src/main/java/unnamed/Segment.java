/*
 * Mutable holder for an index range, its sample count and start time; no field is checked against
 * another.
 */
package unnamed;

public final class Segment {
    public int startIndex;
    public int endIndex;
    public int sampleCount;
    public long startTime;
}
