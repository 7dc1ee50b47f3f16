/*
 * Holds the string constants for the tags and relative-path parts of the 3vr index JSON.
 * VRItemType reads scene version, spatialReference and extent through these names, plus the
 * thumbnail under a data element's cube; the other tags are not read in this class.
 */
package com.esri.vrexport;

/**
* <p>{@code VRSchema} holds the string constants of the 3vr scene schema.</p>
*/
public final class VRSchema {

	// 1.1 Scene "version" tag
	public static final String VERSION = "1.1";

	// file name components
	public static final String DIR_CUR = ".";
	/**
	 * Together with DIR_CUR these form references such as ./resources/name, and VRItemType strips
	 * the leading "." and "/" to get the zip entry name.
	 */
	public static final String DIR_SEP = "/";
	public static final String DIR_RESOURCE = "resources";
	
	// 1.1 Scene element tags
	public static final String TAG_SCENE = "scene";
	public static final String TAG_SCENARIOS = "scenarios";
	public static final String TAG_VIEWS = "views";
	public static final String TAG_CAMERA = "camera";
	public static final String TAG_POSITION = "position";
	public static final String TAG_HEADING = "heading";
	public static final String TAG_TILT = "tilt";
	public static final String TAG_CUBE = "cube";
	public static final String TAG_THUMBNAIL = "thumbnail";
	public static final String TAG_HREF = "href";
	public static final String TAG_RESOLUTIONS = "resolutions";
	public static final String TAG_DATAREF = "dataRef";
	public static final String TAG_SCENARIOREF = "scenarioRef";
	public static final String TAG_DATA = "data";
	public static final String TAG_CONTENT = "content";
	public static final String TAG_NAME = "name";
	public static final String TAG_VERSION = "version";
	public static final String TAG_SPATIAL_REFERENCE = "spatialReference";
	public static final String TAG_EXTENT = "extent";
	public static final String TAG_AUTHORING_APP = "authoringApp";
	public static final String TAG_AUTHORING_APP_VERSION = "authoringAppVersion";
	public static final String TAG_VIEWING_MODE = "viewingMode";
	
	/**
	 * Extent bound keys; VRItemType reads only the x and y bounds when it converts the extent to
	 * lon/lat.
	 */
	public static final String TAG_XMAX = "xmax";
	public static final String TAG_XMIN = "xmin";
	public static final String TAG_YMAX = "ymax";
	public static final String TAG_YMIN = "ymin";
	public static final String TAG_ZMAX = "zmax";
	public static final String TAG_ZMIN = "zmin";

	/**
	 * Private so the class is only a holder of constants and cannot be instantiated.
	 */
	private VRSchema() {}
}
