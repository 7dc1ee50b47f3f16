/*
 * Runs exports through the host's script entry point, Host.main with "script", a scene file,
 * setter commands applied in order and a final "export". It checks the written .3vr zip by its
 * entry names and its index.json. Other tests check VRExportSettings directly against scenes
 * opened through CEModelProvider. The helpers plainScene, entries and index are shared with
 * ExportWizardTest and ShareTest.
 */
package com.esri.vrexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import com.esri.vrexport.VRExportSettings.EditMode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.host.Host;

import org.eclipse.core.commands.ExecutionException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptedExportTest {
	/**
	 * A relative path, resolved against the working directory; all three test classes use this
	 * scene.
	 */
	static final String CITY = "stubs/scene/City.json";

	@TempDir
	File dir;

	/** A scene of one layer with one shape, one bookmark and one 3D view. */
	static File plainScene(File dir, boolean layerVisible) throws Exception {
		File scene = new File(dir, "Plain.json");
		// Other tests edit this exact text with replace(), on the views array and the Here
		// bookmark, so changing its spacing breaks them.
		Files.writeString(scene.toPath(), "{\"layers\": [{\"label\": \"A\", \"visible\": " + layerVisible
				+ ", \"shapes\": [{\"box\": [0, 0, 0, 1, 1, 1]}]}], \"bookmarks\": [{\"name\": \"Here\", \"position\": [0, 1, 0]}], \"views\": [\"V\"]}");
		return scene;
	}

	static Set<String> entries(File zip) throws Exception {
		try (ZipFile z = new ZipFile(zip)) {
			// Sorted, so a failing comparison prints the names in order.
			Set<String> names = new TreeSet<>();
			z.stream().forEach(e -> names.add(e.getName()));
			return names;
		}
	}

	static JsonNode index(File zip) throws Exception {
		try (ZipFile z = new ZipFile(zip)) {
			// The whole tree is parsed before the try closes the zip, so the returned node stays
			// usable.
			return new ObjectMapper().readTree(z.getInputStream(z.getEntry("index.json")));
		}
	}

	@Test
	void scriptExportsTheChosenViewsAndScenario() throws Exception {
		Host.main(new String[] { "script", CITY, "setOutputPath=" + dir, "setBookmarks=Plaza,Tower View", "setScenarios=plan",
				"setImageFormat=png", "setRenderSettings=Aerial", "export" });

		// The package is named after the scene file: City.json gives City.3vr.
		File vr = new File(dir, "City.3vr");
		Set<String> expected = new TreeSet<>(List.of("index.json"));
		// Each file name is the view name, then the scenario name, each with spaces as
		// underscores, for example "Tower_ViewPlan_2030_2048_3.png"; the extension follows
		// setImageFormat.
		for (String view : List.of("Plaza", "Tower_View")) {
			expected.add("resources/" + view + "Plan_2030_preview.png");
			for (int i = 0; i < 6; i++)
				expected.add("resources/" + view + "Plan_2030_2048_" + i + ".png");
		}
		assertEquals(expected, entries(vr));

		JsonNode index = index(vr);
		JsonNode scene = index.get("scene");
		assertEquals("1.1", scene.get("version").asText());
		// The wkid comes from the scene's epsg.
		assertEquals(2056, scene.get("spatialReference").get("wkid").asInt());
		// The plan's shapes and models and the checked views, in scene coordinates: the shape of
		// the other scenario only (x -120) and the hidden layer (z up to 12) are left out.
		assertEquals("{\"xmin\":2599900.0,\"xmax\":2600100.0,\"ymin\":1199960.0,\"ymax\":1200080.0,\"zmin\":0.0,\"zmax\":75.0}",
				scene.get("extent").toString());
		assertEquals("[{\"name\":\"Plan 2030\",\"position\":[2600000.0,1200000.0,0.0]}]", index.get("scenarios").toString());
		// Views follow the setBookmarks order, so index 1 is Tower View.
		JsonNode view = index.get("views").get(1);
		assertEquals("Tower View", view.get("name").asText());
		assertEquals("{\"position\":[2600080.0,1200080.0,60.0],\"heading\":135.0,\"tilt\":60.0}", view.get("camera").toString());
		// The view points at data entry 1, its cube, and at scenario 0, the only one exported.
		assertEquals("[{\"dataRef\":\"./data/1\",\"scenarioRef\":\"./scenarios/0\"}]", view.get("content").toString());
		assertEquals("{\"cube\":{\"thumbnail\":\"./resources/Tower_ViewPlan_2030_preview.png\",\"href\":\"./resources/Tower_ViewPlan_2030.png\",\"resolutions\":[2048]}}",
				index.get("data").get(1).toString());
	}

	@Test
	void editModeFallsBackFromScenariosToLayerCompositionsToNone() throws Exception {
		CEModelProvider.getDefault().open(new File(CITY));
		VRExportSettings settings = new VRExportSettings();
		// City has scenarios, so the default is VARIANTS; clearing them gives NONE, not a layer
		// composition.
		assertEquals(EditMode.VARIANTS, settings.getEditMode());
		settings.setScenarios(null);
		assertEquals(EditMode.NONE, settings.getEditMode());

		CEModelProvider.getDefault().open(plainScene(dir, true));
		// A scene without scenarios falls back to layer compositions only while it has a visible
		// layer.
		assertEquals(EditMode.LAYER_COMPOSITION, new VRExportSettings().getEditMode());
		CEModelProvider.getDefault().open(plainScene(dir, false));
		assertEquals(EditMode.NONE, new VRExportSettings().getEditMode());
	}

	@Test
	void settingsIgnoreUnknownBookmarksAndFormatsAndRefuseInvalidPaths() throws Exception {
		CEModelProvider.getDefault().open(new File(CITY));
		VRExportSettings settings = new VRExportSettings();
		// For City the default output path ends in scene/models.
		assertTrue(settings.getOutputPath().endsWith("scene" + File.separator + "models"));
		assertEquals("City", settings.getSceneName());
		// "Top" is also a camera state's name.
		assertEquals(List.of("Plaza", "Tower View"), settings.getOrderedBookmarkSet().stream().map(e -> e.getKey().getName()).toList());

		// Unknown bookmark names are dropped silently and the known ones are kept.
		settings.setBookmarks(List.of("Plaza", "Nowhere"));
		assertEquals(List.of("Plaza"), settings.getBookmarks());

		settings.setImageFormat("png");
		// An unsupported format is ignored and the previous one kept.
		settings.setImageFormat("gif");
		assertEquals("png", settings.getImageFormat());

		settings.setOutputPath(dir.getPath());
		// A NUL character and an empty text are both refused with ExecutionException, and the last
		// valid path stays set.
		assertThrows(ExecutionException.class, () -> settings.setOutputPath("bad\0path"));
		assertThrows(ExecutionException.class, () -> settings.setOutputPath(""));
		assertEquals(dir.getPath(), settings.getOutputPath());
	}

	@Test
	void viewsWhoseNamesClashAsFileNamesGetNumberedFiles() throws Exception {
		File scene = plainScene(dir, true);
		// "A.b" and "A b" both become "A_b" in file names, so the second view's files get a "_2"
		// after the composition name.
		Files.writeString(scene.toPath(), Files.readString(scene.toPath()).replace("{\"name\": \"Here\", \"position\": [0, 1, 0]}",
				"{\"name\": \"A.b\"}, {\"name\": \"A b\"}"));
		Host.main(new String[] { "script", scene.getPath(), "setOutputPath=" + dir, "setBookmarks=A.b,A b", "export" });
		Set<String> names = entries(new File(dir, "Plain.3vr"));
		assertTrue(names.containsAll(List.of("resources/A_bLayer_Composition_1_preview.jpg", "resources/A_bLayer_Composition_1_preview_2.jpg",
				"resources/A_bLayer_Composition_1_2048_5.jpg", "resources/A_bLayer_Composition_1_2_2048_5.jpg")), names.toString());
		// 15 entries: index.json plus 2 views times a preview and 6 faces.
		assertEquals(15, names.size());
	}
}
