/*
 * Runs one HTTP request on a shared pool thread and stores the response body either in a file or
 * in an in-memory buffer, reporting progress to observers. Each constructor records the request
 * settings, switches to POST when a body comes with a method other than PUT or POST, calls
 * fillHeaders and then queues the object itself, so run may start before the constructor returns.
 * run sends the body, follows 301/302/303 redirects while carrying Set-Cookie over, and streams
 * the response. Status moves from DOWNLOADING to COMPLETE, ERROR or CANCELLED.
 */
package com.ixtanix.android.vdarsdk;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class VDARDownloadURLConnection extends VDARDownload {
	/**
	 * Five fixed threads with an unbounded queue, so extra requests wait instead of being
	 * rejected; allowCoreThreadTimeOut lets idle threads exit after 5000 ms.
	 */
	private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5, 5, 5000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	static {
		threadPool.setThreadFactory(new ThreadFactory() {
			
			@Override
			public Thread newThread(Runnable r) {
				Thread t = Executors.defaultThreadFactory().newThread(r);
				t.setName("VDARDownloadURLConnection");
				return t;
			}
		});
		threadPool.allowCoreThreadTimeOut(true);
	}
	
	private Map<String, String> postData = null;
	private InputStream postDataStr = null;
	private File outputFile = null;
	private int postDataLength = 0;
	private ByteArrayOutputStream outputBuf = null;
	private String httpMethod = "GET";
	private int timeout = DEFAULT_TIMEOUT;
	public static final int DEFAULT_TIMEOUT = 30000;
			
	VDARDownloadURLConnection(URL url, Map<String, String> postData, File outputFile, Observer obsv) {
		super(url, postData, outputFile, obsv);

		// httpMethod still holds its "GET" initializer here, so any non-empty form map turns the
		// request into POST.
		if (postData != null && postData.size() > 0 && !httpMethod.equals("PUT") && !httpMethod.equals("POST")) {
			this.httpMethod = "POST";
		}
		
		if (obsv != null) {
			addObserver(obsv);
		}
		
		this.postData = postData;
		this.outputFile = outputFile;
		this.url = url;
		// -1 means the length is unknown until a Content-Length greater than 1 arrives in run.
		size = -1;	
		downloaded = new AtomicInteger(0);
		status = DOWNLOADING;
		// A null outputFile selects buffer mode, the only mode in which getContent returns data.
		if (outputFile == null) {
			outputBuf = new ByteArrayOutputStream();
		}
		
		fillHeaders();
		
		download();
	}

	VDARDownloadURLConnection(URL url, InputStream postData, int postDataLength, String httpMethod, HashMap<String, String> headers, Observer obsv, int timeout) {
		super(url, postData, obsv);

		if (obsv != null) {
			addObserver(obsv);
		}

		this.postDataLength = postDataLength;
		outputFile = null;
		this.httpMethod = httpMethod;
		this.postDataStr = postData;
		this.headers = headers;
		this.url = url;
		this.timeout = timeout;
		size = -1;
		downloaded = new AtomicInteger(0);
		status = DOWNLOADING;
		// A body with GET, DELETE, HEAD or any other method is sent as POST instead; for example
		// "GET" with postDataLength 10 becomes "POST".
		if (postDataLength > 0 && !httpMethod.equals("PUT") && !httpMethod.equals("POST")) {
			this.httpMethod = "POST";
		}
		
		// outputFile was set to null above, so this constructor always buffers the response in
		// memory.
		if (outputFile == null) {
			outputBuf = new ByteArrayOutputStream();
		}
		
		fillHeaders();
		
		download();
	}
	
	@Override
	public String getContentAsString() {
		// Returns null while the request is running, after an error or cancel, and in file mode;
		// bytes are decoded with the platform default charset.
		if (status == COMPLETE && outputBuf != null) {
			return new String(outputBuf.toByteArray());
		} else {
			return null;
		}
	}
	
	@Override
	public byte[] getContent() {
		if (status == COMPLETE && outputBuf != null) {
			return outputBuf.toByteArray();
		} else {
			return null;
		}
	}
	
	/**
	 * The read loop in run checks status before each chunk, so this stops the transfer and keeps
	 * it from being marked COMPLETE.
	 */
	void cancel() {
		status = CANCELLED;
		stateChanged();
	}
	
	private void error() {
		status = ERROR;
		stateChanged();
	}
	
	private void download() {
		threadPool.execute(this);
	}

	public void run() {
		RandomAccessFile file = null;
		InputStream stream = null;
		
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)url.openConnection();
		} catch (IOException e1) {
			VDARSDKController.log(Log.ERROR, "VDARDownload", Log.getStackTraceString(e1));
			errorMessage = e1.getMessage(); 
			error();
			return;
		}
		
		try {					
			int redirectCount = 0;

			// loop to download URL, following redirects if needed. Break when file
			// is downloaded, or when it cannot be redirected anymore. 
			while (redirectCount < 5) {
				// Method, timeouts, headers and body are set again on each pass because a redirect
				// replaces connection with a fresh one.
				connection.setInstanceFollowRedirects(true);
				connection.setDoInput(true);
				
				// Set request method and params
				if(httpMethod.equals("PUT")){
					connection.setRequestMethod("PUT");
				}else if(httpMethod.equals("DELETE")){
					connection.setRequestMethod("DELETE");
				}else if(httpMethod.equals("HEAD")){
					connection.setRequestMethod("HEAD");
					connection.setDoInput(false);
				}else if(httpMethod.equals("GET")){
					connection.setRequestMethod("GET");
				}else if(httpMethod.equals("POST")){
					connection.setRequestMethod("POST");
				}else{
					// Unrecognized method names fall back to POST.
					connection.setRequestMethod("POST");	
				}
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				
				// set headers
				if (headers != null) {
					for(Map.Entry<String, String> header: headers.entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				
				if(postData != null || postDataStr != null){
					// When both are set, the form map wins over the raw stream.
					if(postData != null){
						// Builds key=value pairs joined by '&'; for example {a: "x y"} encodes to
						// "a=x+y".
						boolean first = true;
						StringBuilder postContent = new StringBuilder();
						Iterator<String> it = postData.keySet().iterator();
						while(it.hasNext()){
							String key = it.next();
							if(first){
								first = false;
							}else{
								postContent.append("&");
							}
							postContent.append(URLEncoder.encode(key, "UTF-8"));
							postContent.append("=");
							postContent.append(URLEncoder.encode(postData.get(key), "UTF-8"));
						}
						byte[] buffer = postContent.toString().getBytes("UTF-8");
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						// The fixed length is the UTF-8 byte count, not the character count.
						connection.setFixedLengthStreamingMode(buffer.length);
						connection.setDoOutput(true);
						OutputStream out = new BufferedOutputStream(connection.getOutputStream());
						out.write(buffer);
						out.close();
					}else if(postDataStr != null){
						connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
						connection.setFixedLengthStreamingMode(postDataLength);
						connection.setDoOutput(true);
						OutputStream out = new BufferedOutputStream(connection.getOutputStream());
						int bytesRead = 0;
						byte[] buffer = new byte[4096];
						// Copies in 4096-byte chunks until postDataLength bytes are sent or the
						// stream ends early.
						while (bytesRead < postDataLength) {
							int read = postDataStr.read(buffer);
							if (read < 0) break;
							out.write(buffer, 0, read);
							bytesRead += read;
						}
						out.close();
					}
				}
				
				// Open the stream
				stream = connection.getInputStream();
				
				// Determine the server status
				serverCode = connection.getResponseCode();
				
				String loc = null;
				// Redirects the platform does not follow itself, such as a protocol change, are
				// handled here when a Location header is present.
				if ((serverCode == 302 || serverCode == 301 || serverCode == 303)
						&& (loc = connection.getHeaderField("Location")) != null) {
					// redirect needed
					// Only get the cookies if the content is behind a redirection
					String cookies = connection.getHeaderField("Set-Cookie");
					
					// Try to redirect
					try {
						connection = (HttpURLConnection)(new URL(loc).openConnection());
						if (cookies != null)
							connection.setRequestProperty("Cookie", cookies);
					} catch (IOException e) {
						VDARSDKController.log(Log.ERROR, "VDARDownload", Log.getStackTraceString(e));
						errorMessage = e.getMessage(); 
						error();
						break;
					}
					redirectCount++;
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e1) {
						}
					}
				} else {
					// Any other non-2xx code, including a 3xx without Location, ends the request
					// as an error.
					if (serverCode/100 != 2) {
						errorMessage = "Server error "+serverCode;
						error();
						break;
					}
					
					// File length
					int contentLength = connection.getHeaderFieldInt("Content-Length", -1);
					if (contentLength <= 0) {
						contentLength = connection.getHeaderFieldInt("Content-length", -1);
					}
					// Set only once; a length of 0 or 1 is treated as unknown.
					if (size == -1 && contentLength > 1) {
						size = contentLength;
						stateChanged();
					}
					
					if (outputFile != null) {
						file = new RandomAccessFile(outputFile, "rw");
						// Writing starts at offset 0; "rw" mode does not truncate an existing
						// file.
						file.seek(0);
					}
					
					// download file
					byte[] buf = new byte[MAX_BUFFER_SIZE];
					int len;
					// Observers are notified after each chunk, on this pool thread.
					while (status == DOWNLOADING && (len = stream.read(buf)) != -1) {
						if (outputFile != null) {
							file.write(buf, 0, len);
						} else {
							outputBuf.write(buf, 0, len);
						}
						downloaded.addAndGet(len);
						stateChanged();
					}
					stream.close();
					
					// Skipped after cancel, so a cancelled transfer keeps CANCELLED.
					if (status == DOWNLOADING) {
						status = COMPLETE;
						stateChanged();
					}
					break;
				}
			}
		} catch (IOException e) {
			VDARSDKController.log(Log.ERROR, "VDARDownload", Log.getStackTraceString(e));
			try {
				if (connection != null) {
					// Records the HTTP status that caused the failure, then reads and discards any
					// error body.
					serverCode = connection.getResponseCode();
					
					InputStream is = connection.getErrorStream();
					if (is != null) {
						byte[] buf = new byte[4096];
						while (is.read(buf) > 0);
						is.close();
					}
					
				}
			} catch (IOException e2) {
			}
			
			errorMessage = e.getMessage(); 
			error();
		} catch (Exception e) {
			VDARSDKController.log(Log.ERROR, "VDARDownload", Log.getStackTraceString(e));
			errorMessage = e.getMessage(); 
			error();
		} finally {
			// Runs on every exit path, including the early break on errors.
			if (connection != null) {
				connection.disconnect();
			}
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}

	}	
	
	private void stateChanged() {
		// notifyObservers informs observers only when the changed flag is set, so setChanged must
		// come first.
		setChanged();
		notifyObservers();
	}
	
	private static final String TAG = "VDARDownload";
}
