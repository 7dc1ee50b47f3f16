/*
 * Drives the export wizard through its SWT widgets as a user would. Each test opens the wizard on
 * a scene with Host.openExportWizard and finds controls by walking the dialog shell's widget tree.
 * It then changes those controls and fires the Selection events the page listens to, and checks
 * the page's decorations, its buttons and the written package. The opened dialog is kept in a
 * field and closed after every test, so each test must open one. Package checks reuse
 * ScriptedExportTest's zip readers.
 */
package com.esri.vrexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.procedural.ceui.wizards.ErrorPage;
import com.procedural.cemodel.CELayer;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.host.Host;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportWizardTest {
	/**
	 * JUnit gives each test a fresh folder, used as the export's output folder.
	 */
	@TempDir
	File dir;
	/**
	 * Set by openOnCity or directly by a test; close() assumes it is set.
	 */
	WizardDialog dialog;

	@AfterEach
	void close() {
		dialog.close();
	}

	<T extends Control> List<T> all(Class<T> type) {
		// Tests rely on this order through get(0) and get(1): the first Text is the output path
		// and the second is the scene name.
		List<T> found = new ArrayList<>();
		collect(dialog.getShell(), type, found);
		return found;
	}

	/**
	 * Walks in pre-order, so a matching composite comes before its matching descendants.
	 */
	static <T extends Control> void collect(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				collect(child, type, found);
	}

	Button button(String text) {
		// Strips the '&' mnemonic markers before comparing labels; the first match wins, and
		// orElseThrow fails when no button has the text.
		return all(Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text)).findFirst().orElseThrow();
	}

	static void select(Control control) {
		// notifyListeners only runs the listeners and changes no widget state, so callers set the
		// selection or text first.
		control.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Both check boxes are set before either event fires, so the first listener already sees the
	 * final state of both.
	 */
	void checkViews(boolean plaza, boolean towerView) {
		button("Plaza").setSelection(plaza);
		button("Tower View").setSelection(towerView);
		select(button("Plaza"));
		select(button("Tower View"));
	}

	static void check(TreeItem item, boolean checked) {
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		// The item and the CHECK detail mark this as a check box toggle rather than a row
		// selection; a Tree reports item events through the tree itself.
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	boolean marked(String decoration) throws Exception {
		// The name must match a private ControlDecoration field of VRExportWizardPage exactly, or
		// getDeclaredField throws.
		Field field = VRExportWizardPage.class.getDeclaredField(decoration);
		field.setAccessible(true);
		return ((ControlDecoration) field.get(dialog.getCurrentPage())).isVisible();
	}

	/** The wizard keeps its settings from one opening to the next, as in the host. */
	Tree openOnCity(VRExportSettings.EditMode alternatives) throws Exception {
		dialog = Host.openExportWizard(new File(ScriptedExportTest.CITY));
		all(Text.class).get(0).setText(dir.getPath());
		// Assumes the combo's entries follow EditMode's declaration order. select() fires no
		// event, hence the explicit select below.
		all(Combo.class).get(0).select(alternatives.ordinal());
		select(all(Combo.class).get(0));
		return all(Tree.class).get(0);
	}

	@Test
	void finishExportsEachEnabledLayerCompositionAndRestoresTheScene() throws Exception {
		Tree tree = openOnCity(VRExportSettings.EditMode.LAYER_COMPOSITION);
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		// The scene selection is set before Finish so the last assertion can show that the export
		// puts it back.
		StructuredSelection selection = new StructuredSelection(model.getLayers().get(0));
		model.getSelectionProvider().setSelection(selection);
		// A '!' in a widget's string form is taken as a message key shown without its text.
		for (Control control : all(Control.class))
			if (control instanceof Button || control instanceof Text)
				assertFalse(control.toString().contains("!"), control + " shows a key without text");
		all(Text.class).get(1).setText("Tour");
		checkViews(true, false);
		// Add creates a composition named with the next number, listing the layers as children.
		select(button("Add"));
		TreeItem second = tree.getItem(1);
		assertEquals("Layer Composition 2", second.getText());
		assertEquals("Buildings", second.getItem(0).getText());
		// Leaves the Buildings layer out of the second composition only.
		check(second.getItem(0), false);
		assertTrue(dialog.getCurrentPage().isPageComplete());

		select(button("Finish"));

		// Expects 15 entries: index.json plus, for each of the 2 compositions and the one checked
		// view, a preview and six 2048 faces numbered 0 to 5, with spaces turned into underscores.
		Set<String> expected = new TreeSet<>(List.of("index.json"));
		for (String composition : List.of("Layer_Composition_1", "Layer_Composition_2")) {
			expected.add("resources/Plaza" + composition + "_preview.jpg");
			for (int i = 0; i < 6; i++)
				expected.add("resources/Plaza" + composition + "_2048_" + i + ".jpg");
		}
		assertEquals(expected, ScriptedExportTest.entries(new File(dir, "Tour.3vr")));
		assertEquals(2, ScriptedExportTest.index(new File(dir, "Tour.3vr")).get("scenarios").size());
		// After Finish the layers must have their original visibility again, with only the third
		// hidden.
		assertEquals(List.of(true, true, false, true), model.getLayers().stream().map(CELayer::isVisible).toList());
		assertEquals(selection, model.getSelectionProvider().getSelection());
	}

	@Test
	void pageMarksWhatIsMissingAndBlocksFinish() throws Exception {
		// VARIANTS mode makes the tree list the scene's scenarios.
		Tree scenarios = openOnCity(VRExportSettings.EditMode.VARIANTS);
		Text path = all(Text.class).get(0), name = all(Text.class).get(1);
		path.setText(new File(dir, "missing").getPath());
		// A folder that does not exist and no checked view both show their decorations and disable
		// Finish.
		checkViews(false, false);
		assertTrue(marked("uiViewsDecoration"));
		assertTrue(marked("uiPathTextDecoration"));
		assertFalse(button("Finish").isEnabled());

		path.setText(dir.getPath());
		checkViews(true, false);
		assertFalse(marked("uiPathTextDecoration"));
		assertFalse(marked("uiViewsDecoration"));
		// Unchecking every scenario marks the tree; re-checking any single one is enough to enable
		// Finish again.
		check(scenarios.getItem(0), false);
		check(scenarios.getItem(1), false);
		assertTrue(marked("uiCompositionDecorations"));
		check(scenarios.getItem(0), true);
		assertTrue(button("Finish").isEnabled());

		name.setText("");
		assertTrue(marked("uiSceneNameTextDecoration"));
		assertFalse(button("Finish").isEnabled());
		name.setText("Tour");
		path.setText("");
		assertTrue(marked("uiPathTextDecoration"));
		assertFalse(button("Finish").isEnabled());
	}

	@Test
	void removeKeepsOneCompositionAndDuplicateNamesAreUnique() throws Exception {
		Tree tree = openOnCity(VRExportSettings.EditMode.LAYER_COMPOSITION);
		// With nothing selected, Remove starts disabled.
		assertFalse(button("Remove").isEnabled());
		tree.setSelection(tree.getItem(0));
		// Duplicating the same item twice yields "Copy" and then "Copy 1", because the plain name
		// is already taken.
		select(button("Duplicate"));
		tree.setSelection(tree.getItem(0));
		select(button("Duplicate"));
		List<String> names = new ArrayList<>();
		for (TreeItem item : tree.getItems())
			names.add(item.getText());
		assertEquals(List.of("Layer Composition 1", "Layer Composition 1 Copy", "Layer Composition 1 Copy 1"), names);

		// Removes from the last index down, so the earlier index still points at the intended
		// item.
		tree.setSelection(tree.getItem(2));
		select(button("Remove"));
		tree.setSelection(tree.getItem(1));
		select(button("Remove"));
		assertEquals(1, tree.getItemCount());
		tree.setSelection(tree.getItem(0));
		assertFalse(button("Remove").isEnabled());
		// Firing Remove despite the disabled button still keeps the last composition, so the
		// handler guards this itself, not only the button state.
		select(button("Remove"));
		assertEquals(List.of("Layer Composition 1"), List.of(tree.getItem(0).getText()));
	}

	@Test
	void sceneWithoutA3DViewShowsTheErrorPage() throws Exception {
		File scene = ScriptedExportTest.plainScene(dir, true);
		// Empties the ["V"] views array written by plainScene, leaving the scene without a 3D
		// view.
		java.nio.file.Files.writeString(scene.toPath(), java.nio.file.Files.readString(scene.toPath()).replace("[\"V\"]", "[]"));
		dialog = Host.openExportWizard(scene);
		assertInstanceOf(ErrorPage.class, dialog.getCurrentPage());
		assertEquals(I18N._3VR_EXPORT_REQUIRES_A_VIEWPORT.value(), dialog.getCurrentPage().getErrorMessage());
		// The wizard then holds only the error page.
		assertEquals(1, dialog.getCurrentPage().getWizard().getPageCount());
	}
}
