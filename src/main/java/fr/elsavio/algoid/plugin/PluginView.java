/*
 * Base class for panels that a plugin can add to the main view flipper, carrying the name shown
 * for the panel.
 */
package fr.elsavio.algoid.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class PluginView extends LinearLayout{

	private String name;
	
	public PluginView(Context context, String name) {
		super(context);
		this.name = name;
	}
	
	/**
	 * The XML-inflation constructor is private, so subclasses must go through the named
	 * constructor.
	 */
	@SuppressWarnings("unused")
	private PluginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public String getName() {
		return this.name;
	}
	
}
