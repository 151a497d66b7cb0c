/*
 * Holds no state; its constructor takes an int and keeps nothing.
 */
package general;

public class Counter {

	public Counter(int value) {
	}
}
