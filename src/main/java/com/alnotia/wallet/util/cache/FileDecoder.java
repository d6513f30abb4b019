package com.alnotia.wallet.util.cache;

import android.os.Environment;

import com.alnotia.wallet.api.rest.URLConnectionApiCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Places of the app's downloaded files on external storage: one folder per product line for its
 * images, one for the profile picture. A URL's file is named after the URL.
 */
public class FileDecoder {

	private static final String APP_FOLDER = "Android/data/com.alnotia.wallet/files";

	public File getProductLineFolder(String productLineId) {
		return new File(getAppFolder(), "productLines/" + productLineId);
	}

	public File getProfileFolder() {
		File folder = new File(getAppFolder(), "profile");
		folder.mkdirs();
		return folder;
	}

	/**
	 * The file that downloadFileToSDcard writes for this URL in this folder.
	 */
	public File getFile(File folder, String url) {
		return new File(folder, url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public void downloadFileToSDcard(String url, File folder) throws IOException {
		folder.mkdirs();
		File file = getFile(folder, url);
		File part = new File(folder, file.getName() + ".part");
		HttpURLConnection conn = (HttpURLConnection) URLConnectionApiCall.reroot(new URL(url)).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			copy(conn.getInputStream(), new FileOutputStream(part));
		} finally {
			conn.disconnect();
		}
		if (!part.renameTo(file)) {
			throw new IOException("Cannot write " + file);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public boolean deleteFileOrFolder(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileOrFolder(child);
			}
		}
		return file.delete();
	}

	public void copyFile(File src, File dst) {
		try {
			copy(new FileInputStream(src), new FileOutputStream(dst));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File getAppFolder() {
		return new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
