/*
 * Runnable that blocks on the shared ApplicationContext monitor until another thread calls notify,
 * then runs its task, then wakes one waiter in turn. An interrupt during the wait becomes
 * InterpreterThread.RuntimeInterruptedException, which the interpreter loop catches, and the task
 * is not run.
 */
package fr.elsavio.algoid.plugin;

import android.util.Log;

import fr.elsavio.algoid.language.ALAndroid;
import fr.elsavio.algoid.thread.InterpreterThread;

public class SynchronousTask implements Runnable {
	
	private ApplicationContext context;
	private Runnable task;
	
	public SynchronousTask (ApplicationContext context, Runnable task) {
		this.task = task;
		this.context = context;
	}
	
	public void run() {
		synchronized (context) {
			try {
				context.wait();
			} catch (InterruptedException e) {
				Log.w(ALAndroid.class.getName(), "Synchronous task interrupted !");
				throw new InterpreterThread.RuntimeInterruptedException();
			}			
		}
		
		task.run();
		
		synchronized (context) {
			context.notify();
		}	
	}
}
