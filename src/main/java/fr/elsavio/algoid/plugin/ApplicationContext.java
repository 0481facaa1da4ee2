package fr.elsavio.algoid.plugin;

import fr.elsavio.algoid.MainActivity;
import fr.elsavio.algoid.thread.InterpreterThread;

/**
 * What a plug-in is handed: the running activity and its interpreter thread.
 */
public class ApplicationContext {

	private final MainActivity activity;
	private final InterpreterThread interpreterThread;

	public ApplicationContext(MainActivity activity, InterpreterThread interpreterThread) {
		this.activity = activity;
		this.interpreterThread = interpreterThread;
	}

	public MainActivity getActivity() {
		return activity;
	}

	public InterpreterThread getInterpreterThread() {
		return interpreterThread;
	}
}
