/*
 * Builds a 3VR package from the current model. For each enabled composition and each enabled
 * bookmark it renders a preview image and a set of cube-map frames into a temporary build
 * directory. It records them in an index JSON and then zips the directory into the export file.
 * export snapshots layer visibility, selection and the active variant in ModelState and restores
 * them afterwards, and RenderState does the same for the camera, lighting and view flags of the
 * rendering context. Names are made file-safe and unique once and stored per composition and
 * bookmark, so the index pass reuses exactly the names written to disk.
 */
package com.esri.vrexport;

import com.esri.agol.CoordSysUtil;
import com.esri.core.geometry.SpatialReference;
import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IDerivable;
import com.esri.renderer.IRenderer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.procedural.cemodel.CELayer;
import com.procedural.cemodel.CELayerGroup;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cemodel.CEVariant;
import com.procedural.cemodel.IVisibilityToggleable;
import com.procedural.cga.CGAUtilities;
import com.procedural.cga.UIDerivationContext;
import com.procedural.cityengine.version.Version;
import com.procedural.coords.CoordSys;
import com.procedural.coords.CoordSysFactory;
import com.procedural.coords.ProjectionException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.corebounce.adapters.ChangeCore;
import org.corebounce.io.IOUtilities;
import org.corebounce.io.IOUtilitiesWorkspace;
import org.corebounce.lib3d2.C3DBoundingBox;
import org.corebounce.lib3d2.C3DColor;
import org.corebounce.lib3d2.C3DContext;
import org.corebounce.lib3d2.C3DFrameRenderer;
import org.corebounce.lib3d2.C3DViewFlag;
import org.corebounce.lib3d2.IC3DRenderHost;
import org.corebounce.lib3d2.IC3DVisibilityFilter;
import org.corebounce.lib3d2.state.C3DBookmarks.Bookmark;
import org.corebounce.lib3d2.state.C3DCameras;
import org.corebounce.lib3d2.state.C3DLightState;
import org.corebounce.lib3d2.trans.C3DOrigin;
import org.corebounce.lib3d2.ui.ViewFlagAction;
import org.corebounce.rcp.Log;
import org.corebounce.ui.Managed;
import org.corebounce.util.ArrayUtilities;
import org.corebounce.util.NamePreparator;
import org.corebounce.util.TextUtilities;
import org.corebounce.video.RGB8Frame;
import org.corebounce.video.RGBA8Frame;
import org.corebounce.video.StillFrameFileSink;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Static-only helper; all state for one export lives in locals, in ModelState and RenderState, and
 * in one IndexWriter.
 */
final class VRExporter {

	private static final Log LOG = org.corebounce.ui.Activator.getDefault().log;

	public static final String EXT_3VR = "3vr";
	public static final String EXT_3VR_WITH_DOT = "." + EXT_3VR;
	public static final String EXT_ZIP = "zip";

	public static final String JSON_INDEX = "index.json";

	public static final String IMAGE_PREVIEW = "preview";

	/**
	 * Edge length in pixels of each square cube-map frame; it is also written as the only
	 * resolution of every cube entry in the index.
	 */
	private static final int FRAME_RES = 2048;
	private static final int PREVIEW_RES = 1024;

	// only MS Windows INVALID_CHARS
	private static final char[] INVALID_CHARS_IN_WIN_FILE_NAME = new char[] { '?', '"', '*', '<', '>', '|', ':', '\\',
			'/' };
	/**
	 * Adds '.' and ' ' to the Windows set, so a prefix such as "My View.1" becomes "My_View_1"
	 * before it is made unique.
	 */
	private static final char[] INVALID_CHARS_IN_3VR_FILE_NAME = ArrayUtilities.cat(
			new char[] { '.', ' ' }, INVALID_CHARS_IN_WIN_FILE_NAME);

	private static final char REPLACEMENT_CHAR = '_';

	/**
	 * Entry point that never throws. Any exception from exportInternal, including those it
	 * rethrows after cleanup, is logged here and turned into false. The finally block restores the
	 * model and allows relocation again even on failure.
	 */
	public static boolean export(VRExportSettings settings) {

		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		model.preventRelocate();

		// Must be captured before exportInternal clears the selection and makes every layer group
		// visible, or restore would bring back the export's own state.
		ModelState state = new ModelState(model);

		try {
			return exportInternal(settings);
		}
		catch (Exception e) {
			LOG.severe("VR Export: Export failed.", e);
			return false;
		}
		finally {
			state.restore(model);
			model.allowRelocate(false);
		}
	}

	/**
	 * Returns false when there is no export file, storage cannot be prepared, or writing the index
	 * or the zip fails; the failure is logged and the incomplete export file is deleted.
	 */
	private static boolean exportInternal(VRExportSettings settings) { // SUPPRESS CHECKSTYLE METHOD LENGTH

		CEModel model = CEModelProvider.getDefault().getCurrentModel();

		File exportFile = settings.getExportFile();
		if (exportFile == null) {
			return false;
		}

		// Creates the empty export file and returns a new temporary directory that is zipped and
		// then deleted at the end.
		File buildDir = prepareStorage(exportFile);
		if (buildDir == null) {
			return false;
		}

		// Every preview and frame image goes here, and this directory's name is the relative path
		// used in the index hrefs.
		File resourcesDir = new File(buildDir, VRSchema.DIR_RESOURCE);
		resourcesDir.mkdir();

		IndexWriter indexWriter = new IndexWriter(model.getSceneCS(), model.getOrigin());

		// init
		model.getSelectionProvider().clearSelection();
		// Makes every group visible so each composition's applyVisibility starts from the same
		// state; ModelState puts the original visibility back.
		for (CELayerGroup group : CEModel.getCEModelTreeAdapter(model).getGroups()) {
			group.setVisible(true);
		}

		// With no camera name, the first context in the name-sorted map is used and forced to
		// fixed display settings below. If no render host is attached, the map is empty and next()
		// throws, which export reports as false.
		boolean sharedContext = settings.getCameraName() == null;
		C3DContext context = sharedContext ? getC3DContexts().values().iterator().next() : getC3DContexts().get(
				settings.getCameraName());

		// Snapshots the context before anything changes it; the constructor also sets zero
		// animation delay and high lighting quality for the whole export.
		RenderState rs = new RenderState(model, context);
		// Paired with releaseContext in the finally block below, so the context is released on
		// every path.
		context.renderHost.makeContextCurrent();

		// Cube frames render at FRAME_RES and previews at PREVIEW_RES; both renderers are disposed
		// in the finally block.
		C3DFrameRenderer fr = new C3DFrameRenderer(new Point(FRAME_RES, FRAME_RES), 16);
		C3DFrameRenderer frPreview = new C3DFrameRenderer(new Point(PREVIEW_RES, PREVIEW_RES), 16);

		Map<String, String> metaData = new HashMap<>();
		// Quality metadata is only set for JPEG output; other formats get an empty map.
		if (VRExportSettings.FORMAT_JPG.equals(settings.getImageFormat())) {
			metaData.put("quality", String.valueOf(0.9f));
		}

		// One sink is reused for every image by repointing its file before each frame;
		// try-with-resources closes it after the last one.
		try (StillFrameFileSink sink = new StillFrameFileSink()) {

			sink.setMetadata(metaData);

			// A new Camera is installed on the context for the export. RenderState holds the
			// previous camera and reinstalls it in restore.
			C3DCameras.Camera camera = new C3DCameras.Camera(context.getPreferences(), context.getCamera());
			// Only the shared context is forced into a textured, lit view without overlays; a
			// named camera keeps its own display settings.
			if (sharedContext) {
				camera.setMode(IRenderer.Mode.M_TEXTURED);
				camera.setBits(21); // SUPPRESS CHECKSTYLE MagicNumber
				camera.setWireframeOnShaded(false);
				camera.setLighted(true);
				camera.setTwoSidedLighting(false);
				camera.setBackFaceCulling(false);
				camera.setTerrainMasking(true);
				camera.setShowInfoDisplay(false);
				camera.setShowAxes(false);
				camera.setShowCompass(false);
				camera.setShowGrid(false);
				camera.setShowGizmos(false);
			}
			context.setCamera(camera);
			camera.preventChangeTrigger();

			if (sharedContext) {
				context.backgroundColor = C3DColor.WHITE;
				C3DViewFlag.getViewFlagAction(context, "MODEL").setChecked(true);
				C3DViewFlag.getViewFlagAction(context, "INITIAL_SHAPE").setChecked(true);
				C3DViewFlag.getViewFlagAction(context, "ANALYSIS").setChecked(true);
				C3DViewFlag.getViewFlagAction(context, "ATTRIBUTE").setChecked(true);
				C3DViewFlag.getViewFlagAction(context, "GRAPH").setChecked(false);
			}

			List<Composition> enabledCompositions = settings.getActiveCompositions().getEnabledCompositions();

			// Entries whose value is false are skipped by each of the three bookmark loops, so all
			// three visit the same bookmarks in the same order.
			Set<Entry<Bookmark, Boolean>> bookmarks = settings.getOrderedBookmarkSet();

			// Create unique names for each cubemap and preview (but do not write it to disk yet):
			NamePreparator allNamesPreparator = new NamePreparator(false, REPLACEMENT_CHAR);
			NamePreparator cubemapNamesPreparator = new NamePreparator(false, REPLACEMENT_CHAR);
			Map<CubemapKey, CubemapName> cubemapNames = new HashMap<>();

			// Each composition applies its visibility once. Its previews are rendered for every
			// enabled bookmark first, then its cube frames.
			for (Composition comp : enabledCompositions) {
				// Render Previews:
				comp.applyVisibility(context, model);
				frPreview.multiGetFrameInit(context.renderHost);

				for (Entry<Bookmark, Boolean> en : bookmarks) {
					if (!en.getValue()) {
						continue;
					}
					Bookmark b = en.getKey();
					// The camera jumps to the bookmark with a forced 90-degree perspective view,
					// both for the preview and for the cube pass.
					camera.set(b);
					camera.setPerspective(true);
					camera.setAngleOfView(90.0f);

					// Flushes pending changes so the new camera and visibility take effect before
					// the frame is captured.
					ChangeCore.flushAllCores();

					// Bookmark name followed by composition name: "Street" and "Plan" give
					// "StreetPlan", and the preview becomes "StreetPlan_preview" before
					// sanitizing.
					String cubemapPrefix = getFilePrefix(comp, b);

					// Preview is rendered in one frame, no stitching needed:
					String previewName = getPreviewFilename(cubemapPrefix);
					previewName = uniquifyAndValidateFilename(previewName, allNamesPreparator);
					cubemapPrefix = uniquifyAndValidateFilename(cubemapPrefix, cubemapNamesPreparator);
					// Registered here and looked up again in the cube pass and the index pass with
					// an equal CubemapKey built from the same composition and bookmark objects.
					cubemapNames.put(new CubemapKey(comp, b), new CubemapName(previewName, cubemapPrefix));
					File out = new File(resourcesDir, previewName + "." + settings.getImageFormat());
					// Deleting first replaces a stale file from the same name. Creation and sink
					// failures are only logged, and rendering continues with the next bookmark.
					out.delete();
					try {
						out.createNewFile();
					}
					catch (IOException e) {
						LOG.severe("VR Export: Unable to write preview image.", e);
					}

					try {
						sink.setFile(out);
						sink.setFrame(new RGB8Frame(frPreview.multiGetFrame(context.renderHost)));
					}
					catch (FileNotFoundException e) {
						LOG.severe("VR Export: Unable to set frame sink.", e);
					}
				}
				frPreview.multiGetFrameEnd(context.renderHost);

				// Render Cubemaps:
				fr.multiGetCubeFramesInit(context.renderHost);

				// Render components for each bookmark:
				for (Entry<Bookmark, Boolean> en : bookmarks) {
					if (!en.getValue()) {
						continue;
					}
					Bookmark b = en.getKey();
					camera.set(b);
					camera.setPerspective(true);
					camera.setAngleOfView(90.0f);

					ChangeCore.flushAllCores();

					// The lookup finds the entry because the preview loop above registered the
					// same composition with every bookmark this loop visits.
					CubemapName cubemapNamings = cubemapNames.get(new CubemapKey(comp, b));
					String cubemapPrefix = cubemapNamings.cubemapPrefix;

					// The number of frames depends on the stereo mode. Each frame is written as
					// prefix_dimI_index.format, e.g. "StreetPlan_2048_3.png" for frame 3 when dimI
					// is 2048 and the format is png.
					RGBA8Frame[] frames = fr.multiGetCubeFrames(context.renderHost, settings.getStereoMode(), 0);

					for (int i = 0; i < frames.length; i++) {
						String outputFilename = cubemapPrefix + "_" + frames[i].dimI + "_" + i + "." + settings
								.getImageFormat();
						File out = new File(resourcesDir, outputFilename);
						out.delete();
						try {
							out.createNewFile();
						}
						catch (IOException e) {
							LOG.severe("VR Export: Unable to create frame file " + out, e);
						}

						try {
							sink.setFile(out);
							sink.setFrame(new RGB8Frame(frames[i]));
						}
						catch (FileNotFoundException e) {
							LOG.severe("VR Export: Unable to write to frame file " + out, e);
						}
					}

				}
				fr.multiGetCubeFramesEnd(context.renderHost);
			}

			// Translate enabledCompositions into 3vrcomposition, create the viewpoints/scenes:
			for (Entry<Bookmark, Boolean> en : bookmarks) {
				if (!en.getValue()) {
					continue;
				}
				Bookmark b = en.getKey();
				for (Composition comp : enabledCompositions) {
					// cubemap names were already registered in previous step:
					CubemapName cubemapNamings = cubemapNames.get(new CubemapKey(comp, b));
					indexWriter.addCube(resourcesDir.getName(), cubemapNamings.previewName,
							cubemapNamings.cubemapPrefix, settings.getImageFormat(), FRAME_RES);
					// The position in the enabled list matches the scenario order written by
					// jsonGetCompositions, which uses the same filter.
					indexWriter.addContent(enabledCompositions.indexOf(comp));
				}
				indexWriter.addBookmark(b);
			}
			camera.allowChangeTrigger();
		}
		catch (IOException e) {
			LOG.severe("VR Export: error while rendering 3vr", e);
			IOUtilities.delete(buildDir);
			exportFile.delete();
			throw new RuntimeException(e);
		}
		catch (Exception e) {
			LOG.severe("VR Export: error while rendering 3vr", e);
			IOUtilities.delete(buildDir);
			exportFile.delete();
			throw e;
		}
		finally {
			// Runs on success and failure: the GL context is released first, then camera, lighting
			// and view flags are put back.
			context.renderHost.releaseContext();
			rs.restore(model, context);
			fr.dispose();
			frPreview.dispose();
		}

		// Index and zip failures are logged separately, and the zip is still attempted after an
		// index failure. Either failure makes the result false.
		boolean written = true;
		// write data json
		try {
			indexWriter.write(buildDir, settings.getActiveCompositions(), settings.getActiveExtent());
		}
		catch (IOException | ProjectionException e) {
			LOG.severe("VR Export: error while writing index json", e);
			written = false;
		}

		// zip
		try {
			IOUtilitiesWorkspace.saveZipFile(new NullProgressMonitor(), exportFile, buildDir, buildDir);
		}
		catch (IOException e) {
			LOG.severe("VR Export: error while zipping 3vr package", e);
			written = false;
		}

		// clean up
		IOUtilities.delete(buildDir);
		if (!written) {
			exportFile.delete();
		}

		return written;
	}

	private static String getPreviewFilename(String cubemapPrefix) {
		return cubemapPrefix + "_" + IMAGE_PREVIEW;
	}

	private static String getFilePrefix(Composition comp, Bookmark b) {
		return b.getName() + comp.getName();
	}

	/**
	 * Replaces every character in INVALID_CHARS_IN_3VR_FILE_NAME before uniquing. Uniqueness holds
	 * only within the given preparator.
	 */
	private static String uniquifyAndValidateFilename(String name, NamePreparator namePreparator) {
		for (char c : INVALID_CHARS_IN_3VR_FILE_NAME) {
			name = name.replace(c, REPLACEMENT_CHAR);
		}
		return namePreparator.makeUniqueByNumber(name);
	}

	/**
	 * Prepares 3vrFile and a source directory.
	 * 
	 * @param exportFile
	 *            a file to be written after the store directory has been written into a zip archive
	 * @return The store directory, or null if failed.
	 */
	private static File prepareStorage(File exportFile) {

		try {
			// Only an existing regular file is deleted. If a directory has that name,
			// createNewFile does not produce a file, isFile is false below, and the directory
			// message is logged.
			if (exportFile.exists() && exportFile.isFile()) {
				exportFile.delete();
			}
			exportFile.createNewFile();
		}
		catch (IOException e) {
			LOG.severe("3VR Export: failed to create 3vr package file", e);
			// Nulling the file routes control to the failure branch, which logs the generic
			// permission message.
			exportFile = null;
		}

		if ((exportFile != null) && exportFile.isFile()) {
			return IOUtilities.createTempDir(EXT_3VR, EXT_ZIP);
		}
		else {
			if (exportFile != null && exportFile.isDirectory()) {
				LOG.severe("Could not write to file '" + exportFile
						+ "' because a directory with same name already exists.");
			}
			else {
				LOG.severe("Could not write to file '" + exportFile + "'. Possibly no permission.");
			}
			return null;
		}
	}

	/**
	 * Keys are camera display names in a TreeMap, so iteration follows name order. A later host
	 * whose camera has the same name overwrites an earlier one. Without a model, UI or scene the
	 * result is an empty immutable map.
	 */
	static Map<String, C3DContext> getC3DContexts() {
		Map<String, C3DContext> c3dContexts = new TreeMap<>();
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		if (model == null || model.getUI() == null || model.getUI().getScene() == null) {
			return Collections.emptyMap();
		}

		for (IC3DRenderHost host : model.getUI().getScene().getAttachedRenderHosts()) {
			C3DContext c3dContext = host.getC3DContext();
			if (c3dContext != null) {
				c3dContexts.put(c3dContext.getCamera().getPrettyName(), c3dContext);
			}
		}
		return c3dContexts;
	}

	/**
	 * Snapshot of the rendering context taken before the export changes it; restore writes every
	 * captured value back.
	 */
	private static final class RenderState {

		C3DCameras.Camera camera;
		IC3DVisibilityFilter visibilityFilter;
		C3DColor backgroundColor;
		int animationDelay;
		C3DLightState.SSAOSamples ssaoSamples;
		C3DLightState.ShadowQuality shadowQuality;
		C3DLightState.TransparencyQuality transparencyQuality;
		Map<ViewFlagAction, Boolean> viewFlags;

		RenderState(CEModel model, C3DContext c3dContext) {

			this.camera = c3dContext.getCamera();
			this.visibilityFilter = c3dContext.getVisibilityFilter();
			this.backgroundColor = c3dContext.backgroundColor;
			this.animationDelay = c3dContext.animationDelay;
			this.ssaoSamples = c3dContext.light.ssaoSamples;
			this.shadowQuality = c3dContext.light.lightShadowQuality;
			this.transparencyQuality = c3dContext.light.transparencyQuality;

			c3dContext.animationDelay = 0;
			c3dContext.light.ssaoSamples = C3DLightState.SSAOSamples.D;
			c3dContext.light.lightShadowQuality = C3DLightState.ShadowQuality.HIGH;
			c3dContext.light.transparencyQuality = C3DLightState.TransparencyQuality.HIGH;

			// View flags are captured after the lighting overrides; exportInternal changes flags
			// later in shared mode, and restore puts them all back.
			this.viewFlags = C3DViewFlag.captureAllViewFlags(c3dContext);

		}

		void restore(CEModel model, C3DContext c3dContext) {
			c3dContext.setCamera(this.camera);
			c3dContext.setVisibilityFilter(this.visibilityFilter);
			c3dContext.backgroundColor = this.backgroundColor;
			c3dContext.animationDelay = this.animationDelay;
			c3dContext.light.ssaoSamples = this.ssaoSamples;
			c3dContext.light.lightShadowQuality = this.shadowQuality;
			c3dContext.light.transparencyQuality = this.transparencyQuality;
			C3DViewFlag.restoreAllViewFlags(c3dContext, this.viewFlags);
		}
	}

	public static class NamedEnablable {
		private String name;
		private boolean enabled;

		protected NamedEnablable(String name, boolean enabled) {
			this.name = name;
			this.enabled = enabled;
		}

		public String getName() {
			return name;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	/**
	 * Each boolean array lines up index by index with its list, so restore assumes the layer and
	 * group lists still have the same entries as at capture time.
	 */
	private static final class ModelState {

		private final CEVariant variant;
		private final ISelection selection;
		private final List<CELayerGroup> layerGroups;
		private final List<CELayer> layers;
		private final boolean[] layerGroupStates;
		private final boolean[] layerStates;

		ModelState(CEModel model) {
			layerGroups = CEModel.getCEModelTreeAdapter(model).getGroups();
			layers = model.getLayers();
			variant = model.getVariants().getActiveVariant();
			selection = model.getSelectionProvider().getSelection();
			layerGroupStates = captureVisibility(layerGroups);
			layerStates = captureVisibility(layers);
		}

		<T extends IVisibilityToggleable> boolean[] captureVisibility(List<T> l) {
			boolean[] states = new boolean[l.size()];
			int i = 0;
			for (IVisibilityToggleable b : l) {
				states[i++] = b.isVisible();
			}
			return states;
		}

		/**
		 * Restores visibility, then selection and variant, and flushes so the UI reflects the
		 * restored state at once.
		 */
		void restore(CEModel model) {
			for (int i = 0; i < layerGroupStates.length; i++) {
				layerGroups.get(i).setVisible(layerGroupStates[i]);
			}

			for (int i = 0; i < layerStates.length; i++) {
				layers.get(i).setVisible(layerStates[i]);
			}
			model.getSelectionProvider().setSelection(selection);
			model.getVariants().setActiveVariant(variant);
			ChangeCore.flushAllCores();
		}

	}

	/**
	 * Accumulates index entries in call order and serializes them once in write.
	 */
	private static class IndexWriter {

		private final C3DOrigin<?> origin;
		private final CoordSys sceneCS;
		private final ArrayList<Object> jsonData;
		private final ArrayList<Object> jsonViews;
		/**
		 * Contents collected for the bookmark currently being added; addBookmark hands the list to
		 * its view and starts a new one.
		 */
		private ArrayList<Object> jsonContents;

		public IndexWriter(CoordSys sceneCS, C3DOrigin<?> origin) {
			this.jsonData = new ArrayList<>();
			this.jsonViews = new ArrayList<>();
			this.jsonContents = new ArrayList<>();
			// Substitutes the null projection so convertToCoordSys and the spatial reference
			// always have a coordinate system to work with.
			this.sceneCS = sceneCS == null ? CoordSysFactory.getNullProjection() : sceneCS;
			this.origin = origin;
		}

		/**
		 * Both paths are relative to the package root. The href names the cube prefix with the
		 * format suffix, not a single frame file.
		 */
		public void addCube(String relDir, String previewName, String cubeName, String cubeSuffix, int size) {
			Map<String, Object> level0 = new LinkedHashMap<>();
			level0.put(VRSchema.TAG_THUMBNAIL,
					VRSchema.DIR_CUR + VRSchema.DIR_SEP + relDir + VRSchema.DIR_SEP + previewName + "." + cubeSuffix);
			level0.put(VRSchema.TAG_HREF,
					VRSchema.DIR_CUR + VRSchema.DIR_SEP + relDir + VRSchema.DIR_SEP + cubeName + "." + cubeSuffix);
			level0.put(VRSchema.TAG_RESOLUTIONS, new int[] { size });

			Map<String, Object> level1 = new LinkedHashMap<>();
			level1.put(VRSchema.TAG_CUBE, level0);
			jsonData.add(level1);
		}

		/**
		 * Refers to the last data entry, so it must be called right after the matching addCube;
		 * index selects the scenario.
		 */
		public void addContent(int index) {
			Map<String, Object> level0 = new LinkedHashMap<>();
			level0.put(VRSchema.TAG_DATAREF,
					VRSchema.DIR_CUR + VRSchema.DIR_SEP + VRSchema.TAG_DATA + VRSchema.DIR_SEP + (jsonData.size() - 1));
			level0.put(VRSchema.TAG_SCENARIOREF,
					VRSchema.DIR_CUR + VRSchema.DIR_SEP + VRSchema.TAG_SCENARIOS + VRSchema.DIR_SEP + index);
			jsonContents.add(level0);
		}

		/**
		 * Heading is the negated Y rotation and tilt is the X rotation plus 90. A rotation of x =
		 * -30, y = 45 gives tilt 60 and heading -45.
		 */
		public void addBookmark(Bookmark b) {
			Map<String, Object> level0 = new LinkedHashMap<>();
			level0.put(VRSchema.TAG_POSITION, convertToCoordSys(b.getTranslateWC().c));
			level0.put(VRSchema.TAG_HEADING, -b.getRotate().y());
			level0.put(VRSchema.TAG_TILT, b.getRotate().x() + 90f);

			Map<String, Object> level1 = new LinkedHashMap<>();
			level1.put(VRSchema.TAG_CAMERA, level0);
			level1.put(VRSchema.TAG_CONTENT, jsonContents);
			level1.put(VRSchema.TAG_NAME, b.getName());

			jsonViews.add(level1);
			jsonContents = new ArrayList<>();
		}

		/**
		 * The extent is mapped from render to world coordinates and then to scene axes before
		 * being written with the scene metadata, spatial reference, scenarios, views and data.
		 */
		public void write(File buildDir, Compositions compositions, C3DBoundingBox activeExtent)
				throws JsonGenerationException, JsonMappingException, IOException, ProjectionException {

			double[] min = convertToCoordSys(origin.render2wc(activeExtent.getMin().c));
			double[] max = convertToCoordSys(origin.render2wc(activeExtent.getMax().c));

			Map<String, Object> scene = new LinkedHashMap<>();
			scene.put(VRSchema.TAG_VERSION, VRSchema.VERSION);
			scene.put(VRSchema.TAG_AUTHORING_APP, "CityEngine");
			scene.put(VRSchema.TAG_AUTHORING_APP_VERSION, Version.VERSION_STRING);
			scene.put(VRSchema.TAG_VIEWING_MODE, "local");

			SpatialReference spatialReference = CoordSysUtil.createSpatialReference(sceneCS);
			// The spatial reference's JSON is parsed back into a map so it nests as an object
			// instead of an escaped string.
			scene.put(VRSchema.TAG_SPATIAL_REFERENCE,
					new ObjectMapper().readValue(spatialReference.toJson(), LinkedHashMap.class));

			Map<String, Object> extent = new LinkedHashMap<>();
			extent.put(VRSchema.TAG_XMIN, min[0]);
			extent.put(VRSchema.TAG_XMAX, max[0]);
			// Scene Y is the negated render Z, so the render minimum corner yields the larger Y.
			// Render z from -5 to 10 gives y values 5 and -10, and ymin comes from max.
			extent.put(VRSchema.TAG_YMIN, max[1]);
			extent.put(VRSchema.TAG_YMAX, min[1]);
			extent.put(VRSchema.TAG_ZMIN, min[2]);
			extent.put(VRSchema.TAG_ZMAX, max[2]);
			scene.put(VRSchema.TAG_EXTENT, extent);

			// Every scenario gets the same position: the origin offset converted to scene axes.
			Object[] jsonCompositions = compositions.jsonGetCompositions(convertToCoordSys(origin.getOffset(new double[3])));

			Map<String, Object> jsonScenario = new LinkedHashMap<>();
			jsonScenario.put(VRSchema.TAG_SCENARIOS, jsonCompositions);
			jsonScenario.put(VRSchema.TAG_VIEWS, jsonViews);
			jsonScenario.put(VRSchema.TAG_DATA, jsonData);
			jsonScenario.put(VRSchema.TAG_SCENE, scene);
			new ObjectMapper().writeValue(new File(buildDir, JSON_INDEX), jsonScenario);
		}

		/**
		 * Divides by the meters-per-unit factor and maps (x, y, z) to (x, -z, y). With toMeter 2,
		 * (1, 2, 3) becomes (0.5, -1.5, 1).
		 */
		private double[] convertToCoordSys(double[] position) {
			// swap from Y-up render axes to Z-up, scaled to scene units
			double scaleFactor = 1d / sceneCS.getToMeter();
			return new double[] { position[0] * scaleFactor, -position[2] * scaleFactor, position[1] * scaleFactor };
		}
	}

	record CubemapName(String previewName, String cubemapPrefix) {
	}

	 record CubemapKey(Composition composition, Bookmark bookmark) {
	}

	/**
	 * Owns the ordered composition list; its order defines tree item positions and, after
	 * filtering, scenario indices.
	 */
	public static abstract class Compositions {

		public final List<Composition> compositions = new ArrayList<>();

		public abstract void add(String string);

		/**
		 * Renames the composition against the names already present before appending it.
		 */
		public void add(Composition composition, boolean forceUnique) {
			composition.setName(getUniqueName(composition.getName(), forceUnique));
			compositions.add(composition);
		}

		public List<Composition> getEnabledCompositions() {
			final List<Composition> enabledCompositions = new ArrayList<>(compositions.size());
			for (Composition comp : compositions) {
				if (comp.isEnabled() && comp.hasEnabledComponents()) {
					enabledCompositions.add(comp);
				}
			}
			return enabledCompositions;
		}

		/**
		 * Returns null, not an empty array, when nothing is enabled. Otherwise one name and
		 * position entry per enabled composition, in list order.
		 */
		public Object[] jsonGetCompositions(double[] wcNull) {
			List<Composition> enabledCompositions = getEnabledCompositions();
			if (enabledCompositions.isEmpty()) {
				return null;
			}

			Object[] result = new Object[enabledCompositions.size()];
			int i = 0;
			for (Composition comp : enabledCompositions) {
				Map<String, Object> obj = new LinkedHashMap<>();
				obj.put(VRSchema.TAG_NAME, comp.getName());
				obj.put(VRSchema.TAG_POSITION, wcNull);
				result[i++] = obj;
			}
			return result;
		}

		protected String getUniqueName(final String name, final boolean forceUnique) {
			Set<String> existingNames = new HashSet<>(compositions.size());
			for (Composition composition : compositions) {
				existingNames.add(composition.getName());
			}
			return TextUtilities.makeUniqueByNumber(name, existingNames, !forceUnique);
		}

		/**
		 * Rebuilds one top-level item per composition in list order and selects the top item if
		 * there is one.
		 */
		public void refreshCompositionTree(Managed<Tree> treeMng) {
			treeMng.get().removeAll();
			for (Composition comp : compositions) {
				createCompositionTreeItem(treeMng, comp);
			}

			if (treeMng.get().getTopItem() != null) {
				treeMng.get().setSelection(treeMng.get().getTopItem());
			}
		}

		protected TreeItem createCompositionTreeItem(Managed<Tree> treeMng, Composition comp) {
			TreeItem root = new TreeItem(treeMng.get(), SWT.NONE);
			root.setText(comp.getName());
			root.setChecked(comp.isEnabled());
			return root;
		}

		/**
		 * Returns the composition of the first selected item that resolves to one, or null.
		 */
		public Composition getSelectedComposition(Managed<Tree> treeMng) {
			Composition sel = null;
			TreeItem[] selection = treeMng.get().getSelection();
			for (int i = 0; i < selection.length; i++) {
				sel = getComposition(treeMng, selection[i]);
				if (sel != null) {
					break;
				}
			}
			return sel;
		}

		/**
		 * A top-level item maps to its composition by tree index, and a second-level item maps to
		 * its parent's composition. Deeper items give null. This depends on tree order matching
		 * the list.
		 */
		public Composition getComposition(Managed<Tree> treeMng, TreeItem selection) {
			Composition sel = null;
			if (selection.getParentItem() == null) {
				// composition root element is selected
				sel = compositions.get(treeMng.get().indexOf(selection));
			}
			else if (selection.getParentItem().getParentItem() == null) {
				// if parent item does not have parent then we have an option, so use its composition
				sel = compositions.get(treeMng.get().indexOf(selection.getParentItem()));
			}
			return sel;
		}
	}

	public static abstract class Composition extends NamedEnablable implements Cloneable {
		protected Composition(String name, boolean enabled) {
			super(name, enabled);
		}

		public abstract void applyVisibility(C3DContext context, CEModel model);

		public abstract boolean hasEnabledComponents();

		public abstract C3DBoundingBox getActiveExtent();

		@Override
		public abstract Composition clone() throws CloneNotSupportedException;

		/**
		 * Adds each derivable's shape bounds, plus the derived model bounds when its derivation
		 * context is a live UIDerivationContext.
		 */
		protected static void addShapeAndModelExtents(C3DBoundingBox extent, Object[] things) {
			for (IDerivable shape : CGAUtilities.findDerivables(things)) {
				extent.add(shape.getBoundingBox());
				DerivationContext dc = shape.getDerivationContext();
				if (dc == null || dc.isDisposed()) {
					continue;
				}
				if (dc instanceof UIDerivationContext udc) {
					extent.add(udc.getBoundingBox());
				}
			}
		}
	}
}
