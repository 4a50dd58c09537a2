/*
 * Wraps a LinkedList and exposes only clearing it and reading its size.
 */
package app.image;

import java.util.LinkedList;

public class BoundedList<T> {

	private LinkedList<T> items;
	private int capacity = 50;
	
	public BoundedList() {
		items = new LinkedList<T>();
	}
	
	public void clear() {
		items.clear();
	}
	
	public int size() {
		return items.size();
	}
	
	
}
