package fr.elsavio.algoid.language;

import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.al.visitor.RuntimeVisitor;
import fr.elsavio.algoid.thread.InterpreterThread;
import fr.elsavio.jasi.ast.AST;
import fr.elsavio.jasi.builder.ASTBuilder;

/**
 * Runs programs slowly: while active, highlights each new line that runs and waits a while before
 * running it.
 */
public class StepByStepExecution extends RuntimeVisitor {

	private final RuntimeVisitor exec;
	private final long timeout;
	private final InterpreterThread thread;
	private boolean active = true;
	private int lastLine;

	public StepByStepExecution(RuntimeVisitor exec, long timeout, InterpreterThread thread) {
		this.exec = exec;
		this.timeout = timeout;
		this.thread = thread;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * A fresh context is a new run: its first line is highlighted.
	 */
	@Override
	public void declareFramework(ASTBuilder builder, RuntimeContext context) {
		lastLine = -1;
		exec.declareFramework(builder, context);
	}

	/**
	 * Highlights the line and waits {@code timeout} ms first when the statement is on another line than
	 * the last highlighted one. Statements that run on another thread than the interpreter's (the UI
	 * thread) never wait.
	 */
	@Override
	public void visitStatement(AST<?, RuntimeContext> statement, RuntimeContext context) {
		if (active && Thread.currentThread() == thread) {
			final int line = thread.getActivity().getSourceEditor().getLineNumber(statement.getToken().getPos());
			if (line != lastLine) {
				lastLine = line;
				thread.getHandler().post(new Runnable() {
					@Override
					public void run() {
						thread.getActivity().getSourceEditor().setHighlightLine(line);
					}
				});
				waitTimeout();
			}
		}
		exec.visitStatement(statement, context);
	}

	@Override
	public void visitImport(AST<?, RuntimeContext> statement, String fileName, RuntimeContext context) {
		exec.visitImport(statement, fileName, context);
	}

	/**
	 * Waits on the interpreter thread's monitor; Stop ends the run.
	 */
	private void waitTimeout() {
		long end = System.currentTimeMillis() + timeout;
		synchronized (thread) {
			try {
				for (long left = timeout; left > 0; left = end - System.currentTimeMillis()) {
					if (thread.isStopping()) {
						throw new InterpreterThread.RuntimeInterruptedException();
					}
					thread.wait(left);
				}
			} catch (InterruptedException e) {
				throw new InterpreterThread.RuntimeInterruptedException();
			}
		}
	}
}
