package com.brametix.core.media.util;

import com.brametix.entity.ImageFileEntity;
import com.brametix.model.sort.FileNameSorter;
import com.brametix.model.sort.type.SortType;

import java.util.Comparator;
import java.util.List;

/**
 * Orders media lists in place.
 */
public class AMSortUtils {

	/**
	 * FileName: natural file-name order. FileSize: largest first, equal sizes by file name.
	 */
	public static void mediaFileSort(SortType sortType, List<ImageFileEntity> list) {
		Comparator<ImageFileEntity> byName = (a, b) -> FileNameSorter.compare(a.getFileFullName(), b.getFileFullName());
		if(sortType == SortType.FileSize) {
			// reversed() applies only to the size comparator, so names stay ascending: sizes a=5,
			// b=9, c=9 give b, c, a.
			list.sort(Comparator.comparingLong(ImageFileEntity::getFileSize).reversed().thenComparing(byName));
		} else {
			// Every sort type other than FileSize falls back to name order.
			list.sort(byName);
		}
	}
}
