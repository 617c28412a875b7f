/*
 * Brings a site's HIL package of a given version onto the device and opens its HTML page in the
 * host IQEnterprise. downloadVersion records the site and version in fields and in
 * IQUtils.parameters. It then either loads an existing version folder at once or starts unzipFile
 * on the UI thread. unzipFile builds a Handler and a progress dialog there and runs UnZip on a
 * worker thread, which downloads the archive, extracts it and reports progress, success or failure
 * as messages. The handler turns success into loadVersionHtml and failure into
 * failedToDownloadVersion, so both run on the UI thread and read the mVersion, mOldVersion and
 * mSiteName fields left by downloadVersion.
 */
package com.weltavia.iqcentral;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadCompressed {

	IQEnterprise pluginInstance = null;
	ProgressDialog myProgress = null;
	/**
	 * Static, so every instance shares it; each unzipFile call replaces it, and the worker posts
	 * to whichever handler was set last.
	 */
	static Handler myHandler;
	String mVersion = "";
	String mOldVersion = null;
	String mSiteName = null;
	boolean mloadZone=false;

	public DownloadCompressed(IQEnterprise tempPluginInstance) {
		pluginInstance = tempPluginInstance;
	}

	/**
	 * Returns true both when the stored version is loaded and when a download has only been
	 * started; the outcome of a download arrives later through myHandler.
	 */
	public boolean downloadVersion(String siteName, String version,final String siteURL) throws IOException {
		String s = siteName.toLowerCase();
		mVersion = version;
		mSiteName = s;
		SitesHandler siteHandler = new SitesHandler();
		siteHandler.updatedefaultSite(this.pluginInstance, s);
		Dictionary dict = new Hashtable();
		dict.put("name", s);
		dict.put("documentid", "");
		dict.put("version", version);
		// An existing entry for the site is replaced by the new dictionary, and the table is
		// created on first use.
		if (IQUtils.parameters != null && IQUtils.parameters.get(s) != null) {
			IQUtils.parameters.remove(s);
			IQUtils.parameters.put(s, dict);
		} else {
			if (IQUtils.parameters == null) {
				IQUtils.parameters = new Hashtable();
			}
			IQUtils.parameters.put(s, dict);
		}
		// The lookup returns the same string object stored just above, so this reference test
		// succeeds and mloadZone is set on every call.
		if(dict.get("name")==s){
			mloadZone=true;
		}
		try {
	
			// An exception while checking is printed, and the download path is taken as if the
			// folder were missing.
			if (IQUtils.checkHilVersionFolder(pluginInstance, version)) {
				return loadVersionHtml();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mOldVersion is read only on this path; on the stored-folder path, loadVersionHtml sees
		// whatever an earlier call left here, null at first.
		mOldVersion=siteHandler.getVersion(this.pluginInstance, s);
		// unzipFile must run on the UI thread, because the Handler it creates binds to the calling
		// thread's Looper and the dialog needs that thread.
		this.pluginInstance.runOnUiThread(new Runnable() {
			public void run() {
				unzipFile(siteURL);
			}
		});
		return true;
	}

	public boolean loadVersionHtml() throws IOException {
		
		//Old files deleting
		if(mOldVersion!=null && !mOldVersion.isEmpty() && !mVersion.equalsIgnoreCase(mOldVersion)){
			IQUtils.deleteHilVersionFolder(pluginInstance, mOldVersion);
		}
		
		String htmlpath = IQUtils.getHilVersionHtmlName(pluginInstance, mVersion);
		if (IQUtils.checkHilVersionFolder(pluginInstance, mVersion) == false) {
			Toast toast = Toast.makeText(pluginInstance, "Failed to update HIL !", Toast.LENGTH_SHORT);
			toast.show();
			return failedToDownloadVersion();
		} 
		
		//Replacing phonegap
		try {
			IQUtils.replacePhonegap(pluginInstance, mVersion);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("Error - DownloadCompressed", "Error while replacing phonegap js file");
		}
	
		String sessionID = IQUtils.SESSIONID;
		// For site "north" and session "abc" this appends "?fromhilsite=north&fromhilsession=abc".
		htmlpath += "?fromhilsite=" + mSiteName + "&fromhilsession=" + sessionID;
		// IQUtils.URL is appended at most once, because the static flag is cleared after use;
		// later loads leave it off until something sets the flag again.
		if(IQEnterprise.ViewSmartItem && mloadZone==true){
			htmlpath+=IQUtils.URL;
			IQEnterprise.ViewSmartItem=false;
		}
		pluginInstance.LoadUrl(htmlpath);

		return true;
	}

	public boolean failedToDownloadVersion() {
		IQUtils.deleteHilVersionFolder(pluginInstance, mVersion);
		return false;
	}

	public void unzipFile(final String siteUrl) {
		try {
			// Progress carries its text in obj, success loads the HTML, and failure is told to the
			// user and deletes the version folder.
			myHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case IQUtils.DOWNLOADSTATUS_PROGRESS:
						updateProgressMessage(""
								+ msg.obj);
						break;
					case IQUtils.DOWNLOADSTATUS_SUCCESS:
						cancelProgress();
						Toast toast = Toast.makeText(pluginInstance, "Updated sucessfully !", Toast.LENGTH_SHORT);
				    	toast.show();
						try {							
							loadVersionHtml();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case IQUtils.DOWNLOADSTATUS_FAILED:
						cancelProgress();
						// The page was answered when the download began, so the user is told here.
						Toast.makeText(pluginInstance, "Failed to update HIL !", Toast.LENGTH_SHORT).show();
						failedToDownloadVersion();
						break;
					}
					super.handleMessage(msg);
				}
			};// end of handler

			// The dialog is indeterminate and the user cannot cancel it, so only cancelProgress
			// closes it. It must exist before the worker starts, because updateProgressMessage
			// uses it without a null check.
			myProgress = ProgressDialog.show(pluginInstance, "HIL Updates",
					"Checking for updates...", true, false);

			final Thread workthread = new Thread(new UnZip(siteUrl, mVersion));

			workthread.start();
		} catch (Exception e) {
			cancelProgress();
		}

	}

	/**
	 * Posting to the UI thread lets the worker call this. During one download it can run more than
	 * once, since both the worker's finally and the handler call it.
	 */
	public void cancelProgress() {
		pluginInstance.runOnUiThread(new Runnable() {
			public void run() {
				if (myProgress != null) {
					myProgress.cancel();
				}
			}
		});
	}

	public void updateProgressMessage(final String msg) {
		pluginInstance.runOnUiThread(new Runnable() {
			public void run() {
				myProgress.setMessage(msg);
			}
		});
	}

	public class UnZip implements Runnable {
		File archive;
		String outputDir;
		String siteUrl;

		public UnZip(final String tempSiteURL, String version) {
			archive = new File(IQUtils.getHilVersionFile(pluginInstance, version));
			outputDir = IQUtils.getHilVersionFolder(pluginInstance, version);
			siteUrl = tempSiteURL;
		}

		public void log(String log) {

			// Each line is written at both verbose and error level.
			Log.v("unzip", log);
			Log.e("unzip", log);

		}

		/**
		 * Every path ends in exactly one of DOWNLOADSTATUS_SUCCESS or DOWNLOADSTATUS_FAILED. The
		 * dialog is cancelled in finally either way.
		 */
		public void run() {
			try {

				updateProgressMessage("Connecting to server...");
				// downloadFile
				downloadFile(this.siteUrl);

				// A failed download surfaces here: opening a missing or truncated archive throws,
				// which sends DOWNLOADSTATUS_FAILED.
				ZipFile zipfile = new ZipFile(archive);
				// Each entry posts a progress message that names it before it is extracted, so the
				// dialog shows the entry in work.
				for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					Message msg = new Message();
					msg.what = IQUtils.DOWNLOADSTATUS_PROGRESS;
					msg.obj = "Extracting " + entry.getName();
					myHandler.sendMessage(msg);
					unzipEntry(zipfile, entry, outputDir);
				}
				zipfile.close();

				Message msg = new Message();
				msg.what = IQUtils.DOWNLOADSTATUS_SUCCESS;
				myHandler.sendMessage(msg);

			} catch (Exception e) {
				Message msg = new Message();
				msg.what = IQUtils.DOWNLOADSTATUS_FAILED;
				myHandler.sendMessage(msg);
				log("Error while extracting file " + archive);

			} finally {
				cancelProgress();
			}
		}

		/**
		 * Sends the session id as a cookie, follows redirects and writes the response body over
		 * the archive file. Returns true only if at least one byte arrived. On any exception it
		 * closes the dialog and returns false, and both streams are closed either way.
		 */
		public boolean downloadFile(String siteURL) {
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			boolean result = false;
			try {
				URL url = new URL(siteURL);
				HttpURLConnection httpUrlConnection = (HttpURLConnection) url
						.openConnection();
				httpUrlConnection.setRequestProperty("Cookie",String.format("InQuestCollaboration=token=%s",IQUtils.SESSIONID));			
				httpUrlConnection.setAllowUserInteraction(false);
				httpUrlConnection.setInstanceFollowRedirects(true);
				httpUrlConnection.setRequestMethod("GET");
				httpUrlConnection.connect();
				int downloadedByteCount = 0;
				int byteCount = 0;
				updateProgressMessage("Downloading package...");
				
				inputStream = httpUrlConnection.getInputStream();

				if (!archive.exists()) {
					archive.createNewFile();
				}

				fileOutputStream = new FileOutputStream(archive.getAbsolutePath());
				byte[] bytes = new byte[IQUtils.MAXBYTES];

				while ((byteCount = inputStream.read(bytes, 0, IQUtils.MAXBYTES)) > 0) {
					fileOutputStream.write(bytes, 0, byteCount);
					downloadedByteCount += byteCount;
					result = true;
				}

			} catch (Exception ex) {
				cancelProgress();
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException exc) {
					exc.printStackTrace();
				}
			}

			return result;
		}

		@SuppressWarnings("rawtypes")
		public void unzipArchive(File archive, String outputDir) {
			try {
				ZipFile zipfile = new ZipFile(archive);
				for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					unzipEntry(zipfile, entry, outputDir);
				}
				zipfile.close();
			} catch (Exception e) {
				log("Error while extracting file " + archive);
			}
		}

		private void unzipEntry(ZipFile zipfile, ZipEntry entry,
				String outputDir) throws IOException {

			// Both branches check the path before creating anything, so a rejected entry leaves no
			// file or folder behind.
			if (entry.isDirectory()) {
				File dirFile = new File(outputDir, entry.getName());
				checkEntryPath(dirFile, outputDir);
				createDir(dirFile);

			} else {
				File outputFile = new File(outputDir, entry.getName());
				checkEntryPath(outputFile, outputDir);
				// An archive may list a file without an entry for its folder, so the parent
				// folders are made here.
				if (!outputFile.getParentFile().exists()) {
					createDir(outputFile.getParentFile());
				}

				log("Extracting path = " + outputFile.getAbsolutePath());

				BufferedInputStream bis = new BufferedInputStream(
						zipfile.getInputStream(entry));
				BufferedOutputStream fout = new BufferedOutputStream(
						new FileOutputStream(outputFile));
				try {
					byte[] buffer = new byte[IQUtils.MAXBYTES];
					int bytesRead = 0;
					while ((bytesRead = bis.read(buffer, 0, IQUtils.MAXBYTES)) != -1) {
						fout.write(buffer, 0, bytesRead);
					}

				} finally {
					fout.close();
					bis.close();
				}
			}
		}

		// Rejects archive entries whose path would land outside the output folder
		private void checkEntryPath(File file, String outputDir) throws IOException {
			String basePath = new File(outputDir).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// With outputDir /data/v1, entry ../x resolves to /data/x and is rejected. /data/v10/a
			// is also rejected, because the prefix includes the separator, while /data/v1 itself
			// is accepted.
			if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
				throw new IOException("Entry is outside the target dir: " + file);
			}
		}

		/**
		 * mkdirs returns false when the folder already exists, so that counts as made too, as
		 * for a directory entry of a folder already made as a parent.
		 */
		private void createDir(File dir) {
			log("Creating dir " + dir.getName());
			if (!dir.mkdirs() && !dir.isDirectory())
				throw new RuntimeException("Can not create dir " + dir);
		}
	}

}
