/*
 * Serves as the abstract base for API calls. It collects request settings into an HttpQuery and
 * hands that query to a BareRequester, either asynchronously with a listener through req or
 * synchronously through reqSync.
 */
package com.ixrilin.wishbeen.common.requester.core;

import com.ixrilin.wishbeen.common.base.ScreenPage;

import java.util.Map;
import java.util.UUID;

public abstract class Requester {

    /**
     * Generated once per process at class load, so its value differs on every start.
     */
    public static final UUID PARAM_TEMP = UUID.randomUUID();

    public ScreenPage mScreenPage;
    public BareRequester mRequester;
    public HttpQuery mQuery;

    public OnRequestFinishListener mListener;

    public Requester(ScreenPage screenPage, Map<UUID, Object> param) {
        mScreenPage = screenPage;
        mRequester = new BareRequester();
        mQuery = new HttpQuery();
        mQuery.setParam(param);
    }

    public boolean isSyncMode(){
        // Reports synchronous mode until req(listener) stores a non-null listener.
        return mListener == null;
    }

    public void req(OnRequestFinishListener listener) {
        // Without a ScreenPage the listener must handle errors itself; a null listener also fails
        // this check and throws.
        if(mScreenPage == null) {
            if(!(listener instanceof OnErrorRequestFinishListener)){
                throw new RuntimeException("No Exception Handler");
            }
        }
        mListener = listener;
        req();
    }

    public Response reqSync() throws Exception {
        Response response = mRequester.requestSync(this, mQuery);
        return response;
    }

    public void setContentType(String contentType) {
        mQuery.setContentType(contentType);
    }

    public void setData(Object data) {
        mQuery.setData(data);
    }

    public void setMethod(String method) {
        mQuery.setMethod(method);
    }

    public void setRequestHostUrl(String requestHostUrl) {
        mQuery.setRequestHostUrl(requestHostUrl);
    }

    public void setUri(String uri) {
        mQuery.setUri(uri);
    }

    public void req() {
        mRequester.request(this, mQuery, mListener);
    }

    public interface OnRequestFinishListener {
		public void onSuccess(Response response);
	}

    public interface OnErrorRequestFinishListener extends OnRequestFinishListener {
        public void onError(Exception e);
    }

    public interface OnRequestProgressListener extends OnErrorRequestFinishListener {
        public void onProceed(int totalChunks, String fileName);
    }

}
