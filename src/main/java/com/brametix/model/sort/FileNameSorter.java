package com.brametix.model.sort;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/**
 * Natural file-name order: letters compare without case and runs of digits by their value, so
 * "page2" comes before "Page10".
 */
public class FileNameSorter {

	/** Sorts the files in place by their names. */
	public static void sort(File[] files) {
		Arrays.sort(files, Comparator.comparing(File::getName, FileNameSorter::compare));
	}

	/** Sorts the archive entries in place by their names (paths inside the archive). */
	public static void sort(ZipArchiveEntry[] entries) {
		Arrays.sort(entries, Comparator.comparing(ZipArchiveEntry::getName, FileNameSorter::compare));
	}

	/**
	 * Negative when a sorts first. Digit runs compare by value and other characters one by one
	 * without case; a full tie falls back to String.compareTo.
	 */
	public static int compare(String a, String b) {
		int i = 0;
		int j = 0;
		while(i < a.length() && j < b.length()) {
			char ca = a.charAt(i);
			char cb = b.charAt(j);
			if(Character.isDigit(ca) && Character.isDigit(cb)) {
				int endA = digitEnd(a, i);
				int endB = digitEnd(b, j);
				// Leading zeros do not count; then the longer run is the bigger number.
				String numA = stripZeros(a.substring(i, endA));
				String numB = stripZeros(b.substring(j, endB));
				// Compared as text, so runs of any length need no parsing: "007" vs "10" becomes
				// "7" vs "10", which is shorter, so 7 comes first.
				int diff = numA.length() != numB.length() ? numA.length() - numB.length() : numA.compareTo(numB);
				if(diff != 0) return diff;
				i = endA;
				j = endB;
			} else {
				// Upper and then lower case folds letters whose two cases do not map back one to
				// one.
				int diff = Character.compare(Character.toLowerCase(Character.toUpperCase(ca)),
						Character.toLowerCase(Character.toUpperCase(cb)));
				if(diff != 0) return diff;
				i++;
				j++;
			}
		}
		// When one name runs out first, the one with less left sorts first, so "page" comes before
		// "page2".
		int diff = (a.length() - i) - (b.length() - j);
		// Names equal in this order (case, leading zeros) still get a fixed order.
		return diff != 0 ? diff : a.compareTo(b);
	}

	private static int digitEnd(String s, int start) {
		int end = start;
		while(end < s.length() && Character.isDigit(s.charAt(end))) end++;
		return end;
	}

	/**
	 * The last digit is always kept, so "000" gives "0", never an empty string.
	 */
	private static String stripZeros(String digits) {
		int k = 0;
		while(k < digits.length() - 1 && digits.charAt(k) == '0') k++;
		return digits.substring(k);
	}
}
