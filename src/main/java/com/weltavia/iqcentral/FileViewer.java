/*
 * Downloads a URL into a local cache file for the plugin, shows progress through
 * IqProgressDisplay, and reports any failure in an alert dialog on the UI thread. downloadFile
 * sends the session cookie and chooses a name from the Content-Disposition header or from a
 * timestamp plus getExtension. It hands report-PDF URLs to downloadFileAsContent, which always
 * saves a timestamped .pdf. Both paths leave their results in shared fields (localcopy, filename,
 * signature, successFlag), which callers read through the getters after the call returns. Because
 * those fields are per instance, one FileViewer should run one download at a time.
 */
package com.weltavia.iqcentral;

import android.app.AlertDialog;
import android.net.Uri;

import com.weltavia.iqcentral.plugin.FileViewerPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Date;

public class FileViewer {

	/**
	 * Holds the URL, then the generated name, then any header-derived name; getFileName and
	 * getClosestMatch both return it.
	 */
	private String filename;

	/**
	 * Filled by a download only while null, so after setSignature or a first download later
	 * downloads keep the earlier value.
	 */
	private String signature;

	public static final String CACHE_FILE=new String("/sdcard/iqcache.txt");
	public static final String DELIMITER=new String("::");

	FileViewerPlugin pluginInstance = null;

	IqProgressDisplay _progress = null;

	/**
	 * Assigned before the body is copied, so it names the cache file even when the copy later
	 * fails.
	 */
	String localcopy = null;

	/**
	 * Set false by every failed download and true by every completed one, so it reflects the most
	 * recent call.
	 */
	boolean successFlag = false;

	public FileViewer(FileViewerPlugin tempPluginInstance) {
		pluginInstance = tempPluginInstance;
		// pluginInstance must be non-null with its ctx set, or construction throws.
		_progress = new IqProgressDisplay(pluginInstance.ctx);
	}

	/**
	 * Posted with runOnUiThread because the dialog must be built and shown on the UI thread, so
	 * this can be called from any thread.
	 */
	private void showDialog(final String dialogString)
	{
		pluginInstance.ctx.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder bldAlert = new AlertDialog.Builder(pluginInstance.cordova.getActivity());
				bldAlert.setMessage(dialogString);					
				bldAlert.show();
			}
		});
	}

	/**
	 * Deleting first leaves an empty file even if one already existed; all exceptions are ignored.
	 */
	public void createCacheFile() {
		try{
			File file = new File(CACHE_FILE);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		}catch (Exception ex) {
		}
	}

	public String getLocalName() {
		return localcopy;		
	}

	public void downloadFile(String siteURL) {
		try {

			// The match ignores case, and the early return skips this method's own successFlag
			// update because downloadFileAsContent sets it itself.
			if (siteURL.toLowerCase().contains("DownloadReportAsPdf".toLowerCase())) {
				downloadFileAsContent(siteURL);
				return;
			}

			URL url=new URL(siteURL);
			filename = new String(siteURL);
			// Open the URL connection.
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			// The session id from IQUtils goes in a cookie on every request.
			con.setRequestProperty("Cookie", String.format("InQuestCollaboration=token=%s", IQUtils.SESSIONID));
			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("GET");
			con.setRequestProperty ( "User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)" );
			con.setRequestProperty ( "Content-Type", "application/x-www-form-urlencoded");
			con.connect();
			String contentType = con.getContentType();

			InputStream is = con.getInputStream();

			Date dt = new Date();
			// If getTime returns 123456 and the type is "application/pdf", this gives
			// "File_123456.pdf"; a null content type throws inside getExtension and ends in the
			// dialog.
			filename = new String("File_"+dt.getTime()+getExtension(contentType, filename));


			String sContentLength = con.getHeaderField("Content-Length");
			int contentLength = 0;
			// A missing Content-Length leaves 0, so progress reports a total of 0 KiB.
			if(sContentLength!=null)
				contentLength = Integer.parseInt(sContentLength.trim());

			// For "attachment; filename=a.doc", splitting on ";" then "=" gives "a.doc", and any
			// quotes are kept. A header without ";" is used whole. A missing header throws here,
			// the throw is caught, and the timestamp name stays.
			try {
				String fileAttachment = con.getHeaderField("Content-Disposition");

				String attachnames[] = fileAttachment.split(";");

				filename = fileAttachment;

				if (attachnames != null && attachnames.length > 1) {
					String attachnamesNextToken[] = attachnames[1].split("=");
					if (attachnamesNextToken != null && attachnamesNextToken.length > 1)
						filename = attachnamesNextToken[1];
					else
						filename = attachnamesNextToken[0];

				}
				else if (attachnames != null) {					
					filename = attachnames[0];
				}
			}
			catch(Exception ex) {

			}

			// These URL kinds replace any header name with "<millis>.pdf".
			if (siteURL.toLowerCase().contains("DownloadItemAsPdf".toLowerCase())) {
				filename = ""+dt.getTime()+".pdf";
			}
			else if (siteURL.toLowerCase().contains("markup".toLowerCase())) {
				filename = ""+dt.getTime()+".pdf";
			}

			String cacheFileName = IQUtils.getCachedFileName(filename);
			// With no dot in the name, the URL's fileformat query parameter is appended as the
			// extension.
			if (cacheFileName.lastIndexOf(".") == -1) {
				Uri uri = Uri.parse(siteURL);
				String extension = uri.getQueryParameter("fileformat");
				cacheFileName = cacheFileName.concat("." + extension);
			}
			// Audio and 3GP names are saved with an MP4 extension; each call rewrites only its
			// first match, in the case written.
			cacheFileName = cacheFileName.replaceFirst(".mp3", ".mp4");
			cacheFileName = cacheFileName.replaceFirst(".MP3", ".MP4");
			cacheFileName = cacheFileName.replaceFirst(".3gp", ".mp4");
			cacheFileName = cacheFileName.replaceFirst(".3GP", ".MP4");

			// Open the destination file.
			localcopy = cacheFileName;

			// Any existing file is truncated when the stream opens.
			File outputfile = new File(cacheFileName);
			if (!outputfile.exists())
				outputfile.createNewFile();
			FileOutputStream os = new FileOutputStream(cacheFileName);

			// Copy the response body into the cache file.
			int nRead = 1;
			byte[] buf = new byte[1024];
			int total = 0;
			if (_progress != null)
				_progress.initializeProgressBar();

			// The copy stops once read returns -1 at end of stream.
			while (nRead > 0) {
				nRead = is.read(buf, 0, buf.length);
				if (nRead > 0) {
					os.write(buf, 0, nRead);
					total += nRead;

					// each time the total passes a multiple of 10000 bytes
					if(total%10000 < nRead)
					{				
						if (_progress != null)
							_progress.updateProgress((int)((float)contentLength/1024.00), (int)((float)total/1024.00));
					}
				}
			}

			if (_progress != null)
				_progress.finishDownload();

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			DigestInputStream dis = null;

			try {
				// Instantiate a new digest input stream.
				dis = new DigestInputStream(is, messageDigest);
			} finally {
				if (dis == null)
					is.close();
			}

			dis.close();
			byte[] digest = messageDigest.digest();
			dis.close();
			os.close();
			if (signature == null)
				signature = digest.toString();

		}
		catch (Exception ex) {
			// Any exception, including an HTTP error status raised by getInputStream, shows its
			// text and leaves successFlag false.
			successFlag = false;
			showDialog(ex.toString());
			return;
		}

		successFlag = true;

	}


	public void downloadFileAsContent(String siteURL) {
		InputStream is = null;
		FileOutputStream fileOutputStream = null;

		try {
			// Open the URL connection.
			try {

				// "&embedded=true" is appended as is, so siteURL must already contain a query
				// string.
				URL url = new URL(siteURL+"&embedded=true");
				URLConnection ucon = url.openConnection();
				ucon.setRequestProperty("Cookie", String.format("InQuestCollaboration=token=%s", IQUtils.SESSIONID));
				HttpURLConnection httpConn = (HttpURLConnection)ucon;
				httpConn.setRequestMethod("GET");
				httpConn.connect();				
				is = httpConn.getInputStream();
				long contentLength = httpConn.getContentLength();

				Date dt = new Date();
				filename = new String("File_"+dt.getTime()+".pdf");

				String cacheFileName = IQUtils.getCachedFileName(filename);				
				localcopy = cacheFileName;

				File outputfile = new File(cacheFileName);
				if (!outputfile.exists())
					outputfile.createNewFile();
				fileOutputStream = new FileOutputStream(cacheFileName);

				// Copy the response body into the cache file.
				int nRead = 1;
				// Progress here is counted in 4096-byte blocks rather than KiB, and
				// getContentLength returns -1 when the length is unknown.
				int buffSize = 4096;
				int total = 0;
				if (_progress != null)
					_progress.initializeProgressBar();
				while (nRead > 0) {
					byte[] buf = new byte[buffSize];
					nRead = is.read(buf, 0, buf.length);
					if (nRead > 0) {
						fileOutputStream.write(buf, 0, nRead);								

						total += nRead;

						// each time the total passes a multiple of 10000 bytes
						if(total%10000 < nRead)
						{				
							if (_progress != null)
								_progress.updateProgress((int)((float) contentLength / buffSize), (int)((float) total / buffSize));
						}
					}
				}

				if (_progress != null)
					_progress.finishDownload();

				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				DigestInputStream dis = null;

				try {
					// Instantiate a new digest input stream.
					dis = new DigestInputStream(is, messageDigest);
				} finally {
					if (dis != null)
						dis.close();

				}

				byte[] digest = messageDigest.digest();
				if (signature == null)
					signature = digest.toString();

			}
			catch (Exception ex) {
				successFlag = false;
				showDialog(ex.toString());
				return;
			}

			// Reached only when the inner try finishes, because the catch returns; the outer
			// finally closes both streams either way.
			successFlag = true;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	public String getFileName()
	{
		return filename;
	}

	public String getSignature()
	{
		return this.signature;
	}

	public void setSignature(String sig)
	{
		this.signature =  new String(sig);
	}

	public String getClosestMatch(){
		return filename;
	}

	/**
	 * The first matching test wins, and the name tests are substring checks on whatever is passed
	 * in, often the whole URL. A URL containing "doc" anywhere therefore yields ".doc" ahead of
	 * the image checks, and "text/html" is caught before "htm". An "mp3" match returns ".mp4", in
	 * line with the rename in downloadFile. contentType must be non-null, and anything unmatched
	 * becomes ".bin".
	 */
	public String getExtension(String contentType, String nameOfFile) {

		if (nameOfFile.toLowerCase().contains("DownloadItemAsPdf".toLowerCase()))
			return ".pdf";
		else if (nameOfFile.toLowerCase().contains("DownloadReportAsPDF".toLowerCase()))
			return ".pdf";		
		else if (contentType.toLowerCase().contains("text/html"))
			return ".html";
		else if (contentType.toLowerCase().contains("pdf") || nameOfFile.toLowerCase().contains("pdf"))
			return ".pdf";
		else if (contentType.toLowerCase().contains("txt") || nameOfFile.toLowerCase().contains("txt"))
			return ".txt";
		else if (contentType.toLowerCase().contains("doc") || nameOfFile.toLowerCase().contains("doc"))
			return ".doc";
		else if (contentType.toLowerCase().contains("jpg") || nameOfFile.toLowerCase().contains("jpg"))
			return ".jpg";
		else if (contentType.toLowerCase().contains("jpeg") || nameOfFile.toLowerCase().contains("jpeg"))
			return ".jpeg";
		else if (contentType.toLowerCase().contains("png") || nameOfFile.toLowerCase().contains("png"))
			return ".png";
		else if (contentType.toLowerCase().contains("gif") || nameOfFile.toLowerCase().contains("gif"))
			return ".gif";
		else if (contentType.toLowerCase().contains("mpg") || nameOfFile.toLowerCase().contains("mpg"))
			return ".mpg";
		else if (contentType.toLowerCase().contains("mpeg") || nameOfFile.toLowerCase().contains("mpeg"))
			return ".mpeg";
		else if (contentType.toLowerCase().contains("avi") || nameOfFile.toLowerCase().contains("avi"))
			return ".avi";
		else if (contentType.toLowerCase().contains("bmp") || nameOfFile.toLowerCase().contains("bmp"))
			return ".bmp";
		else if (contentType.toLowerCase().contains("dat") || nameOfFile.toLowerCase().contains("dat"))
			return ".dat";
		else if (contentType.toLowerCase().contains("mp3") || nameOfFile.toLowerCase().contains("mp3"))
			return ".mp4";
		else if (contentType.toLowerCase().contains("wmv") || nameOfFile.toLowerCase().contains("wmv"))
			return ".wmv";
		else if (contentType.toLowerCase().contains("3gp") || nameOfFile.toLowerCase().contains("3gp"))
			return ".3gp";
		else if (contentType.toLowerCase().contains("htm") || nameOfFile.toLowerCase().contains("htm"))
			return ".html";
		else if (contentType.toLowerCase().contains("application/msword"))
			return ".doc";
		else if (contentType.toLowerCase().contains("application/postscript"))
			return ".ps";
		else if (contentType.toLowerCase().contains("application/rtf"))
			return ".rtf";
		else if (contentType.toLowerCase().contains("application/octet-stream"))
			return ".bin";
		else if (contentType.toLowerCase().contains("application/vnd.ms-powerpoint"))
			return ".ppt";
		else if (contentType.toLowerCase().contains("application/x-compressed"))
			return ".tgz";
		else if (contentType.toLowerCase().contains("application/vnd.ms-powerpoint"))
			return ".ppt";
		else if (contentType.toLowerCase().contains("application/x-gtar"))
			return ".gtar";
		else if (contentType.toLowerCase().contains("application/x-gzip"))
			return ".gz";
		else if (contentType.toLowerCase().contains("application/x-javascript"))
			return ".js";
		else if (contentType.toLowerCase().contains("application/x-shockwave-flash"))
			return ".swf";
		else if (contentType.toLowerCase().contains("application/x-tar"))
			return ".tar";
		else if (contentType.toLowerCase().contains("application/zip"))
			return ".zip";
		else if (contentType.toLowerCase().contains("audio/x-mpegurl"))
			return ".m3u";
		else if (contentType.toLowerCase().contains("image/tiff"))
			return ".tiff";
		else if (contentType.toLowerCase().contains("application/x-tar"))
			return ".tar";
		else if (contentType.toLowerCase().contains("video/quicktime"))
			return ".mov";
		else if (contentType.toLowerCase().contains("video/x-msvideo"))
			return ".avi";
		else if (contentType.toLowerCase().contains("audio/x-wav"))
			return ".wav";
		else
			return ".bin";

	}

	/**
	 * @param name the filename to set
	 */
	public void setFileName(String name) {
		filename = name;
	}

	public boolean isSuccess()
	{
		return successFlag;
	}
}
