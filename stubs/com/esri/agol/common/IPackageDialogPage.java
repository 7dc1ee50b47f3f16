// Stand-in for the host's portal library (com.esri.agol.common): a page of the share dialog.
package com.esri.agol.common;

public interface IPackageDialogPage {
}
