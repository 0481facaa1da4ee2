/*
 * Worker thread, started by its constructor, that runs runTask after execute() signals it,
 * delaying the run when calls come closer together than the threshold. Calls at t=0 and t=50 with
 * threshold 100 set nextTime to 150, so runTask waits until then. runTask runs holding the
 * monitor, so execute blocks during it.
 */
package fr.elsavio.algoid.thread;

import java.util.Date;

public abstract class TemporizedTask extends Thread {
	
	private long threshold;
	private long lastTime, nextTime;
	private boolean pending;
	
	public TemporizedTask (long threshold) {
		this.threshold = threshold;
		super.start();
	}
	
	public synchronized void execute() {
		long time = (new Date()).getTime();
		
		if (time - lastTime < threshold) {
			nextTime = threshold + time;
		}
		
		pending = true;
		notify();
		lastTime = time;
	}
	
	@Override
	public synchronized void run() {
		try {
			while (!isInterrupted()) {
				while (!pending) {
					wait();
				}
				
				long time;
				do {
					time = (new Date()).getTime();
					if (time < nextTime) {
						wait(nextTime - time);
					}
				} while (time < nextTime);
				
				pending = false;
				runTask();
			}
		} catch (InterruptedException e) {
		}
	}
	
	public abstract void runTask();
}
