package general;

/**
 * head indexes the oldest element and tail the next free slot. Capacity 8, head 6 and tail 2 hold
 * 4 elements.
 */
public class CircularQueue {

	// A CircularQueue.java class that uses Object[] arrays

	// values are stored in the items array.
	// the queue is circular in that, once the tail of the queue reaches the end
	// of the items array, it wraps around to the first element of the array.
	// modular arithmetic is used to handle wrapping.
	// The queue is empty if the head and tail reference the same element.

	Object[] items;
	int capacity;
	int head;
	int tail;

	/**
	 * Creates a queue of a given capacity.
	 */
	public CircularQueue(int maxSize) {
		capacity = maxSize;
		items = new Object[capacity];
		head = 0;
		tail = 0;
	}

	/**
	 * Puts a new element at the tail of the queue
	 */
	public final void enqueue(Object dataIn) {
		// A full queue keeps one slot free, so that head == tail still means empty.
		if ((tail + 1) % capacity == head) {
			System.out.println("Error: Queue is full");
			return;
		}
		items[tail] = dataIn;
		tail = (tail + 1) % capacity; // increment tail circularly
	}

	/**
	 * Removes and returns the element at the head of the queue
	 */
	public final Object dequeue() {
		Object temp = items[head];
		items[head] = null; // make garbage collectible
		head = (head + 1) % capacity; // increment head circularly
		return temp;
	}

	/**
	 * Looks at but does not remove the element at the head of the queue
	 */
	public final Object peek() {
		return items[head];
	}

	/** returns true if list is empty */
	public final boolean isEmpty() {
		if (head == tail)
			return true;
		else
			return false;
	}

	/** returns the number of elements in the list */
	public final int size() {
		// Adding capacity keeps the operand non-negative, since Java's % takes the sign of the
		// dividend.
		return (tail - head + capacity) % capacity;
	}

	/** returns list element at an index 0 = head */
	public final Object get(int index) {
		// Index 0 is the head, and positions wrap modulo capacity.
		int indexmod = (index + head) % capacity;
		return items[indexmod];

	}

}
