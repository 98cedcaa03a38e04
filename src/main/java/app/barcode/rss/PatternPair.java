/*
 * Pairs a value with its start/end array and two points at (start, row) and (end, row). Equality
 * and hash use only value, so pairs at different positions but with equal values are equal and
 * collapse into one in a set.
 */
package app.barcode.rss;

import com.google.zxing.ResultPoint;

public final class PatternPair {
    private final int value;

    private final int[] startEnd;

    private final ResultPoint[] points;

    public PatternPair(int value, int[] startEnd, int start, int end, int row) {
        this.value = value;
        this.startEnd = startEnd;
        this.points = new ResultPoint[]{new ResultPoint(start, row), new ResultPoint(end, row)};
    }

    public ResultPoint[] getPoints() {
        return this.points;
    }

    public int[] getStartEnd() {
        return this.startEnd;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof PatternPair) && this.value == ((PatternPair) obj).value;
    }

    @Override
    public int hashCode() {
        return this.value;
    }
}
