/*
 * Renders one comment from a JSON node as a list row: author thumbnail, nickname, HTML text,
 * creation time and a reply marker. setData fills the views and attaches click handlers that read
 * their data back from the view tags and forward it to the OnCommentClickListener. The current
 * user's own comments get a delete button, and all other comments get a reply button. The listener
 * is called on every click, so setOnCommentClickListener is expected to be called before the row
 * can be tapped.
 */
package com.ixrilin.wishbeen.common.common.comment;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.WishBeenMovementMethod;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class CommentItemView extends FrameLayout {

    public SimpleDraweeView imgUserThumbnail;
    public View layoutCommentReply;
    public TextView txtUsername, txtText, txtCreatedAt;
    public View btnDelete, btnReply, divider;
    public OnCommentClickListener mListener;

    public CommentItemView(Context context) {
        super(context);
        init();
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors share this setup; the divider stays hidden unless showDivider is called.
     */
    private void init() {
        inflate(getContext(), R.layout.comment_list, this);
        imgUserThumbnail = (SimpleDraweeView) findViewById(R.id.img_user_thumbnail);
        layoutCommentReply = findViewById(R.id.layout_comment_reply);
        txtUsername = (TextView) findViewById(R.id.txt_user_name);
        txtText = (TextView) findViewById(R.id.txt_text);
        btnDelete = findViewById(R.id.btn_delete);
        btnReply = findViewById(R.id.btn_reply);
        txtCreatedAt = (TextView) findViewById(R.id.txt_createdAt);
        divider = findViewById(R.id.divider);
        divider.setVisibility(GONE);
    }

    /**
     * Fields read with get ("author", "content", "text", "createdAt") must be present, while
     * fields read with path ("user_id", "nickname") fall back to empty text.
     */
    public void setData(JsonNode comment) {
        JsonNode author = comment.get("author");
        JsonNode content = comment.get("content");
        comment.get("_id").asText();
        JsonNode userThumbnail = author.get("profileImg");
        String userId = author.path("user_id").asText();
        final String nickname = author.path("nickname").asText();
        JsonNode cct = comment.get("cct");
        String text = content.get("text").asText();
        // Only the presence of "cct" matters; an explicit JSON null still yields a node and shows
        // the reply marker.
        if (cct != null) {
            layoutCommentReply.setVisibility(VISIBLE);
        } else {
            layoutCommentReply.setVisibility(GONE);
        }

        // 프로필 이미지
        if (userThumbnail == null) {
            // A missing "profileImg" falls back to the default image registered under "user".
            Initializer initializer = Initializer.getInstance();

            userThumbnail = initializer.defaultImages.get().get("user");
        }
        String imagePath = WishBeenImagePath.makeThumbnailImagePath(userThumbnail, WishBeenImagePath.SIZE_LIST_COMMENT_USER);
        imgUserThumbnail.setVisibility(VISIBLE);
        FrescoHelper.displayImage(imgUserThumbnail, imagePath, false);

        txtUsername.setText(nickname);
        // The comment text is parsed as HTML, and the movement method handles touches inside the
        // rendered text.
        txtText.setText(Html.fromHtml(text));
        txtText.setMovementMethod(WishBeenMovementMethod.getInstance(getContext()));

        String createdAt = comment.get("createdAt").asText();
        txtCreatedAt.setText(createdAt);

        //댓글 삭제 버튼
        if (userId.equals(User.getInstance().getId())) {
            btnReply.setVisibility(View.GONE);
            // The whole comment node is stored as the tag, so the handler reads the id and
            // "hasSubComment" when it is clicked.
            btnDelete.setTag(comment);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsonNode tag = (JsonNode) v.getTag();
                    String commentId = tag.path("_id").asText();
                    // "hasSubComment" is read with get, so it must be present when delete is
                    // clicked.
                    boolean hasSubComment = tag.get("hasSubComment").asBoolean();
                    mListener.onBtnDeleteClick(commentId, hasSubComment);
                }
            });
        } else {
            btnReply.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        }

        // The thumbnail handler reads the author id back from this tag.
        imgUserThumbnail.setTag(userId);
        imgUserThumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = (String) v.getTag();
                mListener.onUserThumbnailClick(userId);
            }
        });

        // The node is tagged here for every comment, but the reply button is only visible for
        // other users' comments; "_id", "rct" and "author.user_id" must be present when it is
        // clicked.
        btnReply.setTag(comment);
        btnReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonNode tag = (JsonNode) v.getTag();
                JsonNode author = tag.get("author");
                String commentId = tag.get("_id").asText();
                String rct = tag.get("rct").asText();
                String authorId = author.get("user_id").asText();
                String authorName = author.path("nickname").asText();
                mListener.onCommentClick(commentId, rct, authorId, authorName);
            }
        });
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        mListener = listener;
    }

    /**
     * The padding is in dp and is converted to pixels for both side margins, so 16 gives a 16dp
     * inset on each side; the divider's layout params must be margin params.
     */
    public void showDivider(int padding) {
        divider.setVisibility(VISIBLE);
        MarginLayoutParams params = (MarginLayoutParams) divider.getLayoutParams();
        params.leftMargin = params.rightMargin = Utils.getPixelFormDp(getContext(), padding);
        divider.setLayoutParams(params);
    }

    /**
     * Implemented by the list host to handle profile taps, deletions and reply requests from a
     * row.
     */
    public interface OnCommentClickListener {
        void onUserThumbnailClick(String userId);

        void onBtnDeleteClick(String commentId, boolean hasSubComment);

        void onCommentClick(String commentId, String rct, String authorId, String authorName);
    }
}
