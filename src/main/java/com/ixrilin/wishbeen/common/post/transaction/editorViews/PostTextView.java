/*
 * Read-only text block with the same font size and line spacing as PostEditText, so shown and
 * edited text match.
 */
package com.ixrilin.wishbeen.common.post.transaction.editorViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class PostTextView extends RobotoTextView {
    /**
     * Preview callback like PostEditText's, but with no URL index; this class has no code that
     * calls it.
     */
    public interface OnPreviewLoadListener {
        void onLoadFinished(PostTextView postTextView, String dummyUrl, JsonNode data);
    }

    public OnPreviewLoadListener mOnPreviewLoadListener;

    public PostTextView(Context context) {
        super(context);
        init();
    }
    public PostTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only delegates to the superclass, so layout behaviour is unchanged.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    private void init() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_mid));
        setLineSpacing(3f, 1f);
    }
}
