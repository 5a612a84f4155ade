package com.ibm.cf.unpack.assets;

import com.ibm.cf.filenet.p8.util.ECMIndustryUseCase;
import com.ibm.cf.filenet.p8.util.ZFileUtil;
import com.ibm.cf.unpack.Constants;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * A simple class that retrieves an artifact (zip) from FileNet into a temporary
 * folder and allows single assets to be extracted from it.
 * 
 */
public class AssetArtifact {
    public static final String COPYRIGHT = Constants.copyrights;

	private final ZipFile zFile;
	private final File unzippedFolder;
	private final File f;
	
	/**
	 * Creates a temporary folder and opens the retrieved zip. Callers must call close() to release
	 * the zip handle and remove the folder.
	 */
	public AssetArtifact(String docId, String uri, String userName, String password) throws IOException
	{
		// Temporary folder, deleted again in close()
		unzippedFolder = ZFileUtil.createTempDir( "CFMIUCAgent_", "" );
        String sZip = ECMIndustryUseCase.retrieveDoc(uri, userName, password, docId, 1, unzippedFolder);
        f = new File( sZip );
        zFile = new ZipFile( f );
	}
	
	/**
	 * Extracts a single asset from the information zip.  assetPath should be relative to the attribute "path" in the 
	 * deployable element in the configuration file
	 * @throws IOException 
	 */
	public File extractAsset(String assetPath) throws IOException
	{
		File returnValue = null;
		
		// Null or blank paths return null without reading the zip.
		if ( assetPath != null && !assetPath.trim().isEmpty())
		{
			// Strip off a leading "/" since zip paths don't start with "/"
			if ( assetPath.startsWith( "/" ))
				assetPath = assetPath.substring( 1 );
			
			// The extracted file lands in the temporary folder, so it only lasts until close().
			returnValue = ZFileUtil.extractFromZip( zFile, assetPath, unzippedFolder, null );
			
		}
		return returnValue;	
	}
	
	public File getUnzippedFolder()
	{
		return unzippedFolder;
	}
	
	public void close()
	{
		try 
		{
			// The zip is closed before its file is deleted. If closing throws, the file and folder
			// deletes are skipped.
			zFile.close();
			f.delete();
			ZFileUtil.deleteFolder( unzippedFolder );
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
