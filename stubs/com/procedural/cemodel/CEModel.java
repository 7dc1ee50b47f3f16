// Stand-in for the host's scene model (com.procedural.cemodel): a scene read from a JSON file of
// this stand-in's own format, for example:
// { "file": "City.cej", "project": ".", "epsg": 2056, "offset": [x, y, z],
//   "layers": [ { "label": "Streets", "visible": true, "environment": false, "group": "City",
//                 "shapes": [ { "box": [xmin, ymin, zmin, xmax, ymax, zmax], "model": [...], "scenarios": ["s1"] } ] } ],
//   "bookmarks": [ { "name": "Plaza", "position": [x, y, z], "rotation": [tilt, heading] } ],
//   "cameraStates": ["Top"], "scenarios": [ { "id": "s1", "name": "Today" } ], "views": ["Viewport"] }
// Boxes are in render coordinates, bookmark positions in world coordinates (Y up, the offset added);
// "project" is relative to the scene file, and a missing "epsg" means no projection.
package com.procedural.cemodel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.procedural.cemodel.environment.CEEnvironmentLayer;
import com.procedural.coords.CoordSys;
import com.procedural.coords.CoordSysFactory;

import org.corebounce.adapters.ChangeCore;
import org.corebounce.lib3d2.C3DBoundingBox;
import org.corebounce.lib3d2.C3DOnscreen;
import org.corebounce.lib3d2.IC3DRenderHost;
import org.corebounce.lib3d2.state.C3DBookmarks;
import org.corebounce.lib3d2.state.C3DCameras;
import org.corebounce.lib3d2.trans.C3DOrigin;
import org.eclipse.ui.IEditorPart;

public class CEModel {
	private final File projectFolder;
	private final IEditorPart editor;
	private final CoordSys sceneCS;
	private final C3DOrigin<CEModel> origin;
	private final List<CELayer> layers = new ArrayList<>();
	private final Map<String, CELayerGroup> groups = new LinkedHashMap<>();
	private final CEVariants variants;
	private final CESelectionProvider selectionProvider = new CESelectionProvider();
	private final CEModelUI ui;
	private final ChangeCore changeCore = new ChangeCore();
	final C3DBookmarks bookmarks;
	final C3DCameras cameras;
	private int relocateBlocks;

	CEModel(File sceneFile) throws IOException {
		JsonNode scene = new ObjectMapper().readTree(sceneFile);
		String fileName = scene.path("file").asText(sceneFile.getName().replaceFirst("\\.json$", ".cej"));
		projectFolder = sceneFile.getAbsoluteFile().toPath().resolveSibling(scene.path("project").asText(".")).normalize().toFile();
		// The scene's editor: the host names it by its scene file.
		editor = (IEditorPart) Proxy.newProxyInstance(IEditorPart.class.getClassLoader(), new Class<?>[] { IEditorPart.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "toString" -> fileName;
					case "hashCode" -> System.identityHashCode(proxy);
					case "equals" -> proxy == args[0];
					default -> null;
				});
		sceneCS = scene.hasNonNull("epsg") ? CoordSysFactory.fromEPSG(scene.get("epsg").asInt()) : CoordSysFactory.getNullProjection();
		origin = new C3DOrigin<>(numbers(scene.path("offset"), 3));

		List<CEVariant> variantList = new ArrayList<>();
		for (JsonNode v : scene.path("scenarios"))
			variantList.add(new CEVariant(v.path("id").asText(), v.path("name").asText()));
		variants = new CEVariants(variantList);

		for (JsonNode l : scene.path("layers")) {
			String label = l.path("label").asText();
			boolean visible = l.path("visible").asBoolean(true);
			CELayer layer = l.path("environment").asBoolean() ? new CEEnvironmentLayer(label, visible) : new CELayer(label, visible);
			layers.add(layer);
			if (l.hasNonNull("group"))
				groups.computeIfAbsent(l.get("group").asText(), name -> new CELayerGroup());
			for (JsonNode s : l.path("shapes")) {
				Set<String> scenarios = new LinkedHashSet<>();
				s.path("scenarios").forEach(id -> scenarios.add(id.asText()));
				C3DBoundingBox model = s.has("model") ? new C3DBoundingBox(numbers(s.get("model"), 6)) : null;
				layer.objects.add(new CEShape(layer, new C3DBoundingBox(numbers(s.path("box"), 6)), scenarios, model));
			}
		}

		List<C3DBookmarks.Bookmark> bookmarkList = new ArrayList<>();
		for (JsonNode b : scene.path("bookmarks"))
			bookmarkList.add(new C3DBookmarks.Bookmark(b.path("name").asText(), numbers(b.path("position"), 3), numbers(b.path("rotation"), 2)));
		bookmarks = new C3DBookmarks(bookmarkList);

		Set<String> states = new LinkedHashSet<>();
		scene.path("cameraStates").forEach(n -> states.add(n.asText()));
		cameras = new C3DCameras(states);

		List<IC3DRenderHost> views = new ArrayList<>();
		scene.path("views").forEach(n -> views.add(new C3DOnscreen(n.asText())));
		ui = new CEModelUI(views);
	}

	private static double[] numbers(JsonNode array, int count) {
		double[] values = new double[count];
		for (int i = 0; i < count; i++)
			values[i] = array.path(i).asDouble();
		return values;
	}

	/** The model's tree of layer groups: the model itself in this stand-in. */
	public static CEModel getCEModelTreeAdapter(CEModel model) {
		return model;
	}

	public List<CELayerGroup> getGroups() {
		return new ArrayList<>(groups.values());
	}

	public List<CELayer> getLayers() {
		return layers;
	}

	public CEVariants getVariants() {
		return variants;
	}

	public CoordSys getSceneCS() {
		return sceneCS;
	}

	public C3DOrigin<CEModel> getOrigin() {
		return origin;
	}

	public CESelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public CEModelUI getUI() {
		return ui;
	}

	public ChangeCore getChangeCore() {
		return changeCore;
	}

	public IEditorPart getEditor() {
		return editor;
	}

	public File getProjectFolder() {
		return projectFolder;
	}

	/** While relocation is prevented, the scene's origin must not move. */
	public void preventRelocate() {
		relocateBlocks++;
	}

	public void allowRelocate(boolean relocateNow) {
		relocateBlocks--;
	}
}
