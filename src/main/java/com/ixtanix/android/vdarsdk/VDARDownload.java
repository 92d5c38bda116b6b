/*
 * Defines the abstract base for an HTTP download that runs as a Runnable and reports to an
 * Observer through Observable. Every static createDownloader overload ends in a
 * VDARDownloadURLConnection, filling in a default timeout, a JSON POST body or empty post data as
 * needed. The protected fields hold the state a subclass updates while it runs, and the getters
 * read that state back. fillHeaders merges request headers supplied by the native SDK controller
 * into the headers map.
 */
package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.jni.SDKController;
import com.ixtanix.android.vdarsdk.jni.StringStringMap;
import com.ixtanix.android.vdarsdk.jni.StringStringMapIterator;
import com.ixtanix.android.vdarsdk.jni.StringStringMapIteratorElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class VDARDownload extends Observable implements Runnable {
	
	public static final int COMPLETE = 2, DOWNLOADING = 0, CANCELLED = 3, ERROR = 4;
	/**
	 * Indexed by status value, so COMPLETE (2) maps to "Complete" and ERROR (4) maps to "Error".
	 */
	public static final String[] STATUSES = {"Downloading", "Paused", "Complete", "Cancelled", "Error"}; 

	protected HashMap<String, String> headers = null;
	protected AtomicInteger downloaded;
	protected URL url;
	protected int size, status, serverCode;
	protected String errorMessage = null;
	
	VDARDownload(URL url, Map<String, String> postData, File outputFile, Observer obsv) {
	}

	VDARDownload(URL url, InputStream postData, Observer obsv) {
	}

	static VDARDownload createDownloader(URL url, InputStream postData, int postDataLength, String httpMethod, HashMap<String, String> headers, Observer obsv) {
		// Falls back to the subclass's DEFAULT_TIMEOUT when no timeout is given.
		return new VDARDownloadURLConnection(url, postData, postDataLength, httpMethod, headers, obsv, VDARDownloadURLConnection.DEFAULT_TIMEOUT);
	}
	
	static VDARDownload createDownloader(URL url, InputStream postData, int postDataLength, String httpMethod, HashMap<String, String> headers, Observer obsv, int timeout) {
		return new VDARDownloadURLConnection(url, postData, postDataLength, httpMethod, headers, obsv, timeout);
	}

	static VDARDownload createDownloader(URL url, String requestBody, Observer obsv) {
		// Encodes the body as UTF-8 and passes the byte count, not the character count, as the
		// length: a body of "é" is one character but two bytes.
		byte[] rawBody = requestBody.getBytes(Charset.forName("UTF-8"));
		InputStream rawBodyInputStream = new ByteArrayInputStream(rawBody);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return createDownloader(url, rawBodyInputStream, rawBody.length, "POST", headers, obsv);
	}
	
	static VDARDownload createDownloader(URL url, Map<String, String> postData, File outputFile, Observer obsv) {
		return new VDARDownloadURLConnection(url, postData, outputFile, obsv);
	}
	
	static VDARDownload createDownloader(URL url, Map<String, String> postData, Observer obsv) {
		return createDownloader(url, postData, null, obsv);
	}
	
	/**
	 * Routes to the Map overload with no post data and no output file.
	 */
	public static VDARDownload createDownloader(URL url, Observer obsv) {
		return createDownloader(url, (Map<String, String>) null, null, obsv);
	}

	
	protected void fillHeaders() {
		// Without an SDK controller instance nothing is added, and headers may stay null.
		if (VDARSDKController.getInstance() == null) return;
		if (headers == null) {
			headers = new HashMap<String, String>(5);
		}
		StringStringMap headersMap = new StringStringMap();
		SDKController.getHeadersForRessourceLoader(headersMap);
		StringStringMapIterator it = headersMap.iterator();
		// Copies each native entry into headers, replacing any existing value for the same key.
		while (it.hasNext()) {
			StringStringMapIteratorElement next = it.next();
			headers.put(next.getKey(), next.getValue());
		}
	}
	
	
	VDARDownload(URL url, Map<String, String> postData, Observer obsv) {
		this(url, postData, null, obsv);
	}
	
	VDARDownload(URL url, Observer obsv) {
		this(url, null, null, obsv);
	}
	
	
	String getUrl() {
		return url.toString();
	}
	
	public int getSize() {
		return size;
	}
		
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public float getProgress() {
		// Percentage of bytes so far over the total size: 512 of 2048 gives 25.0. A size of 0
		// yields Infinity or NaN from float division instead of an exception.
		return ((float) downloaded.intValue() / (float) size) * 100;
	}
	
	public int getStatus() {
		return status;
	}

    public int getServerStatusCode() {
        return serverCode;
    }
	
	/**
	 * Subclasses supply cancellation and the downloaded body, either as raw bytes or as a string.
	 */
	abstract void cancel();
	public abstract String getContentAsString();
	public abstract byte[] getContent();

	protected static final int MAX_BUFFER_SIZE = 8096;
}
