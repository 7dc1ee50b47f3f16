// Stand-in for the host's portal library (com.esri.agol.common): a kind of file that the host's share
// dialog can put on a portal.
package com.esri.agol.common;

import java.util.Map;

import com.esri.core.portal.PortalItemType;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Composite;

public interface IItemType {
	String[] getSourceExts();

	Map<String, Object> createProps(IFile file);

	PortalItemType getType();

	boolean canPublish();

	void packageItem(ProgressDialog dialog, IFile file, IPackageDialog packageDialog, Map<String, Object> uploadProps) throws Exception;

	void uploadItem(ProgressDialog dialog, IFile file, IPackageDialog packageDialog, Map<String, Object> uploadProps, boolean publish) throws Exception;

	void verify(Map<String, Object> props, StringBuilder info, StringBuilder warning);

	boolean hasAdditionalFilesPage();

	void addContent(Composite parent, IPackageDialogPage page);

	boolean canUpdateFile();
}
