// Stand-in for the host's 3D library (org.corebounce.lib3d2.state): the scene's bookmarks, camera
// positions in world coordinates (Y up) with a rotation in degrees about X (tilt) and Y (heading).
package org.corebounce.lib3d2.state;

import java.util.ArrayList;
import java.util.List;

import org.corebounce.lib3d2.C3DVector;
import org.corebounce.lib3d2.trans.C3DOrigin;

public class C3DBookmarks {
	private final List<Bookmark> bookmarks = new ArrayList<>();

	public C3DBookmarks(List<Bookmark> bookmarks) {
		this.bookmarks.addAll(bookmarks);
	}

	public List<Bookmark> getAll() {
		return new ArrayList<>(bookmarks);
	}

	public static class Bookmark {
		private final String name;
		private final double[] translateWC;
		private final double[] rotate;

		public Bookmark(String name, double[] translateWC, double[] rotate) {
			this.name = name;
			this.translateWC = translateWC;
			this.rotate = rotate;
		}

		public String getName() {
			return name;
		}

		public String getLabel() {
			return name;
		}

		public double[] getTranslate(C3DOrigin<?> origin) {
			return origin.wc2render(translateWC);
		}

		public C3DVector getTranslateWC() {
			return new C3DVector(translateWC.clone());
		}

		public C3DVector getRotate() {
			return new C3DVector(rotate.clone());
		}
	}
}
