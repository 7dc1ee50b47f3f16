/*
 * Portal item type for 3vr files, which are zip archives holding a JSON index entry. createProps
 * and loadProps copy that index to a temp file and read the format version and a lon/lat extent
 * into the item props; verify later checks the version against VERSIONS. packageItem copies the
 * source file to the dialog's package file. uploadItem extracts the thumbnail named by the first
 * data element, then sends the file to the portal, retrying as a desktop application template when
 * the portal rejects the item type.
 */
package com.esri.vrexport;

import com.esri.agol.CoordSysUtil;
import com.esri.agol.common.AGOLUtilities;
import com.esri.agol.common.IItemType;
import com.esri.agol.common.IPackageDialog;
import com.esri.agol.common.IPackageDialogPage;
import com.esri.agol.common.IPortalData;
import com.esri.agol.common.ProgressDialog;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.EsriServiceException;
import com.esri.core.portal.PortalAccess;
import com.esri.core.portal.PortalItem;
import com.esri.core.portal.PortalItemType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.procedural.coords.CoordSys;
import com.procedural.coords.CoordSysFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.corebounce.io.IOUtilities;
import org.corebounce.io.WorkspaceResources;
import org.corebounce.io.XFile;
import org.corebounce.rcp.Log;
import org.corebounce.threads.ThreadUtilities;
import org.corebounce.util.ArrayUtilities;
import org.corebounce.util.TextUtilities;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("unused")
public class VRItemType implements IItemType {
    
    /**
     * Obtained at class load through Activator.getDefault, which builds an Activator if none
     * exists yet.
     */
    private static final Log LOG = Activator.getDefault().log;

    private static final String[] EXTS = new String[]{VRExporter.EXT_3VR};
    /**
     * The only format versions verify accepts; any other formatVersion value adds an info message.
     */
    private static final String[] VERSIONS = new String[]{VRSchema.VERSION};

    @Override
    public String[] getSourceExts() {
        return EXTS;
    }

    @Override
    public Map<String, Object> createProps(IFile file) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("title", TextUtilities.stripFileExtension(file.getName()));
        props.put("type", getType());
        props.put("access", PortalAccess.PRIVATE.toString());
        loadProps(WorkspaceResources.toFile(file), props);
        return props;
    }
    
    private static void loadProps(File packageFile, Map<String, Object> props) {
    	
    	try (ZipFile zipFile = new ZipFile(packageFile)) {
    		
        	// The index is looked up by its entry name; when it is absent, nothing beyond the base
        	// props is added.
        	final ZipEntry zipEntry = zipFile.getEntry(VRExporter.JSON_INDEX);
        	if (zipEntry != null) {
        		File tempDir = IOUtilities.createTempDir(VRExporter.EXT_3VR, VRExporter.EXT_ZIP);
        		File indexFile = new File(tempDir, VRExporter.JSON_INDEX);
        		
        		try (InputStream inputStream = zipFile.getInputStream(zipEntry)) {
        			IOUtilities.copy(inputStream, indexFile);
        		}
        		
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode indexNode = objectMapper.readTree(indexFile);
                if (indexNode != null) {
                	JsonNode sceneNode = indexNode.get(VRSchema.TAG_SCENE);
                	if (sceneNode != null) {
                		JsonNode versionNode = sceneNode.get(VRSchema.TAG_VERSION);
                		// formatVersion is put only when the tag exists; Jackson's textValue gives
                		// null for a non-text node such as a number.
                		if (versionNode != null)
                			props.put("formatVersion", versionNode.textValue());
                		
                		setItemExtent(sceneNode, props);                		
                	}
                }
        	}
        } catch (IOException e) {
        	LOG.severe("3vr item upload: failed to parse index.json", e);
        }
    }
	/**
	 * Converts the extent's two corners from the scene's spatial reference to longitude/latitude
	 * degrees and stores them as extent in the form [[lon0,lat0],[lon1,lat1]]. Any exception, such
	 * as a missing extent or bound node, is logged and leaves extent unset.
	 */
	private static void setItemExtent(JsonNode sceneNode, Map<String, Object> props) {
		// extract extent in decimal degrees
    	try {
    		
        	CoordSys gcs = CoordSysUtil.getCoordSys(SpatialReference.fromJson(sceneNode.get(VRSchema.TAG_SPATIAL_REFERENCE)));
        	// A spatial reference that resolves to the null projection cannot be converted, so no
        	// extent is written.
        	if (gcs == CoordSysFactory.getNullProjection())
        		return;

        	JsonNode extentNode = sceneNode.get(VRSchema.TAG_EXTENT);
        	
		    double xMin = extentNode.get(VRSchema.TAG_XMIN).asDouble();
		    double xMax = extentNode.get(VRSchema.TAG_XMAX).asDouble();
		    double yMin = extentNode.get(VRSchema.TAG_YMIN).asDouble();
		    double yMax = extentNode.get(VRSchema.TAG_YMAX).asDouble();

		    // Corners are packed so that (xs[0], ys[0]) is the min corner and (xs[1], ys[1]) is
		    // the max corner, letting one call convert both. The put below reads the results back
		    // from the same arrays.
		    double[] xs = new double[] {xMin,xMax};
		    double[] ys = new double[] {yMin,yMax};
		    
		    gcs.unproject2DLonLatDeg(xs, ys);
		    
		    props.put("extent", TextUtilities.toString(
		    		new double[][]{
		    			new double[]{xs[0],ys[0]},
		    			new double[]{xs[1],ys[1]}}));
		} catch (Exception e) {
			LOG.severe("Unable to get extent from 3vr package. Skipping writing of item extent.", e);
		}			
	}

    
    @Override
    public PortalItemType getType() {
        return PortalItemType.VR_EXPERIENCE;
    }
    
    @Override
    public boolean canPublish() {
        return false;
    }

    @Override
    public void packageItem(ProgressDialog dialog, IFile file, IPackageDialog packageDialog, Map<String, Object> uploadProps) throws Exception {
        // When the workspace file already is the package target, copying would read and write one
        // file, so nothing is done.
        XFile xFile = XFile.get(file);
        if (XFile.getFile(xFile).equals(packageDialog.getPackageFile()))
            return;
        
        // Otherwise the bytes are copied unchanged; the archive is not repacked.
        try (InputStream inputStream = xFile.getInputStream()) {
            IOUtilities.copy(inputStream, packageDialog.getPackageFile());
        }
    }

    @Override
    public void uploadItem(ProgressDialog dialog, IFile file, IPackageDialog packageDialog, Map<String, Object> uploadProps, boolean publish) throws Exception {
        
        // -------------------------------------------------------------
        // 0) Resolve the package file and set the item type
        //
        File sceneFile = WorkspaceResources.toFile(file);
        // Set first so that the compatibility retry below can replace it.
        uploadProps.put("type", getType());
        
        File previewFile = null;
        
        // -------------------------------------------------------------
        // 1) Extract a preview image, if possible
        //
        File tempDir = null;
        
    	// This try has no catch, so an unreadable or non-zip file fails the whole upload with its
    	// IOException before anything is sent.
    	try (ZipFile zipFile = new ZipFile(sceneFile)) {
    		
        	final ZipEntry zipEntry = zipFile.getEntry(VRExporter.JSON_INDEX);
        	if (zipEntry != null) {
        		tempDir = IOUtilities.createTempDir(VRExporter.EXT_3VR, VRExporter.EXT_ZIP);
        		File indexFile = new File(tempDir, VRExporter.JSON_INDEX);
        			
        		try (InputStream inputStream = zipFile.getInputStream(zipEntry)) {
        			IOUtilities.copy(inputStream, indexFile);
     			}
        		
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode indexNode = objectMapper.readTree(indexFile);
                if (indexNode != null) {
                	JsonNode dataNode = indexNode.get(VRSchema.TAG_DATA);
                	if (dataNode != null) {
                		JsonNode dataElementNode = dataNode.elements().next();
                		if (dataElementNode != null) {
                			JsonNode cubeNode = dataElementNode.get(VRSchema.TAG_CUBE);
                			if (cubeNode != null) {
                				JsonNode previewFileNode = cubeNode.get(VRSchema.TAG_THUMBNAIL);
                				if (previewFileNode != null) {
                					String previewFilePath = previewFileNode.textValue();
                					// A leading "." and then a leading "/" are stripped, so a
                					// reference such as ./resources/thumb.jpg becomes the entry
                					// name resources/thumb.jpg.
                					if (previewFilePath.startsWith("."))
                						previewFilePath = previewFilePath.substring(1);
                					
                					if (previewFilePath.startsWith("/"))
                						previewFilePath = previewFilePath.substring(1);
                					
                					final ZipEntry previewFileZipEntry = zipFile.getEntry(previewFilePath);
                					if (previewFileZipEntry != null) {
	                					// The preview keeps the referenced extension and falls
	                					// back to .jpg when the path has no dot; for example,
	                					// resources/thumb.png is written as preview.png in the
	                					// temp directory.
	                					String ext = previewFilePath.lastIndexOf('.') >= 0 ? previewFilePath.substring(previewFilePath.lastIndexOf('.')) : ".jpg";
	                					previewFile = new File(tempDir, "preview" + ext);
	                					
	                					try (InputStream inputStream = zipFile.getInputStream(previewFileZipEntry)) {
	                						IOUtilities.copy(inputStream, previewFile);
	                					}
                					}
                				}
                			}
                		}
                	}
                }
        	}
        }
    
        // -------------------------------------------------------------
        // 2) Set thumbnail
        //
    	if (previewFile != null)
    		uploadProps.put("thumbnail", previewFile.getAbsolutePath());

        // -------------------------------------------------------------
        // 3) Upload the item to the portal
        //
        IPortalData portal = packageDialog.getPortal();
        // Polls every 100 ms until the progress dialog is open, so that the message below and the
        // upload progress go to a visible dialog.
        while (!dialog.isOpen())
            ThreadUtilities.sleep(100);
        // The package size, formatted by AGOLUtilities, is passed as the message's parameter.
        dialog.setMessage(I18N.PREPARING_DATA_FOLDER_SIZE_AGOLUtilities_formatSize_sceneFile_length.value(AGOLUtilities.formatSize(sceneFile.length())));
        PortalItem existingItem = packageDialog.getExistingItem();
        // If the user closed the dialog meanwhile, the method returns without sending anything.
        if (!dialog.isOpen())
            return;
        
        try {
            // uploadProps now carries the type and an optional thumbnail path; on a rejected type,
            // the same props and file are sent again below.
            portal.getPortal().addOrUpdateItem(existingItem, uploadProps, portal.getUser(), dialog, sceneFile);
        } catch (EsriServiceException e) {
            
            // If the portal item type is not recognized, we try uploading it as a DesktopApplicationTemplate
            if (e.getMessage() == null || !e.getMessage().contains("Item type not valid"))
                throw e;

        	// Reached only when the service error's message mentions an invalid item type; any
        	// other error, or one with no message, was rethrown above.
        	Activator.getDefault().log.warning("Current portal does not support the 3VR item type. Using compatibility mode.");
            
            uploadProps.put("type", PortalItemType.DESKTOP_APPLICATION_TEMPLATE);

            // Tags are copied into a mutable list, which expects the tags prop to be a String[],
            // and the upper-cased extension is added only if it is missing, so it appears once.
            List<String> tags = new ArrayList<String>(Arrays.asList((String[]) uploadProps.get("tags")));
            if (!tags.contains(VRExporter.EXT_3VR.toUpperCase()))
                tags.add(VRExporter.EXT_3VR.toUpperCase());
            uploadProps.put("tags", tags.toArray(new String[0]));

            portal.getPortal().addOrUpdateItem(existingItem, uploadProps, portal.getUser(), dialog, sceneFile);
        }
        
        // Reached only after an upload attempt returns; an early return or an exception skips it.
        if (tempDir != null)
        	tempDir.delete();
        
    }
    
    @Override
    public String toString() {
        return getType().toString();
    }

    @Override
    public void verify(Map<String, Object> props, StringBuilder info, StringBuilder warning) {
        // Only info is written, never warning, and only when formatVersion is not among VERSIONS.
        if (!ArrayUtilities.containsEquals(VERSIONS, props.get("formatVersion")))
            info.append(I18N.UNKNOWN_PACKAGE_VERSION_itemProps_get_VERSION_N.value(props.get("formatVersion")));
    }

    @Override
    public boolean hasAdditionalFilesPage() {
        return false;
    }

    @Override
    public void addContent(Composite parent, IPackageDialogPage page) {
        // no default files to be displayed
    }

    @Override
    public boolean canUpdateFile() {
        return true;
    }
}
