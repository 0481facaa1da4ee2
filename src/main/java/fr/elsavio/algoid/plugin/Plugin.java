/*
 * Contract for classes loaded from plugin files by PluginLoader, which calls initialize before
 * getAdditionalView, registers framework objects and dynamic functions, and calls removeListeners
 * when events are cleared.
 */
package fr.elsavio.algoid.plugin;

import android.content.Context;

import fr.elsavio.al.factory.TypeNameFunctionMap;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.jasi.builder.ASTBuilder;

import java.util.Date;

public interface Plugin {
	
	public void initialize(Context context);
	
	public void addDynamicMethods(RuntimeContext runtimeContext, TypeNameFunctionMap dynaFuncs);

	public void addFrameworkObjects(ApplicationContext appContext, ASTBuilder astBuilder);

	public PluginView getAdditionalView();
	
	public void removeListeners();

	public String getName();

	public String getVersion();

	public String getAuthor();

	public Date getCreationDate();
}
