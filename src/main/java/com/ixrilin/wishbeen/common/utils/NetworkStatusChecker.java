/*
 * Reports missing connectivity as a NetworkException at two levels of strictness. The no-argument
 * check only asks the connectivity service whether any network is active. The URL check runs that
 * same test first, then opens an HTTP connection to the address on an AsyncTask and waits for it,
 * failing unless the server answers 200.
 */
package com.ixrilin.wishbeen.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkStatusChecker {

    public Context mContext;

    public NetworkStatusChecker(Context context) {
        this.mContext = context;
    }

    /**
     * Only a null active network counts as offline; the returned NetworkInfo's connected state is
     * not examined.
     */
    public void check() throws NetworkException {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        String message = mContext.getResources().getString(R.string.message_036);
        if (info == null) {
            throw new NetworkException(message);
        }
    }

    public void check(String url) throws NetworkException {
        check();

        try {
            // get() blocks the calling thread until doInBackground returns; a null result means
            // success and an exception object means failure.
            Object object = new ConnectionTestAsyncTask().execute(url).get();
            if (object instanceof Exception) {
                throw new NetworkException((Exception) object);
            }
        } catch (Exception e) {
            // Every failure ends here, including the NetworkException thrown just above, so
            // callers always receive the message_036 text rather than the underlying cause.
            String message = mContext.getResources().getString(R.string.message_036);
            throw new NetworkException(message);
        }
    }

    class ConnectionTestAsyncTask extends AsyncTask<String, Void, Exception> {

        public ConnectionTestAsyncTask() {
        }

        /**
         * Returns null for a 200 reply, an HttpErrorException for any other status (a 404 reply
         * gives one carrying 404), or the IOException from URL parsing or connecting. The finally
         * block disconnects on every path once a connection exists, and only a 5-second connect
         * timeout is set.
         */
        @Override
        public Exception doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                String reqUrl = params[0];

                Log.i(BaseWishBeenApplication.packageName, "Network Checking... => " + reqUrl);

                URL url = new URL(reqUrl);
                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(5000);
                conn.connect();

                int responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    HttpErrorException httpError = new HttpErrorException(responseCode, "Connection test error!");
                    Log.e(BaseWishBeenApplication.packageName, url.toString(), httpError);
                    return httpError;
                }

                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
