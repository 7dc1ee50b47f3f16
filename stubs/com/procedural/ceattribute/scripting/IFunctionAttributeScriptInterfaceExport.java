// Stand-in for the host's scripting (com.procedural.ceattribute.scripting): the settings of a
// scripted export, which the scripting's export hands the visibility filter to.
package com.procedural.ceattribute.scripting;

import org.eclipse.core.commands.ExecutionException;

public interface IFunctionAttributeScriptInterfaceExport {
	void export(Object visibilityFilter, boolean interactive) throws ExecutionException;
}
