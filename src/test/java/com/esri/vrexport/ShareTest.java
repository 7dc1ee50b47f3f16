/*
 * Tests sharing an exported package. City is first exported through the script entry point. The
 * package is then shared with Host.main("share", package, portal folder, options), where the
 * portal is a local folder holding one subfolder per item with item.json. The tests check the
 * stored properties, the copied package and thumbnail, updating an item by its title, the fallback
 * item type, and the handling of version and extent in a hand-made package.
 */
package com.esri.vrexport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.procedural.host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShareTest {
	@TempDir
	File dir;

	File exportCity() throws Exception {
		// Exports only the Plaza view in the "today" scenario, to City.3vr in the temporary
		// folder.
		Host.main(new String[] { "script", ScriptedExportTest.CITY, "setOutputPath=" + dir, "setBookmarks=Plaza", "setScenarios=today", "export" });
		return new File(dir, "City.3vr");
	}

	/** Shares the package and returns the portal's only item. */
	File share(File vr, String... options) throws Exception {
		File portal = new File(dir, "portal");
		// Arguments are share, the package, the portal folder, then the options unchanged;
		// share(vr, "city", "--no-vr-type") gives five.
		String[] args = new String[3 + options.length];
		args[0] = "share";
		args[1] = vr.getPath();
		args[2] = portal.getPath();
		System.arraycopy(options, 0, args, 3, options.length);
		Host.main(args);
		// Only folders count, since the portal keeps one per item; exactly one after a second
		// share means the item was updated, not added.
		File[] items = portal.listFiles(File::isDirectory);
		assertEquals(1, items.length);
		return items[0];
	}

	static JsonNode props(File item) throws Exception {
		return new ObjectMapper().readTree(new File(item, "item.json"));
	}

	@Test
	void shareUploadsAnExportedPackageWithItsThumbnailAndUpdatesIt() throws Exception {
		File vr = exportCity();
		// A comma-separated option becomes the tag list, so "city,vr" gives ["city","vr"].
		File item = share(vr, "city,vr");
		JsonNode props = props(item);
		assertEquals("360 VR Experience", props.get("type").asText());
		assertEquals("City", props.get("title").asText());
		assertEquals("private", props.get("access").asText());
		assertEquals("1.1", props.get("formatVersion").asText());
		assertEquals("[\"city\",\"vr\"]", props.get("tags").toString());
		// The extent of the export around Bern, in longitude and latitude degrees.
		assertTrue(props.get("extent").asText().matches("\\[\\[7\\.43\\d+, 46\\.95\\d+\\], \\[7\\.44\\d+, 46\\.95\\d+\\]\\]"), props.get("extent").asText());
		// The item holds a byte-for-byte copy of the package.
		assertArrayEquals(java.nio.file.Files.readAllBytes(vr.toPath()), java.nio.file.Files.readAllBytes(new File(item, "City.3vr").toPath()));
		assertTrue(new File(item, "thumbnail.jpg").length() > 0);

		// Sharing the same title again returns the same item, and its tags are replaced, not
		// merged.
		assertEquals(item, share(vr, "city"));
		assertEquals("[\"city\"]", props(item).get("tags").toString());
	}

	@Test
	void portalWithoutTheVRTypeGetsADesktopApplicationTemplateTagged3VR() throws Exception {
		// This portal refuses the VR type, so the share falls back to another item type and adds
		// the 3VR tag.
		JsonNode props = props(share(exportCity(), "city", "--no-vr-type"));
		assertEquals("Desktop Application Template", props.get("type").asText());
		assertEquals("[\"city\",\"3VR\"]", props.get("tags").toString());
	}

	@Test
	void unknownVersionIsReportedAndNoSpatialReferenceMeansNoExtent() throws Exception {
		File vr = new File(dir, "Old.3vr");
		// A minimal package: only index.json, with version 2.0 and an extent but no
		// spatialReference.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(vr))) {
			zip.putNextEntry(new ZipEntry("index.json"));
			zip.write("{\"scene\": {\"version\": \"2.0\", \"extent\": {\"xmin\": 0, \"xmax\": 1, \"ymin\": 0, \"ymax\": 1}}}".getBytes());
		}
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The version notice is printed to standard output, so it is captured here and restored in
		// finally, even when an assertion fails.
		System.setOut(new PrintStream(printed, true));
		try {
			JsonNode props = props(share(vr));
			// The title is the package file's name without its extension.
			assertEquals("Old", props.get("title").asText());
			assertEquals("2.0", props.get("formatVersion").asText());
			assertFalse(props.has("extent"));
			// No thumbnail is stored, as this package holds no image.
			assertFalse(props.has("thumbnail"));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("info: Unknown package version: 2.0"), printed.toString());
	}
}
