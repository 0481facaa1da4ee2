/*
 * Holds the IDE state as plain fields with getters and setters; nothing here checks or derives
 * values. Observers hear of changes only when fireEvent is called, so a caller can set several
 * fields and then notify once.
 */
package fr.elsavio.algoid;

import java.io.File;
import java.io.Serializable;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;

/**
 * What the IDE keeps between starts: the open file, its source, breakpoints, run flags and the
 * launch bookkeeping. Written to and read from the cache by FileSystemManager.
 */
public class MainModel extends Observable implements Serializable {

	/**
	 * Changing this value makes models cached under the old one fail to deserialize. Observable is
	 * not Serializable, so observers are never written, and a read model starts with none.
	 */
	private static final long serialVersionUID = 1L;

	private File currentFile;
	private String sourceCode;
	/**
	 * A TreeSet keeps the breakpoint lines in ascending order, and the setter keeps that type.
	 */
	private Set<Integer> breakpoints = new TreeSet<Integer>();
	private boolean debug, step;
	private String currentVersion;
	private String acknowledgedVersion;
	private int launchCount;
	private boolean desactivatedReminder;
	private boolean desactivatedDonate;

	public File getCurrentFile() {
		return currentFile;
	}

	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
	}

	public String getSourceCode() {
		return sourceCode;
	}

	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}

	/**
	 * @return the breakpoint lines, never null
	 */
	public Set<Integer> getBreakpoints() {
		// The live set: a caller that adds or removes lines changes the model without a setter
		// call or an event.
		return breakpoints;
	}

	/**
	 * Keeps a copy; null clears them.
	 */
	public void setBreakpoints(Set<Integer> breakpoints) {
		// The copy means later changes to the caller's set do not reach the model.
		this.breakpoints = breakpoints == null ? new TreeSet<Integer>() : new TreeSet<Integer>(breakpoints);
	}

	public void clearBreakpoints() {
		breakpoints.clear();
	}

	public boolean debugEnabled() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean stepEnabled() {
		return step;
	}

	public void setStep(boolean step) {
		this.step = step;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getAcknowledgedVersion() {
		return acknowledgedVersion;
	}

	public void setAcknowledgedVersion(String acknowledgedVersion) {
		this.acknowledgedVersion = acknowledgedVersion;
	}

	public int getLaunchCount() {
		return launchCount;
	}

	public void setLaunchCount(int launchCount) {
		this.launchCount = launchCount;
	}

	public boolean isDesactivatedReminder() {
		return desactivatedReminder;
	}

	public void setDesactivatedReminder(boolean desactivatedReminder) {
		this.desactivatedReminder = desactivatedReminder;
	}

	public boolean isDesactivatedDonate() {
		return desactivatedDonate;
	}

	public void setDesactivatedDonate(boolean desactivatedDonate) {
		this.desactivatedDonate = desactivatedDonate;
	}

	/**
	 * Tells the observers the model changed.
	 */
	public void fireEvent() {
		// Observable notifies only after setChanged, so without this line notifyObservers would do
		// nothing.
		setChanged();
		notifyObservers();
	}
}
