package com.weltavia.iqcentral;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.List;

/**
 * Static helpers for file locations. Version content lives under the app's files directory in
 * "HIL". Recorded media and downloads live under "inquest" on external storage.
 */
public class IQUtils {
	
    public static String SESSIONID = "NONE";
    public static int MAXBYTES = 4096;
    public static String URL = null;
	public static Dictionary parameters = null;
	public static String CURRENTZONEURL = "";
	public static Dictionary notificationData = null;
	public static final int DOWNLOADSTATUS_SUCCESS = 0;
	public static final int DOWNLOADSTATUS_UNKNOWN = 1;
	public static final int DOWNLOADSTATUS_PROGRESS = 2;
	public static final int DOWNLOADSTATUS_FAILED = 3;
	
	/**
	 * Checks whether a given file path is video file or not
	 * The detection is based on the file name containing "vid"
	 * @param value
	 * @return true if it is video file
	 */
	public static boolean IsVideo(String value)
	{
		// Matches "vid" anywhere in the path, ignoring case, so names made by getVideoFileName
		// ("iQ-Vid-...") match, and so does any directory name containing "vid". A null value
		// throws NullPointerException.
		return (value.toLowerCase().contains("vid"));
	}
	
	/**
	 * Checks whether a given file path is audio file or not
	 * The detection is based on the file name containing "aud"
	 * @param value
	 * @return true if it is audio file
	 */
	public static boolean IsAudio(String value)
	{
		// Matches "aud" anywhere in the path, ignoring case, as in names made by getAudioFileName
		// ("iQ-Aud-...").
		return (value.toLowerCase().contains("aud"));
	}
	
	/**
	 * This method deletes all media files from the default media directory
	 */
	public static void DeleteMediaFiles() {
		String mediaDirectoryPath = getMediaDirectory();
		if (mediaDirectoryPath != null) {
			File mediaDirectory = new File(mediaDirectoryPath);
			// listFiles returns null when the path is not a readable directory, hence the check.
			// Only direct children are visited.
			File[] filelist = mediaDirectory.listFiles();
			if (filelist != null) {
				for (int fileCount = 0; fileCount < filelist.length; fileCount++) {
					filelist[fileCount].delete();
				}
			}
		}
    }
	
	/**
	 * Lists the current directory and the asset directory; the results are not used
	 * @param dir unused
	 */
	public static void ListCurrentDir(String dir) {
		Environment.getRootDirectory();

		Environment.getDataDirectory();

		String appDirectoryPath = getAppDirectory();
		if (appDirectoryPath != null) {
			File currentDirectory = new File(".");
			currentDirectory.listFiles();

			File assetDirectory = new File("android_asset");
			assetDirectory.listFiles();
		}
	}
    
    /**
     * Returns true only when the version folder exists and holds index.html. A folder without
     * index.html is treated as incomplete and removed, so the caller gets false.
     */
    public static boolean checkHilVersionFolder( Activity act, String buildversion )
    {
    	File file = new File(act.getFilesDir(), "HIL");
	    if (!file.exists())
	    {
	    	file.mkdirs();
	    }
	    
	    // The folder name is the build version with dots replaced, e.g. "1.2.3" becomes "1_2_3".
	    File versionFile = new File(file.getAbsolutePath(), getHilVersionFolderName(buildversion) );
	    boolean bResult = versionFile.exists();
	    if ( bResult )
	    {
	    	File versionFileHtml = new File( getHilVersionHtmlName(act,buildversion) );
	    	if ( !versionFileHtml.exists() )
	    	{
	    		deleteFolder(versionFile); // there is no html, so delete this version folder.
	    		bResult = false;
	    	}
	    }
	    return bResult;
    }
    
    
    
    /**
     * Creates an empty file when it is missing, so checkLicenseFile reports true afterwards even
     * if nothing was written.
     */
    public static File getLicenseFile(Activity act) throws IOException
    {
    	File file = new File(act.getFilesDir(), "License");
		if (!file.exists())
		{
		    file.createNewFile();
		}
		return file;
    }

    public static void deleteLicenseFile(Activity act) throws IOException
    {
    	File file = new File(act.getFilesDir(), "License");
		if (file.exists())
		{
		    file.delete();
		}
    }
    
    /**
     * FileOutputStream truncates existing content, so the license is replaced, not appended. The
     * string is encoded with the platform default charset. Failures surface as IOException;
     * otherwise the result is true.
     */
    public static boolean  writeLicenseFile(Context act, String lic) throws IOException
    {
    	File file = new File(act.getFilesDir(), "License");
		if (!file.exists())
		{
		    file.createNewFile();
		}
		OutputStream output = null;
		try
		{
			output = new FileOutputStream(file);
			output.write(lic.getBytes());
		}
		finally
		{
			if (output != null)
			{
				output.close();
			}
		}
    	return true;
    }
    
    
    public static boolean  checkLicenseFile( Activity act ) throws IOException
    {
    	File file = new File(act.getFilesDir(), "License");
		return file.exists();
    }    
    
    
    public static String getHilVersionFile(Activity act, String buildversion )
    {
    	File file = new File(act.getFilesDir(), "HIL");
	    if (!file.exists())
	    {
	    	file.mkdirs();
	    }
	    
	    // For "1.2.3" the result is "<files>/HIL/1_2_3.zip", beside the unpacked folder "1_2_3".
	    File versionFile = new File(file.getAbsolutePath(), getHilVersionZipName(buildversion) );
	    
    	return versionFile.getAbsolutePath();
    }
    
    public static String getHilVersionFolder(Activity act, String buildversion )
    {
    	File file = new File(act.getFilesDir(), "HIL");
	    if (!file.exists())
	    {
	    	file.mkdirs();
	    }
	    
	    File versionFile = new File(file.getAbsolutePath(), getHilVersionFolderName(buildversion) );
	    
    	return versionFile.getAbsolutePath();
    }
    
    public static String getHilVersionFolderName( String buildversion )
    {
    	 String hilfoldername = buildversion.replace('.', '_');
    	 
    	 return hilfoldername;
    }
    
    public static String combinePath(String path1, String path2)
    {

        File file1 = new File(path1);
        // File(parent, child) resolves the child under the parent even when it starts with "/", so
        // "/index.html" gives "<folder>/index.html".
        File file2 = new File(file1, path2);
        return file2.getPath();
    }
    
    public static String getHilVersionHtmlName(Activity act, String buildversion)
    {
    	 String hilhtmlfile = combinePath( IQUtils.getHilVersionFolder(act, buildversion)  , "/index.html" );
    	 return hilhtmlfile;
    }

    
    /**
     * Replaces source/phonegap.js inside the version folder with the copy bundled in the assets at
     * www/phonegap.js. A missing asset throws IOException. Copy errors are swallowed by
     * copyToFile, and the result is always true.
     */
    public static boolean replacePhonegap( Activity act, String buildversion )  throws IOException
    {
    	
    	AssetManager assetManager = act.getAssets();
    	
    	String hilfolder = IQUtils.getHilVersionFolder(act, buildversion);
    	
    	File toFile = new File( IQUtils.combinePath(hilfolder,  "source/phonegap.js")  );
    	if ( toFile.exists() )
    	{
    		toFile.delete();
    	}
       	InputStream in = assetManager.open("www/phonegap.js");
    	
    	IQUtils.copyToFile(in, toFile);
    	in.close();
    	
    	return true;
    }
    
    public static String getHilVersionZipName(String buildversion )
    {
    	 String hilzipname = buildversion.replace('.', '_') + ".zip" ;
    	 
    	 return hilzipname;
    }
    
    public static void deleteHilVersionFolder(Activity act, String buildversion )
    {

    	File file = new File(act.getFilesDir(), "HIL");
	    if (!file.exists())
	    {
	    	file.mkdirs();
	    }
	    
	    // Removes the unpacked folder and the zip for the same version, so neither is found on the
	    // next check.
	    File versionFile = new File(file.getAbsolutePath(), getHilVersionFolderName(buildversion) );
	    if ( versionFile.exists() )
	    {
	    	deleteFolder(versionFile);
	    }
	    
	    File versionZipFile = new File(file.getAbsolutePath(), getHilVersionZipName(buildversion) );
	    if ( versionZipFile.exists() )
	    {
	    	versionZipFile.delete();
	    }
	
    }
    
    public static void deleteAllHilVersionFolders( Activity act )
    {
    	File file = new File(act.getFilesDir(), "HIL");
	    if (file.exists() )
	    {
	    	deleteFolder(file);
	    }
    }

    /**
     * Deletes the file, or the folder with all it holds: File.delete alone leaves a folder that is
     * not empty.
     */
    static boolean deleteFolder(File file)
    {
    	File[] children = file.listFiles();
    	if (children != null)
    	{
    		for (File child : children)
    		{
    			deleteFolder(child);
    		}
    	}
    	return file.delete();
    }
    
    /**
     * This method is to get the list of files in the media directory
     * @return List of file paths
     */
    public static List<String> getAllFiles() {
		List<String> mAllFiles = new ArrayList<String>();

		String mediaDirectoryPath = getMediaDirectory();
		File mediaDirectory = new File(mediaDirectoryPath);
		File[] filelist = mediaDirectory.listFiles();
		if (filelist != null) {
			for (int fileCount = 0; fileCount < filelist.length; fileCount++) {
				// Inserting at index 0 reverses the listing order. listFiles gives no defined
				// order, so the result is not sorted.
				mAllFiles.add(0, filelist[fileCount].getAbsolutePath());
			}
		}
		return mAllFiles;
	}
    
    /**
	 * This method deletes all downloaded files from the default Download directory
	 */
	public static void DeleteDownloadedFiles() {
		String downloadsDirectoryPath = getDownloadsDirectory();
		if (downloadsDirectoryPath != null) {
			File downloadsDirectory = new File(downloadsDirectoryPath);
			File[] filelist = downloadsDirectory.listFiles();
			if (filelist != null) {
				for (int fileCount = 0; fileCount < filelist.length; fileCount++) {
					// Downloads go through the zero-overwrite delete, unlike media files, which
					// are deleted directly.
					DeleteDownloadedFile(filelist[fileCount].getAbsolutePath());
				}
			}
		}
    }
    
    /**
	 * This method deletes all media files and all downloaded files
	 */
	public static void DeleteAllFiles()
	{
		  DeleteMediaFiles();    	  
		  DeleteDownloadedFiles();
	}
	
	/**
	 * This method deletes a file from the given full path
	 * @param path full path of the file to delete
	 */
	public static void DeleteFile(String path)
	{
		// Errors are swallowed, and no result tells the caller whether the file is gone.
		try
		{ 
			File fileToDelete = new File(path);
			if (fileToDelete.exists()) {
				fileToDelete.delete();
			}
		}
		catch (Exception e){
	  }
	}
	
	/**
	 * This method deletes a file from the given full path.
	 * It overwrites the file content with zeros before delete
	 * @param path full path of the file to delete
	 */
	public static void DeleteDownloadedFile(String path)
	{
		File fileToDelete = new File(path);
		
		long counter = 0;
		// length() is 0 for a missing file, so the overwrite loop is skipped.
		long fileSize = fileToDelete.length();
		RandomAccessFile outputStream;
		try {
			outputStream = new RandomAccessFile(fileToDelete, "rw");
			outputStream.seek(0);
			byte []bufferOfZeros = new byte[512];
			for (int i = 0; i < 512; i++)
			{
				bufferOfZeros[i] = (byte)0x0;
			}
			// Writes zeros in 512-byte blocks, with a short final block. For 1300 bytes it writes
			// 512, 512 and 276, and counter ends at 1536.
			while (counter < fileSize)
			{
				if ((int)(fileSize - counter) < 512)
				{
					outputStream.write(bufferOfZeros, 0, (int) (fileSize - counter));				
				}
				else 
					outputStream.write(bufferOfZeros);
		
				counter += 512;
			}
			outputStream.close();
		
		} catch (Exception e) {
		}

		// Runs whether or not the overwrite succeeded.
		fileToDelete.delete();
	}
	
    /**
     * This method creates the media directory within the root directory and returns the path of this folder 
     * @return path of the media directory
     */
    public static String getMediaDirectory(){
    	// Yields "<external storage>/inquest/media". The parent is created first because mkdir
    	// does not create missing parents.
    	String rootDirectory =new String(Environment.getExternalStorageDirectory()+"/inquest");
    	File folderToCreate =new File(rootDirectory);
    	if (!folderToCreate.exists())
    	{
    		// mkdir reports failure by returning false, so the path is still returned then. Null
    		// comes only from an exception.
    		try{folderToCreate.mkdir();}
    		catch (Exception e) {
    			return null;
			}
    	}
    	String mediaDirectory = new String(rootDirectory+"/media");
        File folderToCreate1 =new File(mediaDirectory);
    	if (!folderToCreate1.exists())
    	{
    		try{folderToCreate1.mkdir();}
    		catch (Exception e) {
    			mediaDirectory = null;
			}
    	}
        return mediaDirectory;	
    }
    
    public static String getAppDirectory() {
    	String rootDirectory =new String("assets");
    	return rootDirectory;
    }
    
    /**
     * This method creates the downloads root directory and returns that directory path
     * @return path of the downloads directory
     */
    public static String getDownloadsDirectory(){
    	String rootDirectory =new String(Environment.getExternalStorageDirectory()+"/inquest");
    	File folderToCreate =new File(rootDirectory);
    	if (!folderToCreate.exists())
    	{
    		try{folderToCreate.mkdir();}
    		catch (Exception e) {
    			return null;
			}
    	}
    	// Same layout as the media directory, with "downloads" under "inquest".
    	String downloadsDirectory = new String(rootDirectory+"/downloads");
        File folderToCreate1 =new File(downloadsDirectory);
    	if (!folderToCreate1.exists())
    	{
    		try{folderToCreate1.mkdir();}
    		catch (Exception e) {
    			downloadsDirectory = null;
			}
    	}
        return downloadsDirectory;	
    }
    
    /**
     * This method is to get full path of a audio file name based on system time
     * @param extn file extension
     * @return full path of the audio file
     */
    public static String getAudioFileName(String extn)
	{
    	    File folder = new File(getMediaDirectory());
    		// SSSS pads milliseconds to four digits, e.g. 42 ms gives "0042". Two calls within the
    		// same millisecond give the same name. extn must include its dot.
    		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmssSSSS");
    		Date date = new Date();
    	    String outputFileName = folder.getAbsolutePath() + "/iQ-Aud-" + dateFormat.format(date) + extn;
    	    return outputFileName;
	}
    
    public static String getVideoFileName(String extn)
   	{
       	    File folder = new File(getMediaDirectory());
       		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmssSSSS");
       		Date date = new Date();
       	    String outputFileName = folder.getAbsolutePath() + "/iQ-Vid-" + dateFormat.format(date) + extn;
       	    return outputFileName;
   	}
    
    
    public static String getImageFileName(String extn)
  	{
    	File folder = new File(getMediaDirectory());
  		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmssSSSS");
  		Date date = new Date();
  	    String outputFileName = folder.getAbsolutePath() + "/iQ-Img-" + dateFormat.format(date)+ extn;
  	    return outputFileName;
  	}
    
    public static String getCachedFileName(String filename)
    {
    	File folder = getCachedDirectory();
  	    String folderPath = folder.getAbsolutePath();
  	    // Yields "<downloads>/filename". The name is used as given, so a name with separators
  	    // points into subfolders.
  	    String outputFileName = new String(folderPath + "/" + filename);
  	    
  	    return outputFileName;
    }
    
    public static File getCachedDirectory()
    {
    	String downloadsFolder = IQUtils.getDownloadsDirectory();
  	    File cachedDir = null;
  	    if (downloadsFolder == null)
  	  	{  	    	
  	  	}
  	  	else
  	  	{
  	  		cachedDir= new File(downloadsFolder);
  	  		if (!cachedDir.exists())
  	  		{
  	  			cachedDir.mkdir();
  	  		}
  	  	}
  	    return cachedDir;
    }
    
    public static boolean copyToFile(InputStream inputStream,
            File destFile) {
        try {
        	OutputStream out = new FileOutputStream(destFile);
            try {
                // Read bytes and write to destination until eof
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 only at end of stream. A 0-length read just loops again.
                while ((len = inputStream.read(buf)) >= 0) {

                	out.write(buf, 0, len);
                }
            } finally {
                // Ensure that the output stream is closed even if there's an exception.
                out.close();
            }
        } catch (IOException e) {
            // IO errors are printed, not thrown, and the result is false. Only the output is
            // closed here; the input stream stays with the caller.
            System.out.println("filcopy exception" + e );
            return false;
        }

        return true;
    }

    public void copyFile( String from, String to )
    {
    	
    }
}
