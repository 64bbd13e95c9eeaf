/*
 * An ArrayList with varargs adding, in-place mapping of each element together with its index, and
 * removal of runs of elements.
 */
package x.type;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemList<E> extends ArrayList<E> implements Serializable {

	public ItemList() {
		super();
	}

	public ItemList(E... object) {
		super();
		add(object);
	}

	public void map(MapInterface<E> itemInterface) {
		final int count = size();
		for (int index = 0; index < count; index++) {
			set(index, itemInterface.apply(get(index), index));
		}
	}

	public boolean add(E... object) {
		for (E o : object) {
			add(o);
		}
		return true;
	}

	@Override
	public E get(int index) {
		return super.get(index);
	}

	public void removeFrom(int from) {
		// Passes size - from - 1 so the run reaches the end: with size 5 and from 2, indexes 2 to
		// 4 go.
		removeFrom(from, size() - (from + 1));
	}

	// Removes length + 1 items starting at from
	public void removeFrom(int from, int length) {
		for (int index = from; index <= length + from; index++) {
			// Removes at from each time, because every removal shifts the later items left.
			remove(from);
		}
	}

	public static interface MapInterface<E> {
		public E apply(E input, int index);
	}

}
