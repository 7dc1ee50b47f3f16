package com.esri.vrexport;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.corebounce.caf.I18Ncaf;

/**
* <code><strong>I18N</strong></code> is an enumeration of internationalization string keys.
*/
public enum I18N {
	
	/**
	 * Constant names are the bundle keys: value() looks them up by toString(), so renaming a
	 * constant needs the same rename in the bundle files.
	 */
	PREPARING_DATA_FOLDER_SIZE_AGOLUtilities_formatSize_sceneFile_length,
	UNKNOWN_PACKAGE_VERSION_itemProps_get_VERSION_N,
	
	_360_VR_EXPERIENCE,
	RENDERING_3VR,
	MONOSCOPIC,
	STEREO_6_SIDES,
	STEREO_96_STRIPES,
	EXPORT_VrExportCommand_TITLE,
	NEW_SCENARIO_NAME,
	RENAME_SCENARIO,
	OUTPUT_PATH,
	BROWSE,
	EXPERIENCE_NAME,
	SELECT_OUTPUT_FOLDER,
	PLEASE_ENTER_A_SCENE_NAME,
	VIEWS,
	PLEASE_SELECT_AT_LEAST_ONE_VIEW,
	SCENARIOS,
	PLEASE_SELECT_AT_LEAST_ONE_SCENARIO_WITH_ONE_ENABLED_VIEW,
	ADD,
	DUPLICATE,
	REMOVE,
	RENAME,
	RESET,
	STEREO,
	MODE,
	SCENARIO,
	SCENARIO_1,
	LAYER_COMPOSITION_DEFAULT_NAME,
	LAYER_COMPOSITION_DUPLICATE_SUFFIX,
	LAYER_COMPOSITIONS,
	NONE,
	CONFIRM_FILE_OVERWRITE,
	WOULD_YOU_LIKE_TO_OVERWRITE_THE_EXISTING_FILE,
	ALTERNATIVES,
	LAYER_COMPOSITION_OPERATIONS,
	RENAME_COMPOSITION,
	NEW_NAME,
	DEFAULT_COMPOSITION_NAME_1,
	PLEASE_SELECT_AN_EXISTING_OUTPUT_PATH,
	_3VR_EXPORT_REQUIRES_A_VIEWPORT,
	
	RENDER_SETTINGS,
	
	DEFAULT_SETTINGS;
	
	//-------------------------------------------------------------------------
	// I18N Implementation

	private static final ResourceBundle RESOURCE_BUNDLE = getBundle();

	/**
	 * Gets the resource bundle for this localizable text.
	 */
	static ResourceBundle getBundle() {
		try {
			ResourceBundle.Control l10nFolderControl = new ResourceBundle.Control() {
				@Override
				public String toBundleName(String baseName, Locale locale) {
					// Bundles are read from OSGI-INF/l10n, e.g. base name I18N with a German
					// default locale resolves to OSGI-INF/l10n/I18N_de.
					return "OSGI-INF/l10n/" + super.toBundleName(baseName, locale);
				}
			};
			return ResourceBundle.getBundle("I18N", Locale.getDefault(), l10nFolderControl);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Any load failure leaves RESOURCE_BUNDLE null rather than failing class initialization,
		// so every key then falls back to flagged text.
		return null;
	}

	/**
	 * Gets the language specific value for this internationalization string key.
	 */
	public String value() {
		// Check if the resource bundle is available
		if (RESOURCE_BUNDLE != null && RESOURCE_BUNDLE.containsKey(toString())) {
			return RESOURCE_BUNDLE.getString(toString());
		} else {
			return I18Ncaf.flagText(toString());
		}
	}

	/**
	 * Gets the language specific value for this internationalization string key. Also, all instances of the {} operator
	 * are replaced with the corresponding indexed parameter value.
	 * <p>
	 * <pre class="example">
	 * <code><strong>I18N</strong>.value("a", "b", "c") = "This {0} has the {1} and {2}!"</code>
	 * <br>
	 * <code>"This <i>a</i> has the <i>b</i> and <i>c</i>!"</code>
	 * </pre>
	 * @param parameterValues the parameter values
	 */
	public String value(Object... parameterValues) {
		// Check if the resource bundle is available
		if (RESOURCE_BUNDLE != null && RESOURCE_BUNDLE.containsKey(toString())) {
			// MessageFormat treats single quotes as quoting, so a literal apostrophe in a bundle
			// value must be written twice.
			return MessageFormat.format(RESOURCE_BUNDLE.getString(toString()), parameterValues);
		} else {
			// On this fallback path the parameters are ignored and only the flagged key comes
			// back.
			return I18Ncaf.flagText(toString());
		}
	}
       
}
