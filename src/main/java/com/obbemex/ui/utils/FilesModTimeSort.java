/*
 * Sorts a file array in place by last-modified time, newest first, and returns the same array.
 */
package com.obbemex.ui.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FilesModTimeSort {

	// newest first
	public static File[] sortings(File[] files) {

		Arrays.sort(files, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {

				// Equal timestamps compare as 0; Arrays.sort on objects is stable, so such files
				// keep their input order.
				if (((File) o1).lastModified() > ((File) o2).lastModified()) {
					return -1;
				} else if (((File) o1).lastModified() < ((File) o2)
						.lastModified()) {
					return +1;
				} else {
					return 0;
				}

			}
		});

		return files;
	}

}
