/*
 * Multi-line text block that watches for a line feed typed right after a URL. It takes the last
 * word before the cursor and, if Utils.isUrl accepts it, requests preview data for it. On success
 * it hands the URL, its index and the response JSON to OnPreviewLoadListener. The raw URL and
 * index travel inside the request parameters and are read back from the response, so each callback
 * gets the values of the request that produced it.
 */
package com.ixrilin.wishbeen.common.post.transaction.editorViews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.roboto.RobotoEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PostEditText extends RobotoEditText {
    public interface OnPreviewLoadListener {
        void onLoadFinished(PostEditText postEditText, String dummyUrl, int dummyUrlIndex, JsonNode data);
    }

    /**
     * Called on each successful preview response with no null check, so it must be set before the
     * user can type a URL.
     */
    public OnPreviewLoadListener mOnPreviewLoadListener;

    public PostEditText(Context context) {
        super(context);
        init();
    }
    public PostEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private String getUrl() {
        String removedText = getText().toString().substring(0, getSelectionStart()).trim();
        int lastSpaceIdx = removedText.lastIndexOf(" ");
        int lastLineFeedIdx = removedText.lastIndexOf("\n");
        // When there is neither a space nor a line feed, the index is -1 + 1 = 0 and the whole
        // trimmed text is kept.
        removedText = removedText.substring((lastSpaceIdx > lastLineFeedIdx ? lastSpaceIdx : lastLineFeedIdx) + 1);

        if (Utils.isUrl(removedText)) {
            return removedText;
        }

        return null;
    }

    /**
     * The server receives the encoded URL, while the raw URL and its index ride along as extra
     * parameters for onSuccess to read back. In onError, only a RequestException has its stack
     * trace printed, and any other error is ignored.
     */
    private void requestPreviewData(String url, final int urlIndex) {
        final String encodedUrl= Utils.encodeURL(url);

        Map<UUID, Object> params = new HashMap<>();
        params.put(PostRequester.Preview.PARAM_URL, encodedUrl);
        params.put(PostRequester.Preview.PARAM_DUMMY_URL, url);
        params.put(PostRequester.Preview.PARAM_DUMMY_URL_IDX, urlIndex);

        PostRequester.Preview req = new PostRequester.Preview((BaseActivity) getContext(), params);
        req.req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onError(Exception e) {
                if (!(e instanceof RequestException)) {
                    return;
                }

                e.printStackTrace();
                String packageName = BaseWishBeenApplication.packageName;
            }

            @Override
            public void onSuccess(Response response) {
                String dummyUrl = (String) response.httpQuery.getParam().get(PostRequester.Preview.PARAM_DUMMY_URL);
                int dummyUrlIndex = (int) response.httpQuery.getParam().get(PostRequester.Preview.PARAM_DUMMY_URL_IDX);
                mOnPreviewLoadListener.onLoadFinished(PostEditText.this, dummyUrl, dummyUrlIndex, response.nodeData);
            }
        });
    }

    /**
     * Sets 2dp vertical padding, a grey hint, the mid font size, multi-line input and 3px extra
     * line spacing. The watcher is attached here, so every instance can trigger previews.
     */
    private void init() {
        int paddingTopBottom = Utils.getPixelFormDp(getContext(), 2f);
        setPadding(getPaddingLeft(), paddingTopBottom, getPaddingRight(), paddingTopBottom);
        setHintTextColor(0xffbbbbbb);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_mid));
        setSingleLine(false);
        setLineSpacing(3f, 1f);

        addTextChangedListener(mTextWatcher);
    }

    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts only when the last inserted character is a line feed, meaning Enter was
            // typed. dummyUrlIndex is the URL's last occurrence before the cursor.
            final String s2 = s.toString();
            if (s2.length() == 0) return;
            if (before > start) return;
            if (count > 0 && s2.charAt(start + count - 1) == '\n') {
                String url = getUrl();
                if (url == null) return;

                int dummyUrlIndex = s2.lastIndexOf(url, getSelectionStart() - url.length());
                try {
                    requestPreviewData(url, dummyUrlIndex);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void setOnPreviewLoadedListener(OnPreviewLoadListener onPreviewLoadListener) {
        mOnPreviewLoadListener = onPreviewLoadListener;
    }
}
