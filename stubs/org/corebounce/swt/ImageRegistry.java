// Stand-in for the host's image registry (org.corebounce.swt). Rasterizing SVG icons is the host's
// work: this gives a blank, transparent image of the asked size for an icon that the class path holds.
package org.corebounce.swt;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public final class ImageRegistry {
	private ImageRegistry() {}

	public static ImageDescriptor getPluginImageDescriptor(String pluginId, String key, int width, int height) {
		if (ImageRegistry.class.getClassLoader().getResource(key) == null)
			return ImageDescriptor.getMissingImageDescriptor();
		return ImageDescriptor.createFromImageDataProvider(zoom -> {
			ImageData data = new ImageData(width * zoom / 100, height * zoom / 100, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			data.alphaData = new byte[data.width * data.height];
			return data;
		});
	}
}
