package general;

/**
 * Stores nothing; the constructor argument is ignored.
 */
public class b {

	public b(int value) {
	}
}
