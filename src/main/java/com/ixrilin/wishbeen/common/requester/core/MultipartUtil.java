/*
 * Builds and sends a multipart/form-data request body over an existing HttpURLConnection. The
 * constructor configures the connection and opens its output stream at once, so the caller must
 * set the request method and any properties before constructing it. The add methods only record
 * entries in maps; write() then emits header lines, form fields and files, and ends with the
 * closing boundary. Text goes through the PrintWriter while file bytes go straight to the raw
 * stream, so the writer is flushed before any raw bytes follow it.
 */
package com.ixrilin.wishbeen.common.requester.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class MultipartUtil {

	public final String boundary;
	public HttpURLConnection httpConn;
	public String charset;
	public OutputStream outputStream;
	public PrintWriter writer;
	public static final String LINE_FEED = "\r\n";

	public Map<String, String> mapHeader;
	public Map<String, String> mapFormFileld;
	public Map<String, File> mapFile;

	public static int BUFFER_SIZE = 2048;

	public MultipartUtil.OnProgressListener mOnProgressListener;

	/**
	 * This constructor prepares the given connection for a multipart/form-data
	 * request
	 * 
	 * @param httpConn
	 * @param charset
	 * @throws IOException
	 */
	public MultipartUtil(HttpURLConnection httpConn, String charset)
			throws IOException {
		mapHeader = new HashMap<String, String>();
		mapFormFileld = new HashMap<String, String>();
		mapFile = new HashMap<String, File>();
		this.charset = charset;

		// creates a unique boundary based on time stamp
		boundary = "===" + System.currentTimeMillis() + "===";

		this.httpConn = httpConn;
		this.httpConn.setUseCaches(false);
		this.httpConn.setDoOutput(true); // indicates POST method
		this.httpConn.setDoInput(true);
		this.httpConn.setRequestProperty("Connection", "Keep-Alive");
		this.httpConn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);

		// Chunked streaming and the other setters must come before getOutputStream, because
		// HttpURLConnection rejects them once the connection is open.
		this.httpConn.setChunkedStreamingMode(BUFFER_SIZE);
		outputStream = this.httpConn.getOutputStream();
		// Auto-flush only acts on println, printf and format, not on append, so the explicit flush
		// calls are still needed.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
				true);

	}

	private String read(InputStream inStream) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
		StringBuffer sb = new StringBuffer();
		while (true) {
			String s = in.readLine();
			if (s == null)
				break;
			sb.append(s);
		}
		return new String(sb.toString().getBytes());
	}

	public void addFilePart(String fileKey, File file) {
		mapFile.put(fileKey, file);
	}

	/**
	 * Adds a form field to the request
	 * 
	 * @param name
	 *            field name
	 * @param value
	 *            field value
	 */
	public void addFormField(String name, String value) {
		mapFormFileld.put(name, value);
	}

	public void addHeaderField(String name, String value) {
		mapHeader.put(name, value);
	}

	/**
	 * The total is summed once before sending, and the sent count is never reset, so both run
	 * across all files of one write() call.
	 */
	public int totalFileLength = 0;
	public int sendedFileLength = 0;

	public void setOnProgressListener(
			MultipartUtil.OnProgressListener mOnProgressListener) {
		this.mOnProgressListener = mOnProgressListener;
	}

	public void write() throws IOException {
		// The HashMap keysets give no fixed order, so parts may not be written in the order they
		// were added.
		Object[] arKeys = mapHeader.keySet().toArray();
		for (int i = 0; i < arKeys.length; i++) {
			// These name: value lines go into the body, ahead of the first boundary, not into the
			// HTTP headers.
			writeHeaderField((String) arKeys[i]);
		}

		Object[] arKeys1 = mapFormFileld.keySet().toArray();
		for (int i = 0; i < arKeys1.length; i++) {
			writeFormField((String) arKeys1[i]);
		}

		Object[] arKeys2 = mapFile.keySet().toArray();

		for (int i = 0; i < arKeys2.length; i++) {
			String key = (String) arKeys2[i];
			File mFile = mapFile.get(key);
			totalFileLength += mFile.length();
		}

		for (int i = 0; i < arKeys2.length; i++) {
			writeFile((String) arKeys2[i]);
		}
		writer.flush();
		// Closing the PrintWriter also closes the connection's output stream, so write() can be
		// called only once per instance.
		writer.append("--" + boundary + "--").append(LINE_FEED);
		writer.flush();
		writer.close();
	}

	public void writeFile(String fileKey) throws IOException {
		File uploadFile = mapFile.get(fileKey);

		String fileName = uploadFile.getName();
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append(
				"Content-Disposition: form-data; name=\"" + fileKey
						+ "\"; filename=\"" + fileName + "\"").append(LINE_FEED);

		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		// The flush pushes the part headers out before raw file bytes are written to the same
		// stream, which keeps them in order.
		writer.flush();

		FileInputStream inputStream = new FileInputStream(uploadFile);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
				outputStream.flush();
				// For two files of 3000 and 1000 bytes with a 2048-byte buffer, the listener
				// typically sees a total of 4000 and sent counts of 2048, 3000 and then 4000.
				sendedFileLength += bytesRead;
				if (mOnProgressListener != null) {
					mOnProgressListener.onProgressFile(uploadFile, totalFileLength,
							sendedFileLength);
				}
			}
		} finally {
			inputStream.close();
		}

		writer.append(LINE_FEED);
	}

	public void writeFormField(String name) {

		String value = mapFormFileld.get(name);
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append(
				"Content-Disposition: form-data; name=\"" + name + "\"")
				.append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=" + charset).append(
				LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	public void writeHeaderField(String name) {

		String value = mapHeader.get(name);
		writer.append(name + ": " + value).append(LINE_FEED);

	}

	public interface OnProgressListener {
		public void onProgressFile(File file, int totalLength, int sendedLength);
	}
}
