// Stand-in for the host's video library (org.corebounce.video): writes each frame as a jpg or png
// file, by the file's extension; the metadata key "quality" sets the jpg quality.
package org.corebounce.video;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class StillFrameFileSink implements AutoCloseable {
	private Map<String, String> metadata = new HashMap<>();
	private String format;
	private OutputStream out;

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	public void setFile(File file) throws FileNotFoundException {
		String name = file.getName().toLowerCase();
		format = name.substring(name.lastIndexOf('.') + 1).replace("jpeg", "jpg");
		out = new FileOutputStream(file);
	}

	public void setFrame(RGB8Frame frame) {
		BufferedImage image = new BufferedImage(frame.dimI, frame.dimJ, BufferedImage.TYPE_INT_RGB);
		for (int i = 0, p = 0; i < frame.dimI * frame.dimJ; i++, p += 3)
			image.setRGB(i % frame.dimI, i / frame.dimI,
					(frame.pixels[p] & 0xFF) << 16 | (frame.pixels[p + 1] & 0xFF) << 8 | frame.pixels[p + 2] & 0xFF);
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (metadata.containsKey("quality") && param.canWriteCompressed()) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Float.parseFloat(metadata.get("quality")));
		}
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), param);
			close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			writer.dispose();
		}
	}

	@Override
	public void close() throws IOException {
		if (out != null)
			out.close();
		out = null;
	}
}
