// Stand-in for the host's 3D library (org.corebounce.lib3d2.state): the saved camera states and the
// camera of a 3D view.
package org.corebounce.lib3d2.state;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.esri.renderer.IRenderer;

public class C3DCameras {
	private final Set<String> states;

	public C3DCameras(Set<String> states) {
		this.states = new HashSet<>(states);
	}

	public boolean hasState(String name) {
		return states.contains(name);
	}

	public static class Camera {
		private final String name;
		/** The render settings, by setter name. */
		private final Map<String, Object> settings = new HashMap<>();
		private C3DBookmarks.Bookmark view;
		private int changeTriggerBlocks;

		public Camera(String name) {
			this.name = name;
		}

		public Camera(Map<String, Object> preferences, Camera camera) {
			this(camera.name);
			settings.putAll(preferences);
			settings.putAll(camera.settings);
			view = camera.view;
		}

		public String getPrettyName() {
			return name;
		}

		public void set(C3DBookmarks.Bookmark bookmark) {
			view = bookmark;
		}

		public void setMode(IRenderer.Mode mode) { settings.put("mode", mode); }
		public void setBits(int bits) { settings.put("bits", bits); }
		public void setWireframeOnShaded(boolean on) { settings.put("wireframeOnShaded", on); }
		public void setLighted(boolean on) { settings.put("lighted", on); }
		public void setTwoSidedLighting(boolean on) { settings.put("twoSidedLighting", on); }
		public void setBackFaceCulling(boolean on) { settings.put("backFaceCulling", on); }
		public void setTerrainMasking(boolean on) { settings.put("terrainMasking", on); }
		public void setShowInfoDisplay(boolean on) { settings.put("showInfoDisplay", on); }
		public void setShowAxes(boolean on) { settings.put("showAxes", on); }
		public void setShowCompass(boolean on) { settings.put("showCompass", on); }
		public void setShowGrid(boolean on) { settings.put("showGrid", on); }
		public void setShowGizmos(boolean on) { settings.put("showGizmos", on); }
		public void setPerspective(boolean on) { settings.put("perspective", on); }
		public void setAngleOfView(float degrees) { settings.put("angleOfView", degrees); }

		public void preventChangeTrigger() {
			changeTriggerBlocks++;
		}

		public void allowChangeTrigger() {
			changeTriggerBlocks--;
		}
	}
}
