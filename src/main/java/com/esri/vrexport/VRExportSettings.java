/*
 * Holds the settings for exporting a scene as a 3VR panorama experience: the output folder, the
 * experience name, the render camera, the stereo mode, the image format, which bookmarks are
 * exported, and which set of compositions (none, layer compositions or scenarios) controls
 * visibility. update() rebuilds this state from the active editor and the current model. It keeps
 * bookmark check marks and composition choices unless the editor or its models folder changed.
 * Script methods and the export wizard read and write the same fields, and export() either opens
 * the wizard or passes this object to VRExporter. Each composition type applies its own visibility
 * to a 3D context and reports the bounding box of what it shows; getActiveExtent merges these
 * boxes with the positions of checked bookmarks.
 */
package com.esri.vrexport;

import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IDerivable;
import com.esri.vrexport.VRExporter.Composition;
import com.esri.vrexport.VRExporter.Compositions;
import com.esri.vrexport.VRExporter.NamedEnablable;
import com.esri.zrh.util.filesystem.Paths;
import com.procedural.ceattribute.scripting.IFunctionAttributeScriptInterfaceExport;
import com.procedural.cemodel.CELayer;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cemodel.CEVariant;
import com.procedural.cemodel.ICELayerObject;
import com.procedural.cemodel.environment.CEEnvironmentLayer;
import com.procedural.ceui.views.VisibleVariantFilter;
import com.procedural.cga.CGAUtilities;
import com.procedural.cga.UIDerivationContext;
import com.procedural.cityengine.version.CEFolder;
import com.procedural.lang.cga.CEProjectFolders;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import org.corebounce.adapters.ChangeCore.Change;
import org.corebounce.lib3d2.C3DBoundingBox;
import org.corebounce.lib3d2.C3DContext;
import org.corebounce.lib3d2.C3DFrameRenderer.StereoMode;
import org.corebounce.lib3d2.C3DOnscreen;
import org.corebounce.lib3d2.IC3DObject;
import org.corebounce.lib3d2.IC3DVisibilityFilter;
import org.corebounce.lib3d2.state.C3DBookmarks.Bookmark;
import org.corebounce.lib3d2.trans.C3DOrigin;
import org.corebounce.script.ScriptArgument;
import org.corebounce.script.ScriptMethod;
import org.corebounce.ui.Managed;
import org.corebounce.ui.WorkbenchUtilities;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * The constructor runs update(false), which always assigns variantCompositions and
 * defaultCompositions and creates layerCompositions when it is absent, so all three composition
 * sets are non-null once the object exists.
 */
public final class VRExportSettings implements IFunctionAttributeScriptInterfaceExport {

	// ===========================================================================
	// Constants
	// ===========================================================================
	
	public static final String LAYER_COMPOSITION_DEFAULT_NAME =
			I18N.LAYER_COMPOSITION_DEFAULT_NAME.value();

	// ===========================================================================
	// Compositions
	// ===========================================================================
	
	private EditMode activeEditMode = null;
	/**
	 * Always one of the three composition sets below, chosen by setActiveCompositions;
	 * getActiveExtent and callers of getActiveCompositions work only through this field.
	 */
	private Compositions activeCompositions;
	/**
	 * Kept across update() calls so user edits survive; it is replaced only when the editor or the
	 * models folder changes.
	 */
	private LayerCompositions layerCompositions;
	/**
	 * Rebuilt on every update(); the new instance re-enables the scenarios that were enabled in
	 * the previous one, matched by name.
	 */
	private VariantCompositions variantCompositions;
	/**
	 * Rebuilt on every update() and always holds exactly one DefaultComposition.
	 */
	private DefaultCompositions defaultCompositions;
	
	// ===========================================================================
	// Panoramas
	// ===========================================================================
	
	private WeakHashMap<Bookmark, Boolean> bookmarksCheckState;
	/**
	 * Maps each bookmark to its position in the model's bookmark list and serves as the sort key
	 * in getOrderedBookmarkSet. Every key in bookmarksCheckState needs an entry here, or the
	 * comparator there cannot unbox the order value. Both maps use weak keys, so bookmarks that
	 * are no longer referenced drop out.
	 */
	private WeakHashMap<Bookmark, Integer> bookmarksOrder;
	
	/**
	 * Set by update() to the models folder of the active editor's project, or "" when there is no
	 * editor; setOutputPath overrides it until the next update().
	 */
	private String outputPath;
	/**
	 * Derived from the editor's toString() with ".cej" removed; it is reset only when the layer
	 * compositions are recreated.
	 */
	private String sceneName;
	/**
	 * Null means default render settings, as setRenderSettings(None) produces.
	 */
	private String cameraName;
	private StereoMode stereoMode = StereoMode.NONE;
	/**
	 * Weak, so the editor can be collected; it is read only to detect an editor change in
	 * update().
	 */
	private WeakReference<IEditorPart> editor;

	// ===========================================================================
	// Image formats
	// ===========================================================================
	
	public static final String FORMAT_JPG = "jpg";
	public static final String FORMAT_PNG = "png";
	
	public static final String DEFAULT_IMAGE_FORMAT = FORMAT_JPG;
		
	/**
	 * setImageFormat accepts only FORMAT_JPG or FORMAT_PNG, so this field always holds one of the
	 * two constants.
	 */
	private String imageFormat = DEFAULT_IMAGE_FORMAT;

	// ===========================================================================
	// Constructor and update
	// ===========================================================================

	public VRExportSettings() {
		// Passes false so that bookmarks found on first construction start unchecked; later calls
		// through update() check newly appearing bookmarks.
		update(false);
	}

	public void update() {
		update(true);
	}
	
	/**
	 * Re-reads the editor, output path and bookmarks, then reconciles the saved state. For
	 * example, if the editor is unchanged and bookmarks A and B were checked, and B was deleted
	 * while C was added, then A stays checked, B is dropped and C gets defaultChecked. Finally it
	 * reselects the active composition set through getEditMode().
	 */
	private void update(boolean defaultChecked) {

		IEditorPart currentEditor = CGAUtilities.getActiveCEEditor(false);
		String oldPath = outputPath;
		IEditorPart oldEditor = this.editor != null ? this.editor.get() : null;
		// The models folder becomes the default export folder; with no editor the path is the
		// empty string.
		this.outputPath = (currentEditor != null) ?
			CEProjectFolders.getFSFolder(CEFolder.MODELS, currentEditor, false).getAbsolutePath() :
			"";
		this.editor = new WeakReference<>(currentEditor);
		
		// clear existing selections if we have a different editor or different project
		boolean clear = oldEditor != currentEditor || !this.outputPath.equals(oldPath);

		// retrieve bookmarks information
		CEModelProvider mp = CEModelProvider.getDefault();
		Set<Bookmark> bookmarks = new LinkedHashSet<Bookmark>();
		for (Bookmark bookmark : mp.getBookmarks().getAll()) {
			// Bookmarks whose name is also a camera state name are left out of the export list.
			if (!mp.getCameras().hasState(bookmark.getName())) {
				bookmarks.add(bookmark);
			}
		}
		
		// Resets all check marks on a clear or on the first call; otherwise the user's earlier
		// choices are kept.
		if (clear || bookmarksCheckState == null)
			bookmarksCheckState = new WeakHashMap<>(bookmarks.size());
		
		// Order is renumbered 0..n-1 on every call, following the LinkedHashSet order, which is
		// the model's bookmark order after filtering.
		bookmarksOrder = new WeakHashMap<>(bookmarks.size());		
		int value = 0;
		for (Bookmark b : bookmarks) 
			bookmarksOrder.put(b, value++);
		
		
		// remove not needed values from the selection list
		Iterator<Bookmark> i = bookmarksCheckState.keySet().iterator();
        // Removes entries whose key is null or whose bookmark is no longer listed, so every
        // remaining key has an order in bookmarksOrder.
        while (i.hasNext()) {
        	Bookmark b = i.next();
        	if (b != null && bookmarks.contains(b))
        		continue;
        	
        	i.remove();
        }
		        
        // initialize the UI selections
		for (Bookmark bookmark : bookmarks) {
			// Existing entries keep their check state; only bookmarks not seen before receive
			// defaultChecked.
			if (bookmarksCheckState.containsKey(bookmark))
				continue;
			
			bookmarksCheckState.put(bookmark, defaultChecked);
		}
		
		// The scene name is reset together with the layer compositions, so a name set by script
		// survives update() unless the editor or project changes.
		if (layerCompositions == null || clear) {
			layerCompositions = new LayerCompositions();
			sceneName = (currentEditor != null ? currentEditor.toString() : "").replace(".cej", "");
		}
		else {
			// Removes components whose layer has been garbage collected.
			layerCompositions.cleanup();
		}
		
		// The previous instance is null on the first call, and then every scenario starts
		// disabled.
		variantCompositions = new VariantCompositions(variantCompositions);
		defaultCompositions = new DefaultCompositions();
		
		// getEditMode() may downgrade the stored mode before the matching composition set is
		// chosen.
		setActiveCompositions(getEditMode());
	}

	// ===========================================================================
	// Scripting
	// ===========================================================================
	
	@ScriptMethod(name = "getOutputPath", description = "Gets the export folder path.", returnDescription = "The absolute system path to the folder for the exported file.")
	public String getOutputPath() {
		return outputPath;
	}

	@ScriptMethod(name = "setOutputPath", description = "Sets the folder path in which to export.")
	public void setOutputPath(
			@ScriptArgument(name = "outputPath", description = "The absolute system path to the folder which will contain the exported file.") String outputPath)
			throws ExecutionException {
		// An invalid path leaves outputPath unchanged and raises an ExecutionException to the
		// script.
		if (Paths.isValidPath(outputPath))
			this.outputPath = outputPath;
		else
			throw new ExecutionException("The given path is not valid.");
	}

	@ScriptMethod(name = "setBookmarks", description = "Sets the list of bookmark names which are exported.")
	public void setBookmarks(
			@ScriptArgument(name = "bookmarks", description = "The list of bookmarks which are used for the export. If a given bookmark name does not exist, it will not be added to the list of exported bookmarks.") List<String> bookmarks) {

		// Replaces both maps. Unlike update(), this includes every bookmark, even those named like
		// camera states, and numbers them in getAll() order. Names that match no bookmark are
		// ignored, and duplicate names collapse in the HashSet.
		this.bookmarksCheckState = new WeakHashMap<>();
		this.bookmarksOrder = new WeakHashMap<>();
		CEModelProvider mp = CEModelProvider.getDefault();
		final Set<String> bookmarkNames = new HashSet<>(bookmarks);

		int o = 0;
		for (Bookmark bookmark : mp.getBookmarks().getAll()) {
			this.bookmarksCheckState.put(bookmark, bookmarkNames.contains(bookmark.getName()));
			this.bookmarksOrder.put(bookmark, o++);
		}
	}

	@ScriptMethod(name = "getBookmarks", description = "Gets the list of bookmark names which are exported.")
	public List<String> getBookmarks() {
		// The result follows WeakHashMap iteration order, not bookmarksOrder;
		// getOrderedBookmarkSet gives the display order.
		return bookmarksCheckState
				.entrySet()
				.stream()
				.filter(entry -> entry.getValue())
				.map(entry -> entry.getKey().getName())
				.collect(Collectors.toList());
	}
	
	@ScriptMethod(
		forTesting = true,
		name = "setImageFormat",
		description = "Sets the image format used for the panorama images. Either " + FORMAT_JPG + " or " + FORMAT_PNG + "."
	)
	public void setImageFormat(
			@ScriptArgument(name = "format", description = "The image format used for the panorama images. Either " + FORMAT_JPG + " or " + FORMAT_PNG + ".") String format) {
		// The comparison is case-sensitive, so "JPG", "jpeg" or null are silently ignored and the
		// previous format stays.
		if (!FORMAT_JPG.equals(format) && !FORMAT_PNG.equals(format))
			return;
		
		this.imageFormat = format;
	}
	
	@ScriptMethod(forTesting = true, name = "getImageFormat", description = "Returns the image format used for the panorama images. Either " + FORMAT_JPG + " or " + FORMAT_PNG + ".")
	public String getImageFormat() {
		return imageFormat;
	}

	@ScriptMethod(name = "setScenarios", description = "Sets the scenarios which are included in the export.")
	public void setScenarios(
			@ScriptArgument(name = "scenarios", description = "The list of scenarios which will be included in the export or None to use the current layer visibility. If a given scenario id does not exist, it will not be added to the list of exported scenarios.") List<String> scenarios) {
		
		// With no open model nothing changes, including the edit mode.
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		if (model == null)
			return;
		
		// Cleared before the mode check, so passing None leaves the scenario list empty and
		// switches to NONE; getScenarios then returns an empty list.
		variantCompositions.compositions.clear();
		
		// A model without scenarios also falls back to NONE, even when a list is given.
		if (scenarios == null || model.getVariants().getVariants().isEmpty()) {
			setEditMode(EditMode.NONE);
			return;
		}
		
		// activeCompositions now points at the same variantCompositions object, so filling its
		// list afterwards updates the active set.
		setEditMode(EditMode.VARIANTS);
		
		Set<WeakReference<IC3DObject>> modelObjects = extractSceneObjects(model);
		this.variantCompositions.compositions.clear();
		
		// Scenarios are matched by id here, while update() carries them over by name.
		final Set<String> enabledScenarios = new HashSet<>(scenarios);
		for (CEVariant v : model.getVariants().getVariants())
			this.variantCompositions.compositions.add(new VariantComposition(model, v, modelObjects, enabledScenarios.contains(v.getId())));
	}
	
	@ScriptMethod(name = "getScenarios", description = "Gets the list of scenario ids which are included in the export or None if the current layer visibility is used.")
	public List<String> getScenarios() {
		// Returns the ids of enabled scenarios in model order; the cast holds because only
		// VariantComposition instances are added to this list.
		return variantCompositions.compositions
				.stream()
				.map(c -> (VariantComposition)c)
				.filter(c -> c.isEnabled())
				.map(c -> c.variantFilter.getVisibleVariant().getId())
				.collect(Collectors.toList());
	}

	@ScriptMethod(name = "getExperienceName", description = "Gets the name of the 3VR experience.")
	public String getSceneName() {
		return sceneName;
	}

	@ScriptMethod(name = "setExperienceName", description = "Sets the exported name of the 3VR experience.")
	public void setSceneName(
			@ScriptArgument(name = "experienceName", description = "The name of the exported 3VR experience.") String sceneName) {
		this.sceneName = sceneName;
	}
	
	// ===========================================================================
	// Export Settings
	// ===========================================================================
	
	public File getExportFile() {
		
		// Builds outputPath/sceneName plus the 3VR extension. If that file exists and the user
		// declines the overwrite dialog, it returns null, so callers must handle null as a
		// cancelled export.
		File folder = new File(outputPath);
		File exportFile = new File(folder, sceneName + VRExporter.EXT_3VR_WITH_DOT);
		
		if (exportFile.exists() && !MessageDialog.openConfirm(WorkbenchUtilities.getActiveShell(), I18N.CONFIRM_FILE_OVERWRITE.value(), I18N.WOULD_YOU_LIKE_TO_OVERWRITE_THE_EXISTING_FILE.value()))
			return null;
				
		return exportFile;
	}
	
	// ===========================================================================
	// Edit Mode
	// ===========================================================================
	
	public void setEditMode(EditMode mode) {
		// Stores the requested mode as given; a later getEditMode() call may report and store a
		// weaker one.
		activeEditMode = mode;
		setActiveCompositions(mode);
	}
	
	/**
	 * Resolves the mode in steps: null becomes VARIANTS; VARIANTS without scenarios becomes
	 * LAYER_COMPOSITION; LAYER_COMPOSITION with no enabled composition becomes NONE. The downgrade
	 * is written back, so the mode does not return to VARIANTS by itself later. It relies on
	 * layerCompositions being non-null, which update() ensures.
	 */
	public EditMode getEditMode() {
        CEModelProvider mp = CEModelProvider.getDefault();
        
		if (activeEditMode == null)
					activeEditMode = EditMode.VARIANTS;
		
		if (activeEditMode == EditMode.VARIANTS && !hasVariants(mp.getCurrentModel()))
			activeEditMode = EditMode.LAYER_COMPOSITION;
		
		if (activeEditMode == EditMode.LAYER_COMPOSITION && layerCompositions.getEnabledCompositions().isEmpty())
			activeEditMode = EditMode.NONE;
		
		return activeEditMode;
	}
	
	public Compositions getActiveCompositions() {
		return activeCompositions;
	}
	
	private void setActiveCompositions(EditMode mode) {
		// There is no default branch; the three cases cover every EditMode constant.
		switch (mode) {
		case NONE:
			activeCompositions = defaultCompositions;
			break;
			
		case LAYER_COMPOSITION:
			activeCompositions = layerCompositions;
			break;
			
		case VARIANTS:
			activeCompositions = variantCompositions;
			break;
		}
	}
	
	// ===========================================================================
	// Compositions
	// ===========================================================================
	
	public LayerCompositions getLayerCompositions() {
		return layerCompositions;
	}
	
	// ===========================================================================
	// Bookmarks
	// ===========================================================================
	
	public Set<Entry<Bookmark, Boolean>> getOrderedBookmarkSet() {
		// Sorts by stored position; subtraction is safe because positions are small non-negative
		// ints. Distinct positions keep the TreeSet from merging two bookmarks as duplicates.
		Set<Entry<Bookmark, Boolean>> setOrdered = new TreeSet<>((a, b) -> {
				return bookmarksOrder.get(a.getKey()) - bookmarksOrder.get(b.getKey());
			});

		bookmarksCheckState
			.entrySet()
			.iterator()
			.forEachRemaining(setOrdered::add);
		
		return setOrdered;
	}
	
	// ===========================================================================
	// Render Settings
	// ===========================================================================

	public String getCameraName() {
		return cameraName;
	}

	@ScriptMethod(name = "setRenderSettings", description = "Sets the 3D view whose render settings are used when exporting the panoramas or None to use default render settings.")
	public void setRenderSettings(
			@ScriptArgument(name = "settings", description = "The 3D view whose render settings are used when exporting the panoramas or None to use default render settings.") C3DOnscreen settings) {
		// Only the camera's display name is kept; None becomes null, which means default render
		// settings.
		setCameraName(settings != null ? settings.getC3DContext().getCamera().getPrettyName() : null);
	}
	
	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}
	
	public StereoMode getStereoMode() {
		return stereoMode;
	}
	
	public void setStereoMode(StereoMode stereoMode) {
		this.stereoMode = stereoMode;
	}

	// ===========================================================================
	// Active Extension
	// ===========================================================================

	public C3DBoundingBox getActiveExtent() {
		
		// Needs an open model, since getCurrentModel() is used without a null check. The extent
		// covers checked bookmark positions, translated with the model origin, plus the extent of
		// each enabled composition in the active set.
		C3DBoundingBox extent = new C3DBoundingBox();		
		C3DOrigin origin = CEModelProvider.getDefault().getCurrentModel().getOrigin();
		
		for (Entry<Bookmark, Boolean> e : bookmarksCheckState.entrySet()) {
			if (!e.getValue())
				continue;
			
			extent.add(e.getKey().getTranslate(origin));
		}
			
		for (Composition c : activeCompositions.getEnabledCompositions()) 
			extent.add(c.getActiveExtent());
		
		return extent;
	}

	// ===========================================================================
	// Export
	// ===========================================================================

	public static boolean hasVariants(CEModel currentModel) {
		// Safe to call with null, which yields false.
		return currentModel != null && !currentModel.getVariants().getVariants().isEmpty();
	}
	
	private void exportInteractive() {
		VRExportWizard exportWiz = new VRExportWizard(this);
		exportWiz.init(PlatformUI.getWorkbench(), null);
		
		// Display.getCurrent() returns null off the SWT UI thread, so the interactive path has to
		// run on that thread.
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), exportWiz);
		dialog.create();
		dialog.open();
	}

	public void export(Object visibilityFilter, boolean interactive)
			throws ExecutionException {
		
		// The non-interactive path exports with the settings exactly as they stand; no wizard or
		// overwrite prompt is shown here.
		if (interactive)
			exportInteractive();
		else
			VRExporter.export(this);
	}

	// ===========================================================================
	// Helper
	// ===========================================================================
	
	private static Set<WeakReference<IC3DObject>> extractSceneObjects(CEModel model) {
		
		// Collects weak references to every derivable and every UIDerivationContext found in the
		// model's layers, in discovery order; a null model gives an empty set.
		Set<WeakReference<IC3DObject>> modelObjects = new LinkedHashSet<>();
		
		if (model == null)
			return modelObjects;
		
		Object[] layerObjects = model.getLayers().toArray();
		for (IDerivable derivable : CGAUtilities.findDerivables(layerObjects)) {
			modelObjects.add(new WeakReference<>(derivable));
		}
		
		for (DerivationContext dc : CGAUtilities.findDerivationContexts(layerObjects)) {
			// Derivation contexts of other types are skipped.
			if (dc instanceof UIDerivationContext) {
				modelObjects.add(new WeakReference<>((UIDerivationContext)dc));
			}
		}
		
		return modelObjects;
	}
	
	// ===========================================================================
	// Compositions
	// ===========================================================================
	
	private static class DefaultCompositions extends Compositions {
		
		/**
		 * Holds a single DefaultComposition; add(String) below ignores requests, so the set never
		 * grows.
		 */
		public DefaultCompositions() {
			add(new DefaultComposition(), false);
		}
		
		@Override
		public void add(String name) {
			// Nothing to do here
		}
	}
	
	/**
	 * Leaves the scene's visibility as it is, and its extent covers all currently visible layers.
	 */
	private static class DefaultComposition extends Composition {
		
		DefaultComposition() {
			super(I18N.DEFAULT_COMPOSITION_NAME_1.value(), true);
		}
		
		@Override
		public void applyVisibility(C3DContext c3dContext, CEModel model) {
			// Nothing to do here
		}
		
		@Override
		public boolean hasEnabledComponents() {
			return true;
		}

		@Override
		public Composition clone() throws CloneNotSupportedException {
			// Cloning is refused, unlike LayerComposition, which supports copying.
			throw new CloneNotSupportedException();
		}
		
		@Override
		public C3DBoundingBox getActiveExtent() {
			// Assumes an open model, with no null check.
			CEModel currentModel = CEModelProvider.getDefault().getCurrentModel();
			C3DBoundingBox extent = new C3DBoundingBox();
			for (CELayer layer : currentModel.getLayers()) {
				if (!layer.isVisible()) 
					continue;
				
				addShapeAndModelExtents(extent, layer.getLayerObjects().toArray());
			}
			
			return extent;
			
		}
	}
	
	
	private static class VariantCompositions extends Compositions {

		/**
		 * Builds one composition per model scenario and enables those whose name was enabled in
		 * the previous instance. For example, if A and C were enabled and the model now has A and
		 * B, A is enabled and B is disabled. With no open model the list stays empty.
		 */
		public VariantCompositions(VariantCompositions previous) {			
			CEModel model = CEModelProvider.getDefault().getCurrentModel();
			if (model == null)
				return;

			Set<String> previousVariants = new HashSet<>();
			if (previous != null) {
				for (NamedEnablable variantComposition : previous.compositions)
					if (variantComposition.isEnabled())
						previousVariants.add(variantComposition.getName());
			}
			
			// A single set of scene objects is shared by all scenario compositions.
			Set<WeakReference<IC3DObject>> layerObjects = extractSceneObjects(model);
			for (CEVariant variant : model.getVariants().getVariants()) {
				boolean enabled = previousVariants.contains(variant.getName());
				compositions.add(new VariantComposition(model, variant, layerObjects, enabled));
			}
				
		}

		@Override
		public void add(String name) {
			// Nothing to do here
		}

	}

	/**
	 * Starts with one composition using the default name; each added composition snapshots the
	 * composable layers with their current visibility as component states.
	 */
	public static class LayerCompositions extends Compositions {

		public LayerCompositions() {
			add(LAYER_COMPOSITION_DEFAULT_NAME);
		}

		@Override
		public void add(String name) {
			// The name passes through getUniqueName before the composition is created.
			name = getUniqueName(name, true);
			compositions.add(new LayerComposition(name, true, getDefaultLayerComponents()));
		}
		
		/**
		 * Casts each entry; this holds because add() here only ever inserts LayerComposition
		 * instances.
		 */
		public void cleanup() {
			for (Composition c : compositions) 
				((LayerComposition) c).cleanup();
		}

		protected List<LayerComponent> getDefaultLayerComponents() {

			CEModel currentModel = CEModelProvider.getDefault().getCurrentModel();
			List<LayerComponent> layerComponents = new ArrayList<>();
			
			if (currentModel == null)
				return layerComponents;
			
			for (CELayer layer : currentModel.getLayers()) {
				// Environment layers are never part of a layer composition.
				if (!LayerComposition.isComposableLayer(layer))
					continue;

				layerComponents.add(new LayerComponent(layer));
			}
				
			return layerComponents;
		}

		@Override
		protected TreeItem createCompositionTreeItem(Managed<Tree> compositionsTree, Composition composition) {
			// Under each composition node there is one checked or unchecked child per layer
			// component, in component order.
			TreeItem layerCompositionTreeItem = super.createCompositionTreeItem(compositionsTree, composition);

			LayerComposition layerComposition = (LayerComposition) composition;
			for (Component layerComponent : layerComposition.components) {
				TreeItem layerComponentTreeItem = new TreeItem(layerCompositionTreeItem, SWT.NONE);
				layerComponentTreeItem.setText(layerComponent.getName());
				layerComponentTreeItem.setChecked(layerComponent.isEnabled());
			}

			return layerCompositionTreeItem;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public Object[] jsonGetCompositions(double[] position) {
			// Returns null, not an empty array, when no composition is enabled.
			List<Composition> enabledCompositions = getEnabledCompositions();
			if (enabledCompositions.isEmpty())
				return null;
			
			Object[] compositionsJson = new Object[enabledCompositions.size()];
			
			int i = 0;
			for (Composition c : enabledCompositions) {

				LayerComposition layerComposition = (LayerComposition) c;
				// Each entry carries the composition name and the same shared position array;
				// LinkedHashMap keeps the name key before the position key.
				Map<String, Object> compositionJson = new LinkedHashMap<>();
				compositionJson.put(VRSchema.TAG_NAME, layerComposition.getName());
				compositionJson.put(VRSchema.TAG_POSITION, position);
				compositionsJson[i++] = compositionJson;
				
			}

			return compositionsJson;
		}
	}

	public static class LayerComposition extends Composition {

		/**
		 * Package-visible so LayerCompositions can read it when building tree items.
		 */
		final List<LayerComponent> components;

		/**
		 * Copies each component, so toggling a component in the copy does not affect the original;
		 * both still point at the same layer reference.
		 */
		private LayerComposition(LayerComposition composition) {
			super(composition.getName(), composition.isEnabled());
			this.components = new ArrayList<>(composition.components.size());
			for (LayerComponent c : composition.components)
				this.components.add(c.clone());
		}

		public LayerComposition(String name, boolean enabled, List<LayerComponent> layerComponents) {
			super(name, enabled);
			this.components = new ArrayList<>(layerComponents.size());
			for (LayerComponent c : layerComponents)
				this.components.add(c.clone());
		}

		/**
		 * Changes the model's layer visibility directly: every composable layer is hidden first,
		 * then only enabled components are shown. Environment layers keep their state.
		 */
		@Override
		public void applyVisibility(C3DContext c3dContext, CEModel model) {	
			
			// Hide all layers
			for (CELayer layer : model.getLayers()) {
				if (isComposableLayer(layer))
						layer.setVisible(false);
			}
			
			// Show layers which are in the current composition
			for (LayerComponent c : components) {
				if (!c.isEnabled())
					continue;
				
				// Relies on cleanup() having removed components whose layer was collected.
				c.layer.get().setVisible(true);
			}
		}
		
		/**
		 * Drops components whose weakly held layer has been collected.
		 */
		public void cleanup() {
			for (Iterator <LayerComponent> i = components.iterator(); i.hasNext();) {
				LayerComponent c = i.next();
				if (c.layer.get() == null)
					i.remove();
			}
		}

		@Override
		public Composition clone() {
			return new LayerComposition(this);
		}
		
		@Override
		public boolean hasEnabledComponents() {
			for (Component c : components) {
				if (c.isEnabled())
					return true;
			}
			return false;
		}
		
		/**
		 * Every layer type other than CEEnvironmentLayer can be composed.
		 */
		public static boolean isComposableLayer(CELayer layer) {			
			if (layer instanceof CEEnvironmentLayer)
				return false;
			
			return true;
		}
		
		@Override
		public C3DBoundingBox getActiveExtent() {
			C3DBoundingBox extent = new C3DBoundingBox();
			for (LayerComponent lc : components) {
				if (!lc.isEnabled())
					continue;
				
				// The extent covers the objects of enabled layers only, whether or not those
				// layers are visible at the moment.
				addShapeAndModelExtents(extent, lc.layer.get().getLayerObjects().toArray());
			}
			
			return extent;
		}
	}
	
	static class LayerComponent extends Component {

		/**
		 * Weak, so a deleted layer can be collected; cleanup() later removes such components.
		 */
		public final WeakReference<CELayer> layer;

		public LayerComponent(CELayer layer) {
			// The component name is the layer label, and its enabled state is the layer's
			// visibility at creation time.
			super(layer.getLabel(), layer.isVisible());
			this.layer = new WeakReference<>(layer);
		}

		private LayerComponent(LayerComponent lc) {
			super(lc.getName(), lc.isEnabled());
			// The copy shares the same WeakReference, so both copies see the same layer.
			this.layer = lc.layer;
		}

		@Override
		public LayerComponent clone() {
			return new LayerComponent(this);
		}

	}

	/**
	 * Serves both as a composition and as the 3D visibility filter it installs in applyVisibility.
	 */
	private static class VariantComposition extends Composition implements IC3DVisibilityFilter {
		final VisibleVariantFilter variantFilter;
		final Collection<WeakReference<IC3DObject>> sceneObjects;

		public VariantComposition(CEModel model, CEVariant variant, Collection<WeakReference<IC3DObject>> layerObjects, boolean enabled) {
			super(variant.getName(), enabled);
			this.sceneObjects = layerObjects;
			this.variantFilter = new VisibleVariantFilter();
			this.variantFilter.setVisibleVariant(variant);
			this.variantFilter.setModel(model);
		}

		@Override
		public boolean isVisible(IC3DObject object) {
			
			// An object is hidden when it resolves to exactly one layer object on an invisible
			// layer; all other objects are decided by the scenario filter.
			IDerivable[] check = CGAUtilities.findDerivables(new Object[] {object});
			if (check != null && check.length == 1 && check[0] instanceof ICELayerObject) {
				CELayer l = ((ICELayerObject)check[0]).getLayer();
				if (l != null && !l.isVisible()) {
					return false;
				}
			}			

			return variantFilter.isVisible(object);
		}

		@Override
		public void applyVisibility(C3DContext c3dContext, CEModel model) {
			
			// Replaces the context's objects with the live scene objects and installs this filter,
			// then posts a property change for the model's layers to its change core.
			c3dContext.clearObjects();
			c3dContext.setVisibilityFilter(this);
			
			Set<IC3DObject> objects = new LinkedHashSet<IC3DObject>(sceneObjects.size());
			for (WeakReference<IC3DObject> wo : sceneObjects) {
				// References cleared by the garbage collector are skipped.
				if (wo.get() == null)
					continue;
				
				objects.add(wo.get());
			}
			
			c3dContext.addObjects(objects);
			model.getChangeCore().change(Change.PROPERTY_CHANGED, model, model.getLayers());
		}
		
		@Override
		public boolean hasEnabledComponents() {
			// A scenario composition always counts as having content, whatever its objects.
			return true;
		}

		@Override
		public Composition clone() throws CloneNotSupportedException {
			throw new CloneNotSupportedException();
		}
		
		@Override
		public C3DBoundingBox getActiveExtent() {
			C3DBoundingBox extent = new C3DBoundingBox();

			for (WeakReference<IC3DObject> wo : sceneObjects) {
				if (wo.get() == null)
					continue;
				
				// Only objects that pass this composition's own isVisible() test add to the
				// extent.
				if (isVisible(wo.get())) {
					addShapeAndModelExtents(extent, new Object[] { wo.get() } );
				}
			}
			
			return extent;

		}
	}
	
	/**
	 * Narrows clone() to Component and makes subclasses implement it without checked exceptions.
	 */
	public abstract static class Component extends NamedEnablable implements Cloneable {
		protected Component(String name, boolean enabled) {
			super(name, enabled);
		}
		
		@Override
		public abstract Component clone();
	}
	
	/**
	 * Each mode carries a localized label for display.
	 */
	public enum EditMode {
		NONE(I18N.NONE.value()),
		LAYER_COMPOSITION(I18N.LAYER_COMPOSITIONS.value()),
		VARIANTS(I18N.SCENARIOS.value());
		
		private String label;

		EditMode(String label) {
			this.label = label;
		}
		
		String getLabel() {
			return label;
		}
	}
}
