/*
 * Gives subclass readers reusable scratch arrays and static helpers for run-length counts. The
 * arrays are allocated once per instance and returned as the live objects by final getters, so a
 * subclass refills the same buffers on each attempt. decrementMin and incrementMax move one count
 * by one, isFinderPattern screens four runs by proportion and spread, and findBestPatternIndex
 * picks a pattern close enough to the counts.
 */
package app.barcode.rss;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class AbstractRssReader extends OneDReader {
    private final int[] oddCounts = new int[4];
    private final int[] counters = new int[8];
    private final float[] oddErrors = new float[4];
    private final float[] evenErrors = new float[4];
    /**
     * Both even arrays get half of the eight counters, which is 4 slots, the same as the odd
     * arrays.
     */
    private final int[] evenCounts = new int[this.counters.length / 2];
    private final int[] evenWidths = new int[this.counters.length / 2];

    protected AbstractRssReader() {
    }

    /**
     * Ties keep the earliest index because the comparison is strict. For example, errors {0.3,
     * -0.2, 0.1, -0.2} pick index 1, and that count drops by one. The errors array must be at
     * least as long as counts.
     */
    protected static void decrementMin(int[] counts, float[] errors) {
        float min = errors[0];
        int index = 0;
        for (int i = 1; i < counts.length; i++) {
            if (errors[i] < min) {
                min = errors[i];
                index = i;
            }
        }
        counts[index] = counts[index] - 1;
    }

    /**
     * This mirrors decrementMin: the first index with the largest error gains one, so errors {0.1,
     * 0.4, 0.4} raise counts[1].
     */
    protected static void incrementMax(int[] counts, float[] errors) {
        float max = errors[0];
        int index = 0;
        for (int i = 1; i < counts.length; i++) {
            if (errors[i] > max) {
                max = errors[i];
                index = i;
            }
        }
        counts[index] = counts[index] + 1;
    }

    /**
     * Only the first four elements feed the ratio, but the min and max scan covers the whole
     * array. For example, {5,4,1,1} gives 9/11 ≈ 0.818, which is in range, and max 5 is less than
     * 1×10, so the result is true.
     */
    protected static boolean isFinderPattern(int[] pattern) {
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        int firstTwoSum = pattern[0] + pattern[1];
        // share of the first two elements in the whole pattern width
        float ratio = (float) firstTwoSum / ((pattern[2] + firstTwoSum) + pattern[3]);
        // If the four runs sum to zero the ratio is NaN, every comparison is false, and the
        // negated test rejects it.
        if (!(ratio >= 0.7916667f && ratio <= 0.89285713f)) {
            return false;
        }
        for (int value : pattern) {
            if (value > max) {
                max = value;
            }
            if (value < min) {
                min = value;
            }
        }
        return max < min * 10;
    }

    /**
     * Returns the first pattern under the thresholds, not the one with the lowest variance, so the
     * order of the patterns decides ties.
     */
    protected static int findBestPatternIndex(int[] counts, int[][] patterns) throws NotFoundException {
        for (int i = 0; i < patterns.length; i++) {
            if (OneDReader.patternMatchVariance(counts, patterns[i], 0.45f) < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * These getters hand out the instance's own arrays, so writes by the caller are seen by every
     * later call on the same reader.
     */
    protected final int[] getCounters() {
        return this.counters;
    }

    protected final int[] getOddCounts() {
        return this.oddCounts;
    }

    protected final int[] getEvenWidths() {
        return this.evenWidths;
    }

    protected final float[] getEvenErrors() {
        return this.evenErrors;
    }

    protected final int[] getEvenCounts() {
        return this.evenCounts;
    }

    protected final float[] getOddErrors() {
        return this.oddErrors;
    }
}
