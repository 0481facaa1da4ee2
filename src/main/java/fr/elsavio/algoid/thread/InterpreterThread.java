/*
 * Single background thread that runs interpreter work from a queue. The post methods add Runnables
 * under the object's monitor and notify it. The run loop waits while the queue is empty, then
 * drains it. Any failure clears the queue and is reported through a Handler to the thread that
 * built this object, which also receives the per-run UI cleanup. The debug and step flags choose
 * which RuntimeVisitor, plain, debug or step-by-step, executes posted sources.
 */
package fr.elsavio.algoid.thread;

import android.os.Handler;
import android.util.Log;

import fr.elsavio.al.AL;
import fr.elsavio.al.exception.ALRuntimeException;
import fr.elsavio.al.syntax.Syntax;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.al.visitor.RuntimeVisitor;
import fr.elsavio.algoid.MainActivity;
import fr.elsavio.algoid.language.ALAndroid;
import fr.elsavio.algoid.language.DebugExecution;
import fr.elsavio.algoid.language.StepByStepExecution;
import fr.elsavio.algoid.plugin.ApplicationContext;
import fr.elsavio.algoid.plugin.PluginLoader;
import fr.elsavio.algoid.tools.UserInterfaceTools;
import fr.elsavio.jasi.ast.AST;
import fr.elsavio.jasi.exception.JASIException;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class InterpreterThread extends Thread {
	
	/**
	 * Passed to every StepByStepExecution built by buildExec.
	 */
	public static long STEP_TIMEOUT = 150;
	public static String WRN_INTERRUPTED = "Interpreter thread interrupted !";
	public static String ERR_INDEX_OUT_OF_BOUNDS = "Index out of bounds !";
	public static String ERR_UNEXPECTED = "UNEXPECTED EXCEPTION !";
	public static String ERR_STACK_OVERFLOW = "Stack overflow !";
	
	private MainActivity activity;
	private Syntax syntax;
	private final RuntimeVisitor exec;
	
	/*
	 * Override currentExec field to launch execution in debug mode.
	 */
	private final DebugExecution debugExec;
	/**
	 * Built in the constructor, so it is bound to the looper of the constructing thread; listener
	 * calls, error displays and UI cleanup are posted through it.
	 */
	private Handler handler;
	
	/**
	 * Rebuilt by buildExec whenever debug or step changes; createALContext and the tasks of
	 * postWeakSource read it.
	 */
	private RuntimeVisitor currentExec;
	/**
	 * keepAlive is reset by postWeakSource and set by running code through setKeepAlive; when it
	 * is true, the end-of-run callback is skipped.
	 */
	private boolean debug, step, keepAlive;
	private File currentFile;
	private onExceptionListener<JASIException> jasiExceptionListener;
	/**
	 * @param alExceptionListener the alExceptionListener to set
	 */
	public void setAlExceptionListener(onExceptionListener<ALRuntimeException> alExceptionListener) {
		this.alExceptionListener = alExceptionListener;
	}

	/**
	 * @param jasiExceptionListener the jasiExceptionListener to set
	 */
	public void setJasiExceptionListener(onExceptionListener<JASIException> jasiExceptionListener) {
		this.jasiExceptionListener = jasiExceptionListener;
	}

	private onExceptionListener<ALRuntimeException> alExceptionListener;

	/**
	 * The queue must exist before start(), since the loop reads it at once, and exec and debugExec
	 * must exist before buildExec.
	 */
	public InterpreterThread(MainActivity activity) {
		super("Interpreter");
		tasks = new LinkedBlockingQueue<Runnable>();
		this.activity = activity;
		PluginLoader.getInstance().setAppContext(new ApplicationContext(activity, this));
		syntax = new Syntax();
		syntax.initalize();
		exec = new ALAndroid(this);
		debugExec = new DebugExecution(exec, this);
		buildExec();
		handler = new Handler();
		// A newly built thread is never alive here, so start() runs once per instance.
		if (!isAlive()) {
			start();
		}
	}
	
	/**
	 * Debug wraps the base exec in DebugExecution, and step wraps the chosen one again; with both
	 * flags set, execution goes through StepByStepExecution over DebugExecution over exec.
	 */
	public void buildExec() {
		if (debug) {
			currentExec = debugExec;
		} else {
			currentExec = exec;
		}
		if (step) {
			currentExec = new StepByStepExecution(currentExec, STEP_TIMEOUT,this);
		} 
	}
	
	/**
	 * Has no effect unless step mode was built.
	 */
	public void activateStep() {
		if (currentExec instanceof StepByStepExecution) {
			((StepByStepExecution)currentExec).setActive(true);
		}
	}
	
	public void desactivateStep() {
		if (currentExec instanceof StepByStepExecution) {
			((StepByStepExecution)currentExec).setActive(false);
		}
	}
	
	public boolean isKeepAlive() {
		return keepAlive;
	}
	
	public boolean isStopping() {
		return stopping;
	}
	
	public void setKeepAlive() {
		keepAlive = true;
	}
	
	public MainActivity getActivity() {
		return activity;
	}
	
	public Syntax getSyntax() {
		return syntax;
	}
	
	public synchronized File getCurrentFile() {
		return currentFile;
	}
	
	/**
	 * Returns the base visitor, not currentExec, so debug and step wrappers are bypassed.
	 */
	public RuntimeVisitor getExecution() {
		return exec;
	}
	
	public Handler getHandler() {
		return handler;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
		buildExec();
	}

	public boolean isStep() {
		return step;
	}

	public void setStep(boolean step) {
		this.step = step;
		buildExec();
	}

	private Queue<Runnable> tasks = null;
	/**
	 * Written by clearTasks from other threads and reset at the start of each drain, so running
	 * code can poll isStopping.
	 */
	private volatile boolean stopping = false;

	/**
	 * The listener runs on the handler's thread, not the interpreter thread.
	 */
	private void fireALException (final ALRuntimeException ex) {
		if (alExceptionListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					alExceptionListener.onExceptionThrown(ex);				
				}
			});

		}
	}
	
	private void fireJASIException (final JASIException ex) {
		if (jasiExceptionListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					jasiExceptionListener.onExceptionThrown(ex);				
				}
			});

		}
	}

	private boolean run = true;
	@Override
	public void run() {
		super.run();
		while (run) {
			try {
				// quit() interrupts even an idle thread: that interrupt must neither drop nor stop the run
				// posted right after it. Only the wait holds the monitor, so posting never waits for a run.
				synchronized (this) {
					if (tasks.isEmpty()) {
						wait();
					}
				}
				// Resetting here means a clearTasks call made before this drain does not mark the
				// new run as stopping.
				stopping = false;
				interrupted();
				if (!tasks.isEmpty()) {
					// A single consumer polls after each isEmpty check, and tasks added during the
					// drain, even by other threads through the blocking queue, run in the same
					// pass.
					while (!tasks.isEmpty()) {
						tasks.poll().run();
					}
				}
			} catch (InterruptedException e) {
				handler.removeMessages(0);
				Log.w(InterpreterThread.class.getName(), WRN_INTERRUPTED);
			} catch (RuntimeInterruptedException e) {
				tasks.clear();
				handler.removeMessages(0);
				Log.w(InterpreterThread.class.getName(), WRN_INTERRUPTED);
			} catch (ALRuntimeException ex) {
				tasks.clear();
				handler.removeMessages(0);
				
				fireALException(ex);
				
				UserInterfaceTools.displayError(activity, handler, ex.getMessage());
				ex.printStackTrace();
			} catch (JASIException ex) {
				tasks.clear();
				handler.removeMessages(0);
				
				fireJASIException(ex);
				
				UserInterfaceTools.displayError(activity, handler, ex.getMessage());
				ex.printStackTrace();
			} catch (StackOverflowError ex) {
				tasks.clear();
				handler.removeMessages(0);
				
				UserInterfaceTools.displayError(activity, handler, ERR_STACK_OVERFLOW);
				ex.printStackTrace();
			} catch (Exception ex) {
				tasks.clear();
				handler.removeMessages(0);
				
				UserInterfaceTools.displayError(activity, handler, ERR_UNEXPECTED);
				ex.printStackTrace();
			} finally {
				handler.post(new Runnable() {
					@Override
					public void run() {
						activity.hideDebugMenu();
						activity.getSourceEditor().clearHighlight();
					}
				});
			}
		}
	}
	
	/**
	 * notify needs the monitor, and the loop only waits while holding it, so a wakeup cannot slip
	 * in between its empty check and its wait.
	 */
	private synchronized void executeTask() {
		notify();
	}

	private synchronized boolean isFree() {
		return tasks.isEmpty();
	}
	
	public RuntimeContext createALContext() {
		return AL.createContext(syntax, currentExec);
	}

	/**
	 * The source is dropped, and currentFile left unchanged, when tasks are already queued.
	 * Elapsed time is logged, and then the callback and scope display run on the handler thread,
	 * with the callback skipped if the script called setKeepAlive.
	 */
	public synchronized void postWeakSource(final String source, File currentFile, final Runnable callBack) {
		keepAlive = false;
		if (isFree()) {
			this.currentFile = currentFile;
			tasks.add(new Runnable() {
				@Override
				public void run() {
					Long time = System.currentTimeMillis();

					final RuntimeContext context = createALContext();
					AL.execute(syntax, currentExec, context, source);

					Log.w(InterpreterThread.class.getName(), "Task execution time: "+(System.currentTimeMillis() - time + "ms"));
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!keepAlive) {
								callBack.run();
							}
							activity.getScopeDebug().displayScope(context.scope);
						}
					});
				}
			});
			executeTask();
		}
	}

	/**
	 * Dropped without notice unless the queue is empty.
	 */
	public synchronized void postWeakTask(Runnable task) {
		if (isFree()) {
			tasks.add(task);
			executeTask();
		}
	}

	/**
	 * Always queued, behind any pending tasks.
	 */
	public synchronized void postTask(Runnable task) {
		tasks.add(task);
		executeTask();
	}

	/**
	 * The delay runs on the handler's thread; quit removes callbacks that have not fired yet.
	 */
	public synchronized void postDelayedTask(final Runnable task, long delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tasks.add(task);
				executeTask();
			}
		}, delay);
	}

	public void gotoNextToken() {
		debugExec.continueRunning(DebugExecution.Action.NEXT_TOKEN);
	}

	public void gotoNextLine() {
		debugExec.continueRunning(DebugExecution.Action.NEXT_LINE);
	}

	public void continueDebug() {
		debugExec.continueRunning(DebugExecution.Action.CONTINUE);
	}

	/**
	 * Does not stop a task that is already running; that task only sees the stopping flag through
	 * isStopping.
	 */
	public void clearTasks() {
		stopping = true;
		tasks.clear();
	}

	/**
	 * Polls every 100 ms until the thread leaves RUNNABLE, typically by blocking in wait, then
	 * cancels pending handler callbacks and interrupts. The loop catches that interrupt and keeps
	 * the thread alive for later posts.
	 */
	public void quit() {
		clearTasks();
		
		try {
			while (getState() == State.RUNNABLE) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {}
		
		handler.removeCallbacksAndMessages(null);
		this.interrupt();
	}
	
	/**
	 * Unchecked, so code several calls deep in a task can abort the current drain; the loop logs
	 * it and clears the queue.
	 */
	public static class RuntimeInterruptedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Wraps a runnable so that a failure is reported against the AST node's token. It gets the
	 * same queue and message cleanup as the run loop, and the exception does not propagate to the
	 * caller.
	 */
	public static class ManagedRunnable implements Runnable {
		
		private Runnable runnable;
		private AST ast;
		private InterpreterThread interpreterThread;
		
		public ManagedRunnable(AST ast, InterpreterThread interperterThread, Runnable runnable) {
			this.ast = ast;
			this.interpreterThread = interperterThread;
			this.runnable = runnable;
		}
		
		@Override
		public void run() {
			try {
				runnable.run();
			} catch (IndexOutOfBoundsException ex) {
				interpreterThread.tasks.clear();
				interpreterThread.handler.removeMessages(0);
				interpreterThread.fireALException(new ALRuntimeException(ERR_INDEX_OUT_OF_BOUNDS, ast.getToken()));
				UserInterfaceTools.displayError(interpreterThread.activity, interpreterThread.handler, ERR_INDEX_OUT_OF_BOUNDS);
				ex.printStackTrace();
			} catch (Exception ex) {
				interpreterThread.tasks.clear();
				interpreterThread.handler.removeMessages(0);
				interpreterThread.fireALException(new ALRuntimeException(ERR_UNEXPECTED, ast.getToken()));
				UserInterfaceTools.displayError(interpreterThread.activity, interpreterThread.handler, ERR_UNEXPECTED);
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Implemented by the code that sets the listeners; it is called on the handler thread after a
	 * failed run.
	 */
	public static interface onExceptionListener <T extends Exception> {
		public void onExceptionThrown (T exception);
	}
}
