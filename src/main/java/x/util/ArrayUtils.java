package x.util;

public class ArrayUtils {

	/**
	 * The index of the first element equal to item, or -1 when none is.
	 */
	public static int indexOf(Object item, Object[] array) {
		for (int index = 0; index < array.length; index++) {
			if (item == null ? array[index] == null : item.equals(array[index])) {
				return index;
			}
		}
		return -1;
	}
}
