package general;

import runner.Vehicle;

public class CapacitorExitQueue extends CircularQueue {
	
	public CapacitorExitQueue(int queueCapacity) {
		super(queueCapacity);
	}

	/**
	 * Inserts by start time: the new item moves toward head while it is earlier than its
	 * neighbour. Equal start times keep arrival order. Example: queue 3, 5 plus 4 becomes 3, 4, 5.
	 */
	public final void enqueue(Vehicle v)
	{   
		if ((tail + 1) % capacity == head) {
			System.out.println("Error: MyCapacitorExitQueue : Queue is full");
			return;
		}
		items[tail] = v;
		int k = tail;
		tail = (tail + 1) % capacity;
		// move the new vehicle towards the head until the queue is ordered by start time
		int p;
		while (k != head) {
			p = (k - 1 + capacity) % capacity;
			Vehicle v1, v2;
			v1 = (Vehicle) items[k];
			v2 = (Vehicle) items[p];

			if (v1.getStartTime() >= v2.getStartTime()) {
				return;
			}
			items[k] = v2;
			items[p] = v1;

			k = p;
		}
	}
}
