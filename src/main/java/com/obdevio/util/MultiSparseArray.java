package com.obdevio.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps an int key to a list of values. A value already in a key's list is not added again. Not synchronized: the
 * caller locks.
 */
public class MultiSparseArray<E> {

	private final SparseArray<List<E>> array = new SparseArray<List<E>>();

	public void put(int key, E value) {
		List<E> list = array.get(key);
		if (list == null) {
			list = new ArrayList<E>();
			array.put(key, list);
		}
		// contains uses equals and scans the list, so each put is linear in the size of that key's
		// list.
		if (!list.contains(value)) {
			list.add(value);
		}
	}

	/** The key's own list (not a copy), or null. */
	public List<E> get(int key) {
		return array.get(key);
	}

	/** The number of keys. */
	public int size() {
		return array.size();
	}

	/**
	 * index runs from 0 to size() - 1, in ascending key order.
	 */
	public int keyAt(int index) {
		return array.keyAt(index);
	}
}
