package fr.elsavio.algoid;

import android.app.Application;

import fr.elsavio.algoid.tools.FileSystemManager;

import java.io.File;

/**
 * The application; answers the switches kept as files in the app folder.
 */
public class Algoid extends Application {

	/**
	 * @return true when the app folder holds the analytics file
	 */
	public static boolean isAnalytics() {
		return new File(FileSystemManager.toAppPath(FileSystemManager.ANALYTICS_FILE)).exists();
	}

	/**
	 * The donation unlock: true only when the app folder holds the catchword file.
	 */
	public static boolean appSesame() {
		return new File(FileSystemManager.toAppPath(FileSystemManager.CATCHWORD_FILE)).exists();
	}
}
