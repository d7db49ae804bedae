/*
 * Downloads a URL to a file on a background thread, asking the server to skip the transfer when
 * the local copy is still current. doInBackground takes exactly two strings, the URL and then the
 * file path, and returns one of three status codes. downloadTo does the HTTP work. The MD5 helper
 * returns hex strings and is not called from the download path.
 */
package com.galviza.android;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class DownloadAsyncTask extends AsyncTask<String, Object, Integer> {
	/**
	 * These are the three results downloadTo returns: 0 for failure, 1 for a new file, 2 for an
	 * unchanged copy.
	 */
	public static int STATUS_FAILURE = 0x0;
	public static int STATUS_SUCCESS = 0x1;
	public static int STATUS_UNMODIFIED = 0x2;

	private Context mContext;

	public DownloadAsyncTask(Context context) {
		super();

		mContext = context;
	}

	@Override
	protected Integer doInBackground(String... in) {
		Integer status = STATUS_FAILURE;

		// Any other number of arguments skips the download and reports failure.
		if (in.length == 2) {
			status = downloadTo(in[0], in[1]);
		}

		return status;
	}

	public int downloadTo(String url, String filename) {
		int status = STATUS_FAILURE;

		File file = new File(filename);
		AndroidHttpClient client = AndroidHttpClient.newInstance("GLA/Android",
				getContext());
		HttpUriRequest get = new HttpGet(url);

		// The local file's modification time goes into If-Modified-Since, so a server that honours
		// it can answer 304 with no body.
		if (file.exists()) {
			Date lastModified = new Date(file.lastModified());
			// The pattern is fixed to Locale.US and UTC so day and month names are English
			// whatever the device locale is.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String rfc2822 = dateFormat.format(lastModified);
			get.addHeader("If-Modified-Since", rfc2822);
		}

		try {
			HttpResponse response = client.execute(get);
			int code = response.getStatusLine().getStatusCode();

			// Only 200 rewrites the file, and only once the whole body is written beside it, so a
			// broken download keeps the last file and its time. Other codes log and report failure.
			if (code == 200) {
				File partFile = new File(filename + ".part");
				FileOutputStream fos = new FileOutputStream(partFile);
				try {
					response.getEntity().writeTo(fos);
				} finally {
					fos.close();
				}
				// If the rename fails, the status stays at failure and the ".part" file is left
				// where it is.
				if (partFile.renameTo(file)) {
					status = STATUS_SUCCESS;
				}
			} else if (code == 304) {
				status = STATUS_UNMODIFIED;
			} else {
				Log.d("GLA", code + "error downloading " + url + " to "
						+ filename);
			}
		} catch (IOException e) {
			Log.d("GLA", "Could not download: " + url, e);
		} finally {
			// The client is closed on every path, including after an IOException.
			client.close();
		}

		return status;
	}

	/**
	 * Returns null when no MD5 provider is available.
	 */
	public String getMd5HexString(byte[] input) {
		String md5 = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input);
			byte[] digest = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF turns a negative byte into 0-255, and a one-digit result gets
				// a leading zero; for example, byte 0x0A becomes "0a". A 16-byte digest therefore
				// always yields 32 characters.
				String s = Integer.toHexString(0xFF & digest[i]);
				if (s.length() == 1) {
					hexString.append("0");
				}
				hexString.append(s);
			}
			md5 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(getContext().getClass().getName(), "No such algorithm", e);
		}

		return md5;
	}

	public Context getContext() {
		return mContext;
	}
}
