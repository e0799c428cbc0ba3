/*
 * Orders AdInfo objects by ascending priority, so a sort with it puts the lowest priority value
 * first.
 */
package com.elrivo.adwoad;

import java.util.Comparator;

final class AdPriorityComparator implements Comparator {
	
	@Override
	public final int compare(Object lhs, Object rhs) {
		// Either argument that is not an AdInfo makes this cast throw ClassCastException.
		AdInfo li = (AdInfo)lhs;
		AdInfo ri = (AdInfo)rhs;
		
		if (li.priority > ri.priority) {
			return 1;
		} else {
			if (li.priority == ri.priority) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	@Override
	public final boolean equals(Object object) {
		return true;
	}

}
