/*
 * Extracts zip archives into a new directory named after the archive minus its last four
 * characters. Both public methods run the same loop: each entry is passed through resolveEntry,
 * which returns null for any entry that would land outside the extraction directory, and such
 * entries are skipped. Directory entries become directories, and file entries are streamed to disk
 * through a shared 2048-byte buffer. An exception ends extraction at that entry, and the caller
 * gets no signal, so earlier entries stay on disk.
 */
package com.weltavia.iqcentral;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileManager {

	private static final int BUFFER = 2048; 

	/**
	 * Canonicalizes both paths, which resolves ".." and symlinks, then accepts only the base
	 * itself or a path under base plus separator. For example, base /c/a with entry "../b/x" gives
	 * /c/b/x, which fails the "/c/a/" prefix and returns null. Adding the separator keeps /c/ab
	 * from passing as a child of /c/a.
	 */
	private static File resolveEntry(String baseDir, String entryName) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(baseDir, entryName).getCanonicalFile();
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
			return null;
		}
		return target;
	}

	public void extractZipFilesFromDir(String zipFileName,String cacheDir,String localDir)
	{
		int size; 
		byte[] buffer = new byte[BUFFER]; 
		String zipFile=localDir+"/"+zipFileName;
		// Drops the last four characters, so "report.zip" gives "report"; a name shorter than four
		// characters throws here, outside the try.
		String dirName=zipFileName.substring(0, zipFileName.length()-4); 	
		// cacheDir is concatenated directly, so it must already end with a separator.
		String unzipLocation=cacheDir+dirName;
		String unzipLocationDirectory=unzipLocation+"/";
		(new File(unzipLocationDirectory)).mkdir(); 
		try {
			ZipInputStream  zipstream = new ZipInputStream(new FileInputStream(zipFile)); 
			ZipEntry zipEntry = null; 

			while ((zipEntry = zipstream.getNextEntry()) != null) { 

				File target = resolveEntry(unzipLocationDirectory, zipEntry.getName());
				if (target == null) {
					continue;
				}

				if(zipEntry.isDirectory()) {
					target.mkdir();
				}
				else {
					// Parent directories are created here because directory entries may come later
					// in the archive or be absent.
					target.getParentFile().mkdirs();
					FileOutputStream outputStream = new FileOutputStream(target); 

					// read returns -1 at the end of the current entry, not the whole archive.
					while ((size = zipstream.read(buffer, 0, BUFFER)) != -1) { 
						outputStream.write(buffer, 0, size); 
					} 
					zipstream.closeEntry(); 
					outputStream.close(); 
				}
			} 
			zipstream.close();
		} catch(FileNotFoundException e) { 
			// extraction errors are ignored
		} catch(IOException e) { 
			// extraction errors are ignored
		} 
	}

	public void extractZipFiles(String zipFile) 
	{ 
		int size; 
		byte[] buffer = new byte[BUFFER]; 
		// "/sd/docs/report.zip" gives dirName "report" and unzipLocation "/sd/docs/report/"; with
		// no slash, lastIndexOf is -1, so the path is relative to the working directory.
		String dirName=zipFile.substring(zipFile.lastIndexOf("/")+1, zipFile.length()-4); 	
		String unzipLocation=zipFile.substring(0, zipFile.lastIndexOf("/")+1)+dirName+"/";
		(new File(unzipLocation)).mkdir(); 
		try {
			ZipInputStream  zipstream = new ZipInputStream(new FileInputStream(zipFile)); 
			ZipEntry zipEntry = null; 

			while ((zipEntry = zipstream.getNextEntry()) != null) { 

				File target = resolveEntry(unzipLocation, zipEntry.getName());
				if (target == null) {
					continue;
				}

				if(zipEntry.isDirectory()) {
					target.mkdir();
				}
				else {
					target.getParentFile().mkdirs();
					FileOutputStream outputStream = new FileOutputStream(target); 

					while ((size = zipstream.read(buffer, 0, BUFFER)) != -1) { 
						outputStream.write(buffer, 0, size); 
					} 
					zipstream.closeEntry(); 
					outputStream.close(); 
				}
			} 
			zipstream.close();
		} catch(FileNotFoundException e) { 
			// extraction errors are ignored
		} catch(IOException e) { 
			// extraction errors are ignored
		} 
	}
}
