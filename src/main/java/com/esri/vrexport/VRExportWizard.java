/*
 * Export wizard that shows the export page when VRExporter reports at least one context, and an
 * error page otherwise. On finish it runs the page's export in a forked, non-cancelable progress
 * operation, but the export itself goes through syncExec on the display thread. Only the 30 and 70
 * progress steps are reported around it.
 */
package com.esri.vrexport;

import com.procedural.ceui.wizards.ErrorPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class VRExportWizard extends Wizard implements IExportWizard {

	final VRExportWizardPage page;

	public VRExportWizard() {
		this(null);
	}
	public VRExportWizard(VRExportSettings settings) {
		setNeedsProgressMonitor(true);

		page = new VRExportWizardPage(settings);
	}

	@Override
	public void addPages() {
		if (VRExporter.getC3DContexts().isEmpty())
			addPage(new ErrorPage(I18N._3VR_EXPORT_REQUIRES_A_VIEWPORT.value()));
		else
			addPage(page);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {}

	@Override
	public boolean performFinish() {
		// A one-element array lets the anonymous runnables hand back the export result; the empty
		// catch blocks leave it false when run throws.
		final boolean[] result = new boolean[1];
		try {
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(final IProgressMonitor monitor) {
					monitor.beginTask(I18N.RENDERING_3VR.value(), 100);
					
					monitor.worked(30);
					
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							result[0] = page.performExport(monitor);
						}
					});

					monitor.worked(70);

					monitor.done();
				}
			});
		}
		catch (final InvocationTargetException ite) {}
		catch (final InterruptedException ie) {}

		return result[0];
	}
}
