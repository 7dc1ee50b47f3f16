// Stand-in for the host's portal library (com.esri.agol.common).
package com.esri.agol.common;

public final class AGOLUtilities {
	private AGOLUtilities() {}

	public static String formatSize(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		return String.format("%.1f %sB", bytes / (double) (1L << unit * 10), "KMGTPE".charAt(unit - 1));
	}
}
