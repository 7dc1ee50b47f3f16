// Stand-in for the host's UI (com.procedural.ceui.wizards): a wizard page that only shows a message.
package com.procedural.ceui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ErrorPage extends WizardPage {
	private final String message;

	public ErrorPage(String message) {
		super(ErrorPage.class.getName());
		this.message = message;
		setErrorMessage(message);
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(message);
		setControl(label);
	}
}
