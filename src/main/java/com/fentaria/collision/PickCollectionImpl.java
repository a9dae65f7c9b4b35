/*
 * Keeps pick results in insertion order in a linked list: append, insert at an index, remove by
 * equality, fetch by index and clear. get casts each element back to PickResult.
 */
package com.fentaria.collision;

import java.util.LinkedList;

/**
 * List-backed collection of pick results.
 */
public final class PickCollectionImpl implements PickResult.PickResultCollection {
	/**
	 * The list is untyped, but both add methods accept only PickResult, which keeps the cast in
	 * get valid.
	 */
	private LinkedList pickResults = new LinkedList();
	
	@Override
	public void addPickResult(PickResult pd) {
		pickResults.add(pd);
	}
	
	/*
	 * Add at a particular index
	 * @param index
	 * @param pd
	 */
	@Override
	public void addPickResult(int index, PickResult pd) {
		pickResults.add(index, pd);
	}
	
	@Override
	public void removePickResult(PickResult pd) {
		pickResults.remove(pd);
	}
	
	@Override
	public int size() {
		return pickResults.size();
	}
	
	@Override
	public PickResult get(int i) {
		return (PickResult)pickResults.get(i);
	}
	
	@Override
	public void clear() {
		pickResults.clear();
	}
}
