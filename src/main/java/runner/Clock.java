package runner;

import general.Simulator;

import javax.swing.SwingUtilities;

/**
 * Main thread that advances the simulation in real time (times speedFactor) and repaints the view.
 * A stopped Clock ends its thread; S starts a new one.
 */
final class Clock extends Thread
{
	static final int MAX_RATE = 25;
	/** Nominal repaints per second. */
	static int screenRate = MAX_RATE;
	/** Simulated seconds per real second. */
	static int speedFactor = 1;
	/** Seconds between repaints (0 = as fast as MAX_RATE). */
	static double drawDelay = 0.0;
	volatile boolean running;
	/** Ring of the last ten paint time stamps (ns); index is the oldest. */
	long[] times = new long[10];
	int index;
	/** Cycles owed to the simulation, including the fraction for smooth drawing. */
	private double due;

	final void setSpeed(int factor)
	{
		speedFactor = factor;
	}

	static void setDrawDelay(double seconds)
	{
		drawDelay = seconds;
		screenRate = seconds > 0 ? (int) Math.round(1.0 / seconds) : MAX_RATE;
	}

	final void frameDrawn()
	{
		times[index] = System.nanoTime();
		index = (index + 1) % times.length;
	}

	public void run()
	{
		running = true;
		final RunnerComponent component = Simulator.runtime;
		long last = System.nanoTime(), nextDraw = last;
		due = 0;
		while (running)
		{
			long now = System.nanoTime();
			due += (now - last) * 1e-9 * speedFactor / Simulator.timeStep;
			last = now;
			if (due >= 1)
			{
				// ticks run on the Swing thread, at most 50 ms of them per batch; the rest is dropped
				final long end = now + 50000000L;
				try
				{
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							while (due >= 1 && running)
							{
								component.tick();
								due -= 1;
								if (System.nanoTime() > end)
								{
									due = 0;
									break;
								}
							}
						}
					});
				}
				catch (Exception e)
				{
					running = false;
				}
			}
			component.timeOffset = RunnerComponent.currentCycle + due;
			if (now >= nextDraw)
			{
				component.repaint();
				nextDraw = now + Math.max((long) (drawDelay * 1e9), 1000000000L / MAX_RATE);
			}
			try
			{
				Thread.sleep(2);
			}
			catch (InterruptedException e)
			{
				running = false;
			}
		}
	}
}
