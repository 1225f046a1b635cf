package com.wm.util.sort;

/**
 * Sorts an array in place by the string form of its elements.
 */
public class QuickSort {

	/** Sorts the array and returns it. */
	public static Object[] sort(Object[] a) {
		sort(a, 0, a.length - 1);
		return a;
	}

	private static void sort(Object[] a, int lo, int hi) {
		if (lo >= hi)
			return;
		String p = String.valueOf(a[(lo + hi) >>> 1]);
		int i = lo, j = hi;
		while (i <= j) {
			while (String.valueOf(a[i]).compareTo(p) < 0) i++;
			while (String.valueOf(a[j]).compareTo(p) > 0) j--;
			if (i <= j) {
				Object t = a[i];
				a[i++] = a[j];
				a[j--] = t;
			}
		}
		sort(a, lo, j);
		sort(a, i, hi);
	}
}
