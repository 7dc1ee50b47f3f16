// Stand-in for the web portal (a server that cannot be had here): keeps each item in a folder of
// its own below the portal's folder, with the uploaded file, its thumbnail and item.json (the
// item's properties). A portal that does not know the VR item type refuses items of that type.
package com.esri.core.portal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.esri.agol.common.ProgressDialog;
import com.esri.core.io.EsriServiceException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Portal {
	public static final String ITEM_JSON = "item.json";

	private final File folder;
	private final boolean knowsVRType;

	public Portal(File folder, boolean knowsVRType) {
		this.folder = folder;
		this.knowsVRType = knowsVRType;
	}

	/** The item with this title, or null. */
	public PortalItem findItem(String title) throws IOException {
		File[] items = folder.listFiles(f -> new File(f, ITEM_JSON).isFile());
		for (File item : items == null ? new File[0] : items) {
			JsonNode props = new ObjectMapper().readTree(new File(item, ITEM_JSON));
			if (title.equals(props.path("title").asText()))
				return new PortalItem(item.getName());
		}
		return null;
	}

	public PortalItem addOrUpdateItem(PortalItem existingItem, Map<String, Object> props, String user,
			ProgressDialog dialog, File file) throws EsriServiceException, IOException {
		if (props.get("type") == PortalItemType.VR_EXPERIENCE && !knowsVRType)
			throw new EsriServiceException("Item type not valid: " + props.get("type"));
		String id = existingItem != null ? existingItem.getId() : UUID.randomUUID().toString().replace("-", "");
		File item = new File(folder, id);
		item.mkdirs();
		Map<String, Object> stored = new LinkedHashMap<>(props);
		stored.put("type", String.valueOf(props.get("type")));
		stored.put("owner", user);
		stored.put("name", file.getName());
		Files.copy(file.toPath(), new File(item, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (props.get("thumbnail") != null) {
			File thumbnail = new File((String) props.get("thumbnail"));
			String name = "thumbnail" + thumbnail.getName().substring(thumbnail.getName().lastIndexOf('.'));
			Files.copy(thumbnail.toPath(), new File(item, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			stored.put("thumbnail", name);
		}
		new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(new File(item, ITEM_JSON), stored);
		dialog.setMessage("Uploaded " + file.getName() + " as item " + id);
		return new PortalItem(id);
	}
}
