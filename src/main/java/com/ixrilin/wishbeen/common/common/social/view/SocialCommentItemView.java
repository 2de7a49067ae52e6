/*
 * Shows one read-only comment row: it inflates the shared comment-list layout into this frame and
 * hides the reply panel and the delete and reply buttons, so only the avatar, author, text and
 * time stay. The divider starts hidden. A parent calls setData to fill the row and calls
 * showDivider when something follows the row.
 */
package com.ixrilin.wishbeen.common.common.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.social.SocialHelper;

public class SocialCommentItemView extends FrameLayout {

    public SimpleDraweeView imgUserThumbnail;
    public TextView txtUsername;
    public TextView txtText;
    public TextView txtCreatedAt;
    public View divider;

    public SocialCommentItemView(Context context) {
        super(context);
        init();
    }

    public SocialCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SocialCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so a row built in code and a row built from XML are set up the
     * same way. The lookups below must run after the inflate, because findViewById returns null
     * for ids that are not yet in the hierarchy.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.comment_list, this);
        imgUserThumbnail = (SimpleDraweeView) findViewById(R.id.img_user_thumbnail);
        findViewById(R.id.layout_comment_reply).setVisibility(View.GONE);
        txtUsername = (TextView) findViewById(R.id.txt_user_name);
        txtText = (TextView) findViewById(R.id.txt_text);
        findViewById(R.id.btn_delete).setVisibility(View.GONE);
        findViewById(R.id.btn_reply).setVisibility(View.GONE);
        txtCreatedAt = (TextView) findViewById(R.id.txt_createdAt);
        divider = findViewById(R.id.divider);
        // Starts hidden so a lone or final row has no trailing line. showDivider is the only
        // method here that reveals it.
        divider.setVisibility(View.GONE);
    }

    public void showDivider() {
        divider.setVisibility(View.VISIBLE);
    }

    public void setData(SocialHelper.SocialComment comment) {

        // The avatar loads through FrescoHelper from the comment's image URL. The three text
        // fields take the comment's strings exactly as given, with no formatting.
        FrescoHelper.displayImage(imgUserThumbnail, comment.imgUrl, false);
        txtUsername.setText(comment.userName);
        txtText.setText(comment.message);
        txtCreatedAt.setText(comment.createdTime);
    }
}
