/*
 * Plugin activator that keeps the most recently constructed instance in a static field for
 * getDefault. If getDefault is called before the platform has built the plugin, it prints a
 * warning and constructs one itself.
 */
package com.esri.vrexport;

import org.corebounce.rcp.IDUtilities;
import org.corebounce.rcp.Log;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {

	public static final String ID = IDUtilities.id(Activator.class);
	private static Activator plugin;
	
	public Log log = Log.get(this); 

	public Activator() {
		setPlugin(this);
	}
    
    private static void setPlugin(Activator plugin) {
		Activator.plugin = plugin;
	}
    
	/**
	 * This method allows obtaining an instance of the singleton plugin object throughout the code.
	 */
	public static Activator getDefault() {
		if (plugin == null) {
			System.err.println(Activator.class.getName() +
					".getDefault called before plugin initialization.");
			setPlugin(new Activator());
		}
		return plugin;
	}

}
