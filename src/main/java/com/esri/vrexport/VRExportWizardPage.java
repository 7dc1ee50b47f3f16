/*
 * Builds a wizard page for configuring a 360 VR export and writes every user choice straight into
 * one VRExportSettings object. createControl lays out the output folder, scene name, edit-mode and
 * render-settings rows, then bookmark check boxes, a composition tree and a row of composition
 * buttons, all inside a vertically scrolling composite. Most listeners first change the settings
 * and then call validatePage. validatePage shows or hides an error decoration on each section,
 * sets page completeness and, in layer-composition mode, enables or disables the composition
 * buttons. performExport hands the finished settings to VRExporter.export.
 */
package com.esri.vrexport;

import com.esri.vrexport.VRExportSettings.EditMode;
import com.esri.vrexport.VRExportSettings.LayerComposition;
import com.esri.vrexport.VRExporter.Composition;
import com.esri.zrh.util.filesystem.Paths;
import com.procedural.cemodel.CEModelProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.corebounce.lib3d2.state.C3DBookmarks;
import org.corebounce.swt.ImageRegistry;
import org.corebounce.ui.FileSelectDialogs;
import org.corebounce.ui.Managed;
import org.corebounce.ui.SWTUtilities;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

final class VRExportWizardPage extends WizardPage {
	private static final String TITLE = I18N._360_VR_EXPERIENCE.value();
	private static final String LAYER_COMPOSITION_DUPLICATE_NAME_SUFFIX = I18N.LAYER_COMPOSITION_DUPLICATE_SUFFIX.value();
	private static final String ICON_KEY = "icons/CE-file-3VR-large.svg";
	private static final String STEREO_MODE[] = {
			I18N.MONOSCOPIC.value(),
			I18N.STEREO_6_SIDES.value(),
			I18N.STEREO_96_STRIPES.value(),
	};
	private static final boolean ENABLE_STEREO = false;
	/**
	 * One static instance shared by every page built with null settings, so those pages all read
	 * and change the same object.
	 */
	private static final VRExportSettings DEFAULT_SETTINGS = new VRExportSettings();

	private Composite uiGroupGeneral;
	private Group uiGroupLayerComposition, uiGroupLayerCompositionOperations;
	private Text uiPathText, uiSceneNameText;
	private Group uiGroupBookmarks;
	/**
	 * Holds one check button per bookmark, in the order given by getOrderedBookmarkSet;
	 * validateViews scans this list to decide whether any view is selected.
	 */
	private List<Button> uiViewsButtons;

	private ControlDecoration uiViewsDecoration, uiPathTextDecoration;
	private ControlDecoration uiSceneNameTextDecoration, uiCompositionDecorations;
	private Managed<Tree> uiTreeCompositions;
	private Managed<Combo> uiComboEditMode;
	private Managed<Combo> uiComboRenderSettings;
	private Managed<Combo> uiComboStereoMode;
	private VRExportSettings settings;

	/**
	 * A null argument falls back to DEFAULT_SETTINGS, after calling update() on it.
	 */
	protected VRExportWizardPage(VRExportSettings settings) {
		super(I18N.EXPORT_VrExportCommand_TITLE.value(TITLE));
		setTitle(I18N.EXPORT_VrExportCommand_TITLE.value(TITLE));

		setImageDescriptor(ImageRegistry.getPluginImageDescriptor(Activator.ID, ICON_KEY, 64, 64));

		if (settings != null)
			this.settings = settings;
		else {
			this.settings = DEFAULT_SETTINGS;
			this.settings.update();
		}
	}

	@Override
	public void createControl(final Composite uiCompositeParent) {
		// Decides whether the VARIANTS entry is offered in the alternatives combo.
		final boolean hasVariants = VRExportSettings.hasVariants(CEModelProvider.getDefault().getCurrentModel());
		final FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
		// The scrolled composite expands in both directions so the content fills it; its minimum
		// size is set at the end of this method and again on each resize, which is what makes the
		// vertical scrollbar appear.
		final ScrolledComposite uiScrolledComposite = new ScrolledComposite(uiCompositeParent, SWT.V_SCROLL);
		uiScrolledComposite.setExpandVertical(true);
		uiScrolledComposite.setExpandHorizontal(true);

		final Composite uiComposite = new Composite(uiScrolledComposite, SWT.NONE);
		uiComposite.setLayout(new GridLayout());
		uiComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		uiScrolledComposite.setContent(uiComposite);

		// create the property-like general settings
		uiGroupGeneral = new Composite(uiComposite, SWT.NONE);

		// create the output path row
		new Label(uiGroupGeneral, SWT.NONE).setText(I18N.OUTPUT_PATH.value());

		uiPathText = new Text(uiGroupGeneral, SWT.BORDER);
		// The initial text is set before the Modify listener is attached, so this does not run
		// validatePage. validatePage reads uiComboEditMode and the tree, which do not exist yet at
		// this point.
		uiPathText.setText(this.settings.getOutputPath());
		uiPathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Button browseButton = new Button(uiGroupGeneral, SWT.NONE);
		browseButton.setText(I18N.BROWSE.value());
		browseButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The folder dialog starts from the typed folder only if it is an existing
				// directory; otherwise it gets null.
				File currentFolder = new File(uiPathText.getText());
				if (!currentFolder.isDirectory())
					currentFolder = null;

				File selectedFolder = FileSelectDialogs.selectFolder(
						VRExportWizardPage.this.getShell(), "view3d.capture.path", //$NON-NLS-1$
						currentFolder, I18N.SELECT_OUTPUT_FOLDER.value());
				// Setting the text fires the Modify listener below, which stores the path in the
				// settings and revalidates.
				if (selectedFolder != null && selectedFolder.isDirectory())
					uiPathText.setText(selectedFolder.getAbsolutePath());
			}

		});
		uiPathText.addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// If setOutputPath throws, only the path decoration is shown and the page is
				// marked incomplete; validatePage is skipped, so the other decorations keep their
				// previous state.
				try {
					settings.setOutputPath(uiPathText.getText());
					validatePage();
				} catch (ExecutionException e) {
					updateDecoration(uiPathTextDecoration, false);
					setPageComplete(false);
				}
			}

		});
		uiPathTextDecoration = new ControlDecoration(uiPathText, SWT.LEFT | SWT.TOP);
		uiPathTextDecoration.setDescriptionText(I18N.PLEASE_SELECT_AN_EXISTING_OUTPUT_PATH.value());
		uiPathTextDecoration.setImage(fieldDecoration.getImage());

		// create the scene name row
		new Label(uiGroupGeneral, SWT.NONE).setText(I18N.EXPERIENCE_NAME.value());
		uiSceneNameText = new Text(uiGroupGeneral, SWT.BORDER);
		// Like the path text, this is filled before its listener exists, so no validation runs
		// while the other widgets are still missing.
		uiSceneNameText.setText(this.settings.getSceneName());

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The grid has three columns and this row has no browse button, so the text spans the last
		// two cells.
		data.horizontalSpan = 2;
		uiSceneNameText.setLayoutData(data);

		uiSceneNameText.addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				settings.setSceneName(uiSceneNameText.getText());
				validatePage();
			}

		});
		uiSceneNameTextDecoration = new ControlDecoration(uiSceneNameText, SWT.LEFT | SWT.TOP);
		uiSceneNameTextDecoration.setDescriptionText(I18N.PLEASE_ENTER_A_SCENE_NAME.value());
		uiSceneNameTextDecoration.setImage(fieldDecoration.getImage());

		{
			// create the composition-mode selection
			final Label l = new Label(uiGroupGeneral, SWT.NONE);
			l.setText(I18N.ALTERNATIVES.value());

			uiComboEditMode = new Managed<Combo>(new Combo(uiGroupGeneral, SWT.DROP_DOWN | SWT.READ_ONLY));
	        // VARIANTS is listed only when the current model has variants; every other mode is
	        // always listed, in EditMode.values() order.
	        for (EditMode mode: EditMode.values())
	            if ((mode != EditMode.VARIANTS) || hasVariants)
	            	uiComboEditMode.get().add(mode.getLabel());

	        // The combo index is treated as an EditMode ordinal here and in the listener, which
	        // maps the index back through EditMode.values().
	        uiComboEditMode.get().select(settings.getEditMode().ordinal());
	        uiComboEditMode.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					// The order matters: store the mode, enable or disable the groups, relabel the
					// group, then rebuild the tree from the compositions that the new mode makes
					// active, and finally validate.
					EditMode mode = EditMode.values()[uiComboEditMode.get().getSelectionIndex()];
		            settings.setEditMode(mode);
		            setActiveCompositions(mode);

		            uiGroupLayerComposition.setText(mode.getLabel());
		            settings.getActiveCompositions().refreshCompositionTree(uiTreeCompositions);
		            validatePage();
				}

	        });
		}

		// create the render settings selection
		new Label(uiGroupGeneral, SWT.NONE);
		// The empty label above fills the third cell of the alternatives row, which has only a
		// label and a combo.
		new Label(uiGroupGeneral, SWT.NONE).setText(I18N.RENDER_SETTINGS.value());
		uiComboRenderSettings = new Managed<Combo>(new Combo(uiGroupGeneral, SWT.DROP_DOWN | SWT.READ_ONLY));

		{
			// names runs parallel to the combo items, with null at index 0 for the default entry.
			// For contexts "A" and "B" it is [null, A, B], and a stored camera name "B" selects
			// index 2. A null or unknown camera name gives indexOf -1 or 0, and both select the
			// default entry.
			final List<String> names = new ArrayList<String>();
			final Map<String, ?> c3DContexts = VRExporter.getC3DContexts();
			names.add(null);
			uiComboRenderSettings.get().add(I18N.DEFAULT_SETTINGS.value());
			for (String name : c3DContexts.keySet()) {
				names.add(name);
				uiComboRenderSettings.get().add(name);
			}
			int idx = names.indexOf(this.settings.getCameraName());
			uiComboRenderSettings.get().select(idx == -1 ? 0 : idx);

			uiComboRenderSettings.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					// Choosing the default entry stores a null camera name. This listener does not
					// revalidate, because no validator reads the camera name.
					settings.setCameraName(names.get(uiComboRenderSettings.get().getSelectionIndex()));
				}

			});
		}
		// Fills the third cell of the render-settings row.
		new Label(uiGroupGeneral, SWT.NONE);

		// complete the property-like general setting layout
		final GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 15;

		uiGroupGeneral.setLayout(layout);
		uiGroupGeneral.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		uiGroupGeneral.pack();

		// create the view/bookmark selection
		//   using a layout that wraps automatically
		final RowLayout rowLayout = new RowLayout();
		rowLayout.wrap = true;
		rowLayout.pack = true;

		uiGroupBookmarks = new Group(uiComposite, SWT.NONE);
		uiGroupBookmarks.setText(I18N.VIEWS.value());
		uiGroupBookmarks.setLayout(rowLayout);
		uiGroupBookmarks.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		uiViewsDecoration = new ControlDecoration(uiGroupBookmarks, SWT.LEFT | SWT.TOP);
		uiViewsDecoration.setDescriptionText(I18N.PLEASE_SELECT_AT_LEAST_ONE_VIEW.value());
		uiViewsDecoration.setImage(fieldDecoration.getImage());
		uiViewsButtons = new ArrayList<Button>();
		// Each entry's value is the view's enabled flag. The listener writes the check state back
		// into the same entry object and then revalidates.
		for (final Map.Entry<C3DBookmarks.Bookmark, Boolean> bm : this.settings.getOrderedBookmarkSet()) {
			final String label = bm.getKey().getLabel();
			final Button uiCheckButton = new Button(uiGroupBookmarks, SWT.CHECK);
			uiCheckButton.setText(label);
			uiCheckButton.setSelection(bm.getValue());
			uiCheckButton.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					bm.setValue(uiCheckButton.getSelection());
					validatePage();
				}

			});
			uiViewsButtons.add(uiCheckButton);
		}

		// create the layer composition view
		uiGroupLayerComposition = new Group(uiComposite, SWT.NONE);
		uiGroupLayerComposition.setText(this.settings.getEditMode().getLabel());
		uiGroupLayerComposition.setLayout(new GridLayout(1, true));

		GridData compositionLayoutData = new GridData();
		compositionLayoutData.horizontalAlignment = SWT.FILL;
		compositionLayoutData.grabExcessHorizontalSpace = true;
		compositionLayoutData.verticalAlignment = SWT.FILL;
		compositionLayoutData.grabExcessVerticalSpace = true;
		uiGroupLayerComposition.setLayoutData(compositionLayoutData);

		uiCompositionDecorations = new ControlDecoration(uiGroupLayerComposition, SWT.LEFT | SWT.TOP);
		uiCompositionDecorations.setDescriptionText(I18N.PLEASE_SELECT_AT_LEAST_ONE_SCENARIO_WITH_ONE_ENABLED_VIEW.value());
		uiCompositionDecorations.setImage(fieldDecoration.getImage());

		// Top-level tree items stand for compositions and their children for components, matched
		// by index in the listener below.
		uiTreeCompositions = new Managed<Tree>(new Tree(
				uiGroupLayerComposition, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
		));
		uiTreeCompositions.get().setLayoutData(new GridData(GridData.FILL_BOTH));
		uiTreeCompositions.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// For a top-level item, the composition at its index is enabled or disabled. For a
				// child item, the parent's index picks the composition and the child's index picks
				// the component; this applies only to LayerComposition, so children of other
				// composition kinds ignore checks. For example, checking the second child of the
				// first root calls compositions.get(0).components.get(1).setEnabled(true).
				if (event.detail == SWT.CHECK) {
					final TreeItem item = (TreeItem) event.item;
					final TreeItem parentItem = item.getParentItem();
					if (item == null || parentItem == null) {
						if (item != null) {
							settings.getActiveCompositions().compositions
									.get(uiTreeCompositions.get().indexOf(item))
											.setEnabled(item.getChecked());
						}
					} else {
						final Composition composition = settings.getActiveCompositions().compositions
								.get(uiTreeCompositions.get().indexOf(parentItem));
						if (composition instanceof LayerComposition) {
							((LayerComposition) composition)
									.components
									.get(parentItem.indexOf(item))
											.setEnabled(item.getChecked());
						}
					}
				}
				// Runs for plain selections too, so selecting a row updates which composition
				// buttons are enabled.
				validatePage();
			}

		});

		// create the layer composition button bar
		uiGroupLayerCompositionOperations = new Group(uiComposite, SWT.NONE);
		uiGroupLayerCompositionOperations.setText(I18N.LAYER_COMPOSITION_OPERATIONS.value());
		uiSetupLayerCompositionButtons(uiGroupLayerCompositionOperations);

		// Sets the initial enable state, fills the tree and validates only after every widget
		// exists, because validatePage touches all of them.
		setActiveCompositions(this.settings.getEditMode());
		this.settings.getActiveCompositions().refreshCompositionTree(uiTreeCompositions);
		validatePage();

		uiCompositeParent.addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The minimum size is recomputed for the current width, so wrapping rows get their
				// real height and the scrollbar appears only when the content is taller than the
				// view.
				Rectangle clientArea = uiCompositeParent.getClientArea();
				Rectangle scrollArea = uiScrolledComposite.getClientArea();
				Point size = uiComposite.computeSize(scrollArea.width, SWT.DEFAULT);
				uiScrolledComposite.setMinSize(size);

				GridData layoutData = (GridData) uiScrolledComposite.getLayoutData();
				GridLayout gridLayout = (GridLayout) uiComposite.getLayout();
				// Size hints are set only when the scrolled composite has GridData; they equal the
				// parent client area minus twice the inner layout's margins.
				if (layoutData != null) {
					layoutData.widthHint = clientArea.width - 2 * gridLayout.marginWidth;
					layoutData.heightHint= clientArea.height - 2 * gridLayout.marginHeight;
				}
				uiCompositeParent.layout(true);
			}

		});

		uiComposite.pack();
		uiScrolledComposite.setMinSize(uiComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(uiScrolledComposite);
	}

	/**
	 * Each constant holds its own button, and those fields are static, so createControls must run
	 * before addListener or updateControls. Calling createControls again replaces the buttons.
	 */
	private enum LayerCompOps {
		ADD(I18N.ADD.value()),
		DUPLICATE(I18N.DUPLICATE.value()),
		REMOVE(I18N.REMOVE.value()),
		RENAME(I18N.RENAME.value()),
		RESET(I18N.RESET.value()),
		;

		private String label;
		private Button button;

		private LayerCompOps(String label) {
			this.label = label;
		}

		public static void createControls(Composite parent) {
			for (LayerCompOps op :  values()) {
				op.button = new Button(parent, SWT.PUSH);
				op.button.setText(op.label);
			}

			// Every button is given the widest width and the tallest height found; for widths 50
			// and 70, both buttons become 70 wide.
			int maxWidth = 0, maxHeight = 0;
			for (LayerCompOps op :  values()) {
				maxWidth = Math.max(maxWidth, op.button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
				maxHeight = Math.max(maxHeight, op.button.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
			}

			for (LayerCompOps op :  values()) {
				op.button.setLayoutData(new RowData(maxWidth, maxHeight));
			}
		}

		/**
		 * REMOVE needs a selection and at least two compositions. RENAME and DUPLICATE need only a
		 * selection. ADD and RESET are never changed here.
		 */
		public static void updateControls(int numCompositions, int numSelections) {
			boolean haveSelections = numSelections > 0;
			boolean have2OrMoreCompositions = numCompositions > 1;
			REMOVE.button.setEnabled(haveSelections && have2OrMoreCompositions);
			RENAME.button.setEnabled(haveSelections);
			DUPLICATE.button.setEnabled(haveSelections);
		}

		public void addListener(int eventType, Listener listener) {
			button.addListener(eventType, listener);
		}
	}

	private void uiSetupLayerCompositionButtons(Composite parent) {
		// set up the layout
		final RowLayout rowLayout = new RowLayout();
		rowLayout.wrap = true;
		rowLayout.pack = true;

		parent.setLayout(rowLayout);
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// add buttons
		LayerCompOps.createControls(parent);
		LayerCompOps.ADD.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Appends a new composition with the default name, then rebuilds the tree to show
				// it.
				settings.getLayerCompositions().add(VRExportSettings.LAYER_COMPOSITION_DEFAULT_NAME);
				settings.getLayerCompositions().refreshCompositionTree(uiTreeCompositions);
				validatePage();
			}

		});

		LayerCompOps.DUPLICATE.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// With no selected composition, the handler returns without refreshing or
				// revalidating.
				Composition selectedItem = settings.getLayerCompositions().getSelectedComposition(uiTreeCompositions);
				if (selectedItem == null)
					return;
				try {
					// The copy gets the duplicate suffix appended to the source name. If cloning
					// fails, nothing is added, but the tree is still refreshed.
					Composition newComposition = selectedItem.clone();
					newComposition.setName(newComposition.getName() + LAYER_COMPOSITION_DUPLICATE_NAME_SUFFIX);
					settings.getLayerCompositions().add(newComposition, false);
				} catch (CloneNotSupportedException e) {
				}
				settings.getLayerCompositions().refreshCompositionTree(uiTreeCompositions);
				validatePage();
			}

		});

		LayerCompOps.REMOVE.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Refuses to act when only one composition remains, matching the REMOVE button's
				// enable rule.
				if (settings.getLayerCompositions().compositions.size() <= 1)
					return;
				final TreeItem[] items = uiTreeCompositions.get().getSelection();
				final HashSet<Composition> toRemove = new HashSet<Composition>();

				// The selected items are resolved to compositions into a set first, so the list is
				// left unchanged while the selection is being mapped; the removal then happens in
				// one step.
				for (int i = 0; i < items.length; ++i) {
					final TreeItem item = items[i];
					Composition compositionItem = settings.getLayerCompositions().getComposition(
							uiTreeCompositions, item);
					if (compositionItem != null) {
						toRemove.add(compositionItem);
					}
				}

				// actually remove
				settings.getLayerCompositions().compositions.removeAll(toRemove);

				settings.getLayerCompositions().refreshCompositionTree(uiTreeCompositions);
				validatePage();
			}

		});

		LayerCompOps.RENAME.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				Composition selectedItem = settings.getLayerCompositions().getSelectedComposition(uiTreeCompositions);
				if (selectedItem == null)
					return;

				final InputDialog dialog = new InputDialog(getShell(), I18N.RENAME_COMPOSITION.value(),
						I18N.NEW_NAME.value(), selectedItem.getName(), null);
				dialog.create();
				// An empty new name is ignored. Validation runs whether the dialog is accepted or
				// cancelled.
				if (dialog.open() == Window.OK) {
					final String newName = dialog.getValue();
					if (newName.length() > 0) {
						selectedItem.setName(newName);
						settings.getLayerCompositions().refreshCompositionTree(uiTreeCompositions);
					}
				}
				validatePage();
			}

		});

		LayerCompOps.RESET.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// After clearing, exactly one default composition is added, so a reset never
				// leaves the list empty.
				settings.getLayerCompositions().compositions.clear();
				settings.getLayerCompositions().add(VRExportSettings.LAYER_COMPOSITION_DEFAULT_NAME);
				settings.getLayerCompositions().refreshCompositionTree(uiTreeCompositions);
				validatePage();
			}

		});
	}

	/**
	 * Changes only the enabled state of widgets, not the settings. NONE disables both groups,
	 * VARIANTS disables only the operations, and LAYER_COMPOSITION or any other mode leaves both
	 * enabled.
	 */
	private void setActiveCompositions(EditMode mode) {
		boolean enableComposition = true, enableOps = true;

		switch (mode) {
		case NONE:
			enableComposition = enableOps = false;
			break;
		case VARIANTS:
			enableOps = false;
			break;
		case LAYER_COMPOSITION:
		default: // nothing to do (everything enabled by default)
			break;
		}

		SWTUtilities.setEnabledRecursive(uiGroupLayerComposition,
				enableComposition);
		SWTUtilities.setEnabledRecursive(uiGroupLayerCompositionOperations,
				enableOps);
	}

	/**
	 * Returns the result of VRExporter.export for this page's settings.
	 */
	public boolean performExport(IProgressMonitor monitor) {
		return VRExporter.export(settings);
	}

	private void validatePage() {
		// The non-short-circuit & makes every validator run and update its decoration, even after
		// an earlier one fails. Button states are updated only in layer-composition mode; in the
		// other modes setActiveCompositions has already disabled the operations group.
		setPageComplete(validateViews() & validateOutputPath() & validateSceneName() & validateCompositions());

		// manage the button-state according to the current selection state
		if (EditMode.values()[uiComboEditMode.get().getSelectionIndex()] == EditMode.LAYER_COMPOSITION)
			LayerCompOps.updateControls(
					settings.getLayerCompositions().compositions.size(),
					uiTreeCompositions.get().getSelectionCount()
			);
	}

	private boolean validateViews() {
		// check that there is a view selected
		boolean viewsSelected = false;
		for (Button bm : uiViewsButtons) {
			if (bm.getSelection()) {
				viewsSelected = true;
				break;
			}
		}
		updateDecoration(uiViewsDecoration, viewsSelected);
		return viewsSelected;
	}

	private boolean validateOutputPath() {
		// check that the user selected a valid and existing path
		final boolean outputPathValidAndExists = outputPathValidAndExists();
		updateDecoration(uiPathTextDecoration, outputPathValidAndExists);
		return outputPathValidAndExists;
	}

	/**
	 * Accepts the path only if Paths considers it valid and it names an existing directory.
	 */
	private boolean outputPathValidAndExists() {
		if (!Paths.isValidPath(uiPathText.getText()))
			return false;

		File file = new File(uiPathText.getText());
		if (!file.exists() || !file.isDirectory())
			return false;

		return true;
	}

	private boolean validateSceneName() {
		// explicitly validate scene name
		final boolean sceneNameValid = Paths.isValidPath(uiPathText.getText(), uiSceneNameText.getText());
		updateDecoration(uiSceneNameTextDecoration, sceneNameValid);
		return sceneNameValid;
	}

	private boolean validateCompositions() {
		// check that we ended up with at least one enabled composition
		final boolean compositionsEnabled = !this.settings.getActiveCompositions()
				.getEnabledCompositions().isEmpty();
		updateDecoration(uiCompositionDecorations, compositionsEnabled);
		return compositionsEnabled;
	}

	/**
	 * Shows the error decoration when status is false and hides it when status is true.
	 */
	private static void updateDecoration(ControlDecoration decoration, boolean status) {
		if (status) {
			decoration.hide();
		} else {
			decoration.show();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// When the page becomes visible, the title bar is refreshed and the shell is packed to the
		// page's preferred size before the superclass shows it.
		if (visible) {
			getContainer().updateTitleBar();
			getContainer().getShell().pack();
		}
		super.setVisible(visible);
	}
}
