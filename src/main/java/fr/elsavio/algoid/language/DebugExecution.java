package fr.elsavio.algoid.language;

import fr.elsavio.al.scope.Scope;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.al.visitor.RuntimeVisitor;
import fr.elsavio.algoid.MainActivity;
import fr.elsavio.algoid.thread.InterpreterThread;
import fr.elsavio.jasi.ast.AST;
import fr.elsavio.jasi.builder.ASTBuilder;

/**
 * Runs programs in debug mode: pauses before the statements of the editor's breakpoint lines, shows
 * the paused line, the debug buttons and the current scope, and goes on when a debug button calls
 * {@link #continueRunning(Action)}.
 */
public class DebugExecution extends RuntimeVisitor {

	/**
	 * Where the next pause is: the next statement, the next statement on another line, the next
	 * breakpoint.
	 */
	public enum Action { NEXT_TOKEN, NEXT_LINE, CONTINUE }

	private final RuntimeVisitor exec;
	private final InterpreterThread thread;
	private Action action = Action.CONTINUE;
	private boolean paused;
	private int pausedLine;

	public DebugExecution(RuntimeVisitor exec, InterpreterThread thread) {
		this.exec = exec;
		this.thread = thread;
	}

	/**
	 * Called on the UI thread: ends the pause, the program runs until the pause the action asks for.
	 */
	public void continueRunning(Action action) {
		synchronized (thread) {
			this.action = action;
			paused = false;
			thread.notifyAll();
		}
	}

	/**
	 * A fresh context is a new run: it runs to the first breakpoint.
	 */
	@Override
	public void declareFramework(ASTBuilder builder, RuntimeContext context) {
		action = Action.CONTINUE;
		exec.declareFramework(builder, context);
	}

	/**
	 * Pauses first when the statement is where the action stops. Statements that run on another
	 * thread than the interpreter's (the UI thread) never pause.
	 */
	@Override
	public void visitStatement(AST<?, RuntimeContext> statement, RuntimeContext context) {
		if (Thread.currentThread() == thread) {
			int line = thread.getActivity().getSourceEditor().getLineNumber(statement.getToken().getPos());
			if (action == Action.NEXT_TOKEN
					|| action == Action.NEXT_LINE && line != pausedLine
					|| action == Action.CONTINUE && thread.getActivity().getSourceEditor().getBreakpoints().contains(line)) {
				pause(line, context.scope);
			}
		}
		exec.visitStatement(statement, context);
	}

	@Override
	public void visitImport(AST<?, RuntimeContext> statement, String fileName, RuntimeContext context) {
		exec.visitImport(statement, fileName, context);
	}

	/**
	 * Shows the line, the debug buttons and the scope, then waits for {@link #continueRunning(Action)};
	 * Stop ends the run.
	 */
	private void pause(final int line, final Scope scope) {
		thread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				MainActivity activity = thread.getActivity();
				activity.getSourceEditor().setHighlightLine(line);
				activity.showDebugMenu();
				activity.getScopeDebug().displayScope(scope);
			}
		});
		synchronized (thread) {
			paused = true;
			pausedLine = line;
			try {
				while (paused) {
					if (thread.isStopping()) {
						throw new InterpreterThread.RuntimeInterruptedException();
					}
					thread.wait();
				}
			} catch (InterruptedException e) {
				throw new InterpreterThread.RuntimeInterruptedException();
			}
		}
	}
}
