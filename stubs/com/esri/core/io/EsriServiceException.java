// Stand-in for the host's portal library (com.esri.core.io): an error answered by a portal.
package com.esri.core.io;

public class EsriServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public EsriServiceException(String message) {
		super(message);
	}
}
