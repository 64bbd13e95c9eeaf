package x.lib;

public class Random extends java.util.Random {

	/**
	 * Both ends included: nextInt(65, 90) gives a code from 'A' to 'Z'.
	 */
	public int nextInt(int min, int max) {
		return min + nextInt(max - min + 1);
	}
}
