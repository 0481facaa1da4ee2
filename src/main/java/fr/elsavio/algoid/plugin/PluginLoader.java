/*
 * Finds plugin files in a configured folder, loads one main class from each through its own
 * DexClassLoader, and keeps the resulting Plugin instances. The callers then use the single shared
 * instance to add plugin panels to the UI, add framework objects and dynamic functions to the
 * interpreter, and clear plugin listeners. setPath must come before loadPlugins, and setAppContext
 * before addFrameworkObjects.
 */
package fr.elsavio.algoid.plugin;

import android.util.Log;
import android.widget.SlidingDrawer;

import dalvik.system.DexClassLoader;

import fr.elsavio.al.factory.TypeNameFunctionMap;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.algoid.tools.FileSystemManager;
import fr.elsavio.algoid.view.FlipperView;
import fr.elsavio.jasi.builder.ASTBuilder;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PluginLoader {

	/**
	 * Created lazily by getInstance without synchronization, so getInstance is expected to be
	 * called from a single thread.
	 */
	private static PluginLoader singleton = null;

	private List<Plugin> plugins;
	private List<String> nameList;
	private String path;
	/**
	 * -1 marks the panel count as not yet computed.
	 */
	private int count = -1;
	private ApplicationContext appContext;

	public void setPath(String path) {
		this.path = path;
	}
	
	public void setAppContext(ApplicationContext appContext) {
		this.appContext = appContext;
	}
	
	private PluginLoader() {
		plugins = new ArrayList<Plugin>();
	}

	public static PluginLoader getInstance() {
		if (singleton == null) {
			singleton = new PluginLoader();
		}
		return singleton;
	}

	public void loadPlugins() {
		// Throws instead of skipping when no path is set; a missing folder only logs a warning.
		if (path == null || "".equals(path)) {
			throw new RuntimeException("Plugin needs path to work !");
		}
		File folder = new File(path);
		if (!folder.exists()) {
			Log.w(PluginLoader.class.getName(), "No plugin found !");
		} else {
			for (File file : folder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File path) {
					return path.getName().endsWith(FileSystemManager.PLUGIN_EXT);
				}
			})) {
				// The optimized code goes to the app's plugin cache folder, and the parent loader
				// is this class's loader, so a plugin's class sees the same Plugin and PluginView
				// types that the cast and the caller use.
				DexClassLoader classLoader = new DexClassLoader(file.getAbsolutePath(),
						FileSystemManager.toAppPath(FileSystemManager.PLUGIN_CACHE_PATH), null, this.getClass().getClassLoader());
				loadPlugin (classLoader, file.getAbsoluteFile().toString());
			}
		}
	}

	/**
	 * Every plugin file must hold a class with the fixed main class name and a public no-argument
	 * constructor; on the caught failures the error is logged and that file is skipped.
	 */
	private void loadPlugin(ClassLoader classLoader, String classPath) {
		try {
			Class<?> cls = classLoader.loadClass(FileSystemManager.PLUGIN_MAIN_CLASS);
			Plugin plugin = (Plugin) cls.newInstance();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			String message = String.format("Plugin \"%s v.%s\" created by %s the %s successfully loaded !",
					plugin.getName(), plugin.getVersion(), plugin.getAuthor(), f.format(plugin.getCreationDate()));
			Log.w("plugin loader", message);
			plugins.add(plugin);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			Log.e(PluginLoader.class.getName(), ex.getMessage());
		} catch (InstantiationException ex) {
			Log.e(PluginLoader.class.getName(), ex.getMessage());
		} catch (IllegalAccessException ex) {
			Log.e(PluginLoader.class.getName(), ex.getMessage());
		}
	}

	/**
	 * The result is cached on the first call, so plugins loaded afterwards are never counted;
	 * getAdditionalView is called here, possibly before initialize.
	 */
	public int countAdditionalPanels() {
		if (count == -1) {
			count = 0;
			for (Plugin plugin : plugins) {
				PluginView view = plugin.getAdditionalView();
				if (view != null) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Cached like the count, so the list keeps the names from the first call.
	 */
	public List<String> getAdditionalPanelNames() {
		if (nameList == null) {
			nameList = new ArrayList<String>();
			for (Plugin plugin : plugins) {
				PluginView view = plugin.getAdditionalView();
				if (view != null) {
					nameList.add(view.getName());
				}
			}
		}
		return nameList;
	}

	/**
	 * Each plugin is initialized with the flipper's context before its view is requested, so a
	 * view may depend on initialize having run; the drawer argument is not used.
	 */
	public void loadAdditionalPanels(FlipperView flipper, SlidingDrawer drawer) {
		for (Plugin plugin : plugins) {
			plugin.initialize(flipper.getContext());
			PluginView view = plugin.getAdditionalView();
			if (view != null) {
				flipper.addPanel(view);
			}
		}
	}

	/**
	 * The single try wraps the whole loop, so the first failing plugin stops the registration of
	 * every plugin after it, and the error is only logged.
	 */
	public void addFrameworkObjects(ASTBuilder builder) {
		try {
			if (appContext == null) {
				throw new RuntimeException("Plugin needs application context to work !");
			}
			for (Plugin plugin : plugins) {
				plugin.addFrameworkObjects(appContext, builder);
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "Plugins error. Cannot add them in context ! " + ex.getMessage());
		}
	}

	/**
	 * The first exception also stops the loop here, leaving the later plugins' functions
	 * unregistered.
	 */
	public void addDynamicMethods(RuntimeContext context, TypeNameFunctionMap dynaFuncs) {
		try {
			for (Plugin plugin : plugins) {
				plugin.addDynamicMethods(context, dynaFuncs);
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "Plugins error. Cannot add them in context ! " + ex.getMessage());
		}
	}

	/**
	 * One failing removeListeners stops the remaining plugins from clearing theirs.
	 */
	public void clearEvents() {
		try {
			for (Plugin plugin : plugins) {
				plugin.removeListeners();
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "Plugins error. Cannot add them in context ! " + ex.getMessage());
		}
	}

}
