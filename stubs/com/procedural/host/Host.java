// Stand-in for the host application's own part, its start: it creates the plug-in as the platform
// would, opens a scene file (see CEModel) and plays the part of the host that uses the plug-in:
//   script SCENE.json CALL...  the scripting: a VRExportSettings, then each call by its script name:
//                              name=value sets (lists comma-separated, None for null; setRenderSettings
//                              takes a 3D view's camera name), name alone prints what it gets,
//                              export and export=true hand the settings to the export.
//                              export asks in a dialog before it overwrites NAME.3vr: that needs a display.
//   wizard SCENE.json          File > Export: the plug-in's export wizard in a dialog.
//   share FILE.3vr PORTAL_DIR [TAG,TAG...] [--no-vr-type]
//                              the share dialog, uploading to a portal kept in PORTAL_DIR; with
//                              --no-vr-type that portal does not know the VR item type.
package com.procedural.host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.esri.agol.common.IPackageDialog;
import com.esri.agol.common.IPortalData;
import com.esri.agol.common.ProgressDialog;
import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalItem;
import com.esri.vrexport.Activator;
import com.esri.vrexport.VRExportSettings;
import com.esri.vrexport.VRExportWizard;
import com.esri.vrexport.VRItemType;
import com.procedural.cemodel.CEModelProvider;

import org.corebounce.lib3d2.C3DOnscreen;
import org.corebounce.lib3d2.IC3DRenderHost;
import org.corebounce.script.ScriptMethod;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public final class Host {
	private Host() {}

	public static void main(String[] args) throws Exception {
		List<String> rest = new ArrayList<>(Arrays.asList(args));
		boolean knowsVRType = !rest.remove("--no-vr-type");
		new Activator();
		switch (rest.isEmpty() ? "" : rest.get(0)) {
		case "script" -> script(new File(rest.get(1)), rest.subList(2, rest.size()));
		case "wizard" -> {
			WizardDialog dialog = openExportWizard(new File(rest.get(1)));
			while (dialog.getShell() != null && !dialog.getShell().isDisposed())
				if (!Display.getDefault().readAndDispatch())
					Display.getDefault().sleep();
		}
		case "share" -> share(new File(rest.get(1)), new File(rest.get(2)), rest.size() > 3 ? rest.get(3) : "", knowsVRType);
		default -> System.err.println("usage: script SCENE.json CALL... | wizard SCENE.json | share FILE.3vr PORTAL_DIR [TAGS] [--no-vr-type]");
		}
	}

	static void script(File scene, List<String> calls) throws IOException {
		CEModelProvider.getDefault().open(scene);
		VRExportSettings settings = new VRExportSettings();
		for (String call : calls) {
			String[] nameValue = call.split("=", 2);
			try {
				if (nameValue[0].equals("export")) {
					boolean interactive = nameValue.length > 1 && Boolean.parseBoolean(nameValue[1]);
					if (interactive)
						Display.getDefault(); // the host runs its scripts on its UI thread
					settings.export(null, interactive);
					continue;
				}
				Method method = Arrays.stream(VRExportSettings.class.getMethods())
						.filter(m -> m.isAnnotationPresent(ScriptMethod.class) && m.getAnnotation(ScriptMethod.class).name().equals(nameValue[0]))
						.findFirst().orElseThrow(() -> new NoSuchMethodException(nameValue[0]));
				if (nameValue.length == 1)
					System.out.println(nameValue[0] + ": " + method.invoke(settings));
				else
					method.invoke(settings, argument(method.getParameterTypes()[0], nameValue[1]));
			} catch (InvocationTargetException e) {
				System.out.println("Error in " + call + ": " + e.getCause());
			} catch (Exception e) {
				System.out.println("Error in " + call + ": " + e);
			}
		}
	}

	private static Object argument(Class<?> type, String value) {
		if (value.equals("None"))
			return null;
		if (type == List.class)
			return value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
		if (type == C3DOnscreen.class) {
			for (IC3DRenderHost host : CEModelProvider.getDefault().getCurrentModel().getUI().getScene().getAttachedRenderHosts())
				if (host.getC3DContext().getCamera().getPrettyName().equals(value))
					return host;
			throw new IllegalArgumentException("No 3D view named " + value);
		}
		return value;
	}

	/** File > Export: opens the plug-in's export wizard on the scene, without waiting for it to close. */
	public static WizardDialog openExportWizard(File scene) throws IOException {
		Display.getDefault(); // the host's UI thread owns the display
		CEModelProvider.getDefault().open(scene);
		VRExportWizard wizard = new VRExportWizard();
		wizard.init(null, StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static void share(File packageFile, File portalFolder, String tags, boolean knowsVRType) throws Exception {
		IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getName" -> packageFile.getName();
					case "getLocation" -> IPath.fromOSString(packageFile.getAbsolutePath());
					case "toString" -> packageFile.getPath();
					default -> null;
				});
		VRItemType type = new VRItemType();
		Map<String, Object> props = type.createProps(file);
		System.out.println("props: " + props);
		StringBuilder info = new StringBuilder(), warning = new StringBuilder();
		type.verify(props, info, warning);
		System.out.println("info: " + info + "\nwarning: " + warning);

		Portal portal = new Portal(portalFolder, knowsVRType);
		PortalItem existingItem = portal.findItem((String) props.get("title"));
		File shared = new File(Files.createTempDirectory("share").toFile(), packageFile.getName());
		IPortalData portalData = new IPortalData() {
			public Portal getPortal() { return portal; }
			public String getUser() { return System.getProperty("user.name"); }
		};
		IPackageDialog packageDialog = new IPackageDialog() {
			public File getPackageFile() { return shared; }
			public IPortalData getPortal() { return portalData; }
			public PortalItem getExistingItem() { return existingItem; }
		};
		ProgressDialog progress = new ProgressDialog();
		progress.open();
		type.packageItem(progress, file, packageDialog, props);
		System.out.println("packaged: " + shared + " (" + shared.length() + " bytes)");
		props.put("tags", tags.isEmpty() ? new String[0] : tags.split(","));
		type.uploadItem(progress, file, packageDialog, props, false);
		for (File item : portalFolder.listFiles(File::isDirectory))
			System.out.println("portal item " + item.getName() + ": " + Arrays.toString(item.list()) + "\n"
					+ Files.readString(new File(item, Portal.ITEM_JSON).toPath()));
	}
}
