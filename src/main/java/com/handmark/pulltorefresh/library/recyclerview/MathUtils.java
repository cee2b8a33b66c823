/*
 * Static helpers returning the smallest and largest value of an int array; an empty array yields
 * Integer.MAX_VALUE from findMin and Integer.MIN_VALUE from findMax.
 */
package com.handmark.pulltorefresh.library.recyclerview;

final class MathUtils {
    private MathUtils() {
    }

    static int findMin(int[] values) {
        int min = Integer.MAX_VALUE;
        for (int value : values) {
            min = Math.min(min, value);
        }
        return min;
    }

    static int findMax(int[] values) {
        int max = Integer.MIN_VALUE;
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }
}
