/*
 * Runs one HttpQuery on the AsyncTask background thread and passes the outcome to a listener.
 * doInBackground checks connectivity, opens the connection with content type, user agent, app type
 * and WebView cookies, and sends either a multipart body through MultipartUtil or a plain body. It
 * returns {body, Set-Cookie list} for a 200 reply, and otherwise returns an exception object
 * instead of throwing it. onPostExecute forwards whatever came back to onResult, and upload
 * progress is relayed through publishProgress so onProgressFile runs on the UI thread.
 */
package com.ixrilin.wishbeen.common.requester.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;
import com.ixrilin.wishbeen.common.utils.FileLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class RequestAsyncTask extends AsyncTask<HttpQuery, Object, Object> {
	public RequestAsyncTask.OnProgressListener mListener;

	public RequestAsyncTask(RequestAsyncTask.OnProgressListener l) {
		mListener = l;
	}

	/**
	 * Concatenates the lines without their line breaks, so a multi-line reply becomes one line.
	 */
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

	private void write(HttpURLConnection connection, byte[] bytes)
			throws IOException {
		DataOutputStream outputStream = new DataOutputStream(
				connection.getOutputStream());
		outputStream.write(bytes);
		outputStream.flush();
	}

	/**
	 * Returns {body, cookies} on success, otherwise the exception describing
	 * the failure.
	 */
	@SuppressWarnings("null")
	@Override
	public Object doInBackground(HttpQuery... params) {
		String serverUrl = null;
		String method = null;

		ConnectivityManager connMgr = (ConnectivityManager) BaseWishBeenApplication.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		HttpURLConnection connection = null;

		// With no active connected network, no request is attempted and a NetworkException is
		// returned.
		if (networkInfo != null && networkInfo.isConnected()) {

            HttpQuery httpQuery = params[0];
            serverUrl = httpQuery.getRequestHostUrl() + httpQuery.getUri();
			method = httpQuery.getMethod();

			Object postData = httpQuery.getData();
			String contenetType = httpQuery.getContentType();
			boolean doOutput = httpQuery.hasOutput();
			String charset = httpQuery.getCharSet();
			try {
				URL url = new URL(serverUrl);

                connection = (HttpURLConnection) url.openConnection();

				connection.setRequestProperty("Content-Type", contenetType);
				connection.setRequestProperty("User-Agent",
						BaseWishBeenApplication.wishbeenApplication.getUserAgent());
				connection.setRequestProperty("apptype",
						BaseWishBeenApplication.wishbeenApplication.getAppType());

				CookieManager cookieManager = CookieManager.getInstance();
                // Cookies stored by earlier replies in the WebView CookieManager are sent back for
                // the same URL.
                String cookie = cookieManager.getCookie(connection.getURL().toString());
                if(cookie != null){
                    connection.setRequestProperty("Cookie", cookie);
                }

				connection.setRequestMethod(method);
				connection.setDoOutput(doOutput);

				// The match must be exact. MultipartUtil then replaces this Content-Type with one
				// that carries its boundary.
				if (contenetType.equals("multipart/form-data")) {

					MultipartUtil multipartUtil = new MultipartUtil(connection,
							charset);
					multipartUtil
							.setOnProgressListener(new MultipartUtil.OnProgressListener() {

								@Override
								public void onProgressFile(File file,
										int totalLength, int sendedLength) {
									publishProgress(file, totalLength,
											sendedLength);
								}
							});
					// A File value becomes a file part and any other value becomes text through
					// value + "", so a null value is sent as "null".
					Map<String, Object> map = (Map<String, Object>) postData;
					Object[] arKeys = map.keySet().toArray();

					for (int i = 0; i < arKeys.length; i++) {
						String key = (String) arKeys[i];
						Object value = map.get(key);
						if (value instanceof File) {
							multipartUtil.addFilePart(key, (File) value);
						} else {
							multipartUtil.addFormField(key, value + "");
						}
					}
					multipartUtil.write();
				} else if (doOutput && postData != null
						&& !postData.equals("")) {
					String content = postData.toString();
					write(connection, content.getBytes());
				}

				int responseCode = connection.getResponseCode();
				// Only code 200 counts as success, so other 2xx codes such as 201 or 204 take the
				// error branch.
				if (responseCode == HttpURLConnection.HTTP_OK) {
                    Map<String, List<String>> headerFields = connection.getHeaderFields();

                    List<String> cookies = headerFields.get("Set-Cookie");
                    if (cookies != null) {
                        for (String result1 : cookies) {
                            FileLogger.v(getClass().getSimpleName(), "received cookie - " + serverUrl + "\n\n");
                            // Stores each received cookie against the request URL so that later
                            // requests pick it up at the cookie lookup above.
                            cookieManager.setCookie(connection.getURL().toString(), result1);
                        }
                    }

                    String body = read(connection.getInputStream());
                    return new Object[]{body, cookies};
				} else {
					// For code 404 this gives "404 ERROR  : ", the URL and then the error body on
					// a new line. If getErrorStream returns null, reading fails and only the code
					// and URL remain.
					String errorMessage = responseCode + " ERROR  : " + url.toString();
					try {
						errorMessage += " \n" + read(connection.getErrorStream());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return new HttpErrorException(responseCode, errorMessage);
				}
			} catch (IOException e) {
				return e;
			} finally {
				if (connection != null) {
					// The finally block runs after the body has been read into a String, so
					// disconnecting does not cut off the returned data.
					connection.disconnect();
				}
			}
		} else {
			String message = BaseWishBeenApplication.context.getResources().getString(
					R.string.message_036);
			return new NetworkException(message);
		}
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onResult(result);
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);

		// The values arrive in the order published from the multipart callback: file, total and
		// sent, with the ints boxed as Integer.
		File file = (File) values[0];
		int totalLength = (Integer) values[1];
		int sendedLength = (Integer) values[2];

		mListener.onProgressFile(file, totalLength, sendedLength);
	}

	public interface OnProgressListener {
		public void onProgressFile(File file, int totalLength, int sendedLength);

		public void onResult(Object object);
	}

}
