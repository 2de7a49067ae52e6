/*
 * Provides the comment entry bar: text typed here is posted to a discussion through
 * CommentRequester.Register, either as a top-level comment or, while the parent header is shown,
 * as a reply. init supplies the discussion type, id and the success callback that registerComment
 * later uses, so it is expected to run before anything is sent. setParent turns reply mode on by
 * showing the header and storing the parent's rct and author id in the header's tag. A successful
 * request, or a delete pressed on an empty field, hides the header and returns the bar to
 * top-level mode.
 */
package com.ixrilin.wishbeen.common.common.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.requester.CommentRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommentInputView extends FrameLayout {

    public TextView mTxtParent;
    public View mLayoutParent;
    public EditText mEditCommentInput;
    /**
     * Discussion type and id set by init and sent with every comment.
     */
    public String mId, mType;
    public DefaultEventListener<Void> mOnCommentRegistered;

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_comment_input, this);

        mEditCommentInput = (EditText) findViewById(R.id.edit_comment_input);
        mEditCommentInput.setOnKeyListener(new OnKeyListener() {
            // Captured on DEL key-downs, so it holds the field text as it stood before the last
            // delete was applied.
            public String prevText = "";

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The text is read on key-down, before the delete is applied, so the key-up branch
                // can tell whether the field was already empty.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    prevText = mEditCommentInput.getText().toString();
                }
                // Acting only on ACTION_UP means one press of Enter sends once rather than on both
                // the down and up events.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        registerComment();
                    } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                        String text = mEditCommentInput.getText().toString();
                        // A delete pressed on an already empty field leaves reply mode by hiding
                        // the header.
                        if (prevText.equals("") && text.equals("")) {
                            mLayoutParent.setVisibility(GONE);
                        }
                        prevText = text;
                    }
                }
                // Returning false leaves the key to the EditText, so typing and deleting still
                // edit the text normally.
                return false;
            }
        });
        mTxtParent = (TextView) findViewById(R.id.txt_parent);
        mLayoutParent = findViewById(R.id.layout_parent);
        // The header starts hidden, so comments are top-level until setParent is called.
        mLayoutParent.setVisibility(GONE);

        findViewById(R.id.txt_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                registerComment();
            }
        });
    }

    /**
     * Assumes the hosting context is a BaseActivity, which provides the dialogs and the loading
     * view.
     */
    private void registerComment() {
        final BaseActivity activity = (BaseActivity) getContext();
        String text = mEditCommentInput.getText().toString();
        // Whitespace-only input such as "   " trims to "" and shows a message instead of sending.
        if (text.trim().equals("")) {
            activity.dialogs.showSimpleDialog(R.string.message_040);
            return;
        }

        Utils.hideSoftKey(activity);
        Map<UUID, String> params = new HashMap<>();
        params.put(CommentRequester.Register.PARAM_TEXT, text);
        params.put(CommentRequester.Register.PARAM_DISCUSSION_TYPE, mType);
        params.put(CommentRequester.Register.PARAM_DISCUSSION_ID, mId);
        // Header visibility is the reply-mode flag; when set, the rct and author id stored by
        // setParent are read back from the tag and the comment is flagged as a sub-comment.
        if (mLayoutParent.getVisibility() == View.VISIBLE) {
            Map<String, String> parentParams = (Map<String, String>) mTxtParent.getTag();
            String rct = parentParams.get("rct");
            String authorId = parentParams.get("authorId");
            params.put(CommentRequester.Register.PARAM_SUB_COMMENT_YN, "true");
            params.put(CommentRequester.Register.PARAM_RCT, rct);
            params.put(CommentRequester.Register.PARAM_AUTHOR_ID, authorId);
        }
        // The loading view is hidden only in onSuccess.
        activity.showLoadingView();
        CommentRequester.Register requester = new CommentRequester.Register(activity, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The text is cleared and reply mode reset before the listener is notified, so the
                // bar is ready for a new top-level comment.
                mEditCommentInput.setText("");
                mLayoutParent.setVisibility(GONE);
                activity.hideLoadingView();
                mOnCommentRegistered.onEvent(null);
            }
        });
    }

    public void init(String type, String id, DefaultEventListener<Void> onCommentRegistered) {
        mType = type;
        mId = id;
        mOnCommentRegistered = onCommentRegistered;
    }

    public void setParent(String rct, String authorId, String txtParent) {
        BaseActivity activity = (BaseActivity) getContext();
        // A colon is appended to the label, so "abc" is shown as "abc:".
        mTxtParent.setText(txtParent + ":");
        mLayoutParent.setVisibility(VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("rct", rct);
        params.put("authorId", authorId);
        // registerComment reads this map back under the same "rct" and "authorId" keys.
        mTxtParent.setTag(params);

        // Focus and the soft keyboard are brought up so the reply can be typed at once.
        mEditCommentInput.requestFocus();
        Utils.showSoftKey(activity);

    }
}
