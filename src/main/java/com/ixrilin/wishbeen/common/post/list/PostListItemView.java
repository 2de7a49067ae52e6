/*
 * Renders one post row from a JSON post node. setData first calls reset, which hides every
 * optional part. It then fills the category, title, author nickname, thumbnail, description, like
 * and comment counts and coupon label, showing a part only when its data is present. Because rows
 * are reused by the list adapter, resetting first keeps one post's image or coupon from carrying
 * over into the next post. Taps on layout_frame go to mOnItemClickListener, which receives the row
 * itself and can read the postId stored by setData.
 */
package com.ixrilin.wishbeen.common.post.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.a.a.a.ViewInjector;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;

public class PostListItemView extends PreviewView {
    public TextView txtCategory;
    public TextView txtTitle;
    public TextView txtDescription;
    public TextView txtSource;
    public SimpleDraweeView imgImage;
    public View imgDelete;
    public TextView txtRecommendCnt;
    public TextView txtCommentCnt;
    public TextView txtCoupon;

    public String postId;

    public DefaultEventListener<PostListItemView> mOnItemClickListener;

    public PostListItemView(Context context) {
        super(context);
        init();
    }

    public PostListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The findViewById lookups that follow rely on this call having placed
        // view_post_list_item's views under this view.
        imgImage = (SimpleDraweeView) ViewInjector.inflateAndFind(this, R.layout.view_post_list_item, this,
                R.id.img_image);

        txtCategory = (TextView) findViewById(R.id.txt_category);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtDescription = (TextView) findViewById(R.id.txt_description);
        txtSource = (TextView) findViewById(R.id.txt_source);
        txtRecommendCnt = (TextView) findViewById(R.id.txt_recommend_cnt);
        txtCommentCnt = (TextView) findViewById(R.id.txt_comment_cnt);
        txtCoupon = (TextView) findViewById(R.id.txt_coupon);

        imgDelete = findViewById(R.id.img_delete);

        // Full width and content height, as one row in a vertical list.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void reset() {
        imgImage.setVisibility(GONE);
        txtCategory.setVisibility(GONE);
        txtTitle.setVisibility(GONE);
        txtDescription.setVisibility(GONE);
        // INVISIBLE, unlike the other views, keeps the source line's space in the layout while it
        // is empty.
        txtSource.setVisibility(INVISIBLE);
        imgDelete.setVisibility(GONE);
        txtCoupon.setVisibility(GONE);
        txtRecommendCnt.setText("0");
        txtCommentCnt.setText("0");
    }

    private void showCategory(int typeValue) {
        PostTypeHelper.PostType postType = PostTypeHelper.postTypeHelper.getPostType(typeValue);
        String typeName = getContext().getResources().getString(postType.getStringId());
        int color = androidx.core.content.ContextCompat.getColor(getContext(), postType.getColorId());
        txtCategory.setVisibility(VISIBLE);
        txtCategory.setText(typeName);
        txtCategory.setTextColor(color);
    }

    private void showDescription(String description) {
        // A blank or whitespace-only description leaves the view GONE, as reset left it. A missing
        // field reaches here as "", because path().asText() returns "" for an absent node.
        if ("".equals(description.trim())) {
            return;
        }
        txtDescription.setVisibility(VISIBLE);
        txtDescription.setText(description);
    }

    private void showImage(JsonNode imageNode) {
        // When the thumbnail path is null or empty, the image is hidden rather than left showing
        // an earlier post's picture.
        String url = WishBeenImagePath.makeThumbnailImagePath(imageNode, WishBeenImagePath.SIZE_LIST_COMMUNITY);
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) url)) {
            imgImage.setVisibility(GONE);
        } else {
            imgImage.setVisibility(View.VISIBLE);
            FrescoHelper.displayImage(imgImage, url, false);
        }
    }

    private void showSource(String nickname) {
        txtSource.setVisibility(View.VISIBLE);
        txtSource.setText(nickname);
    }

    private void showTitle(String title) {
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title);
    }

    public String getPostId() {
        return postId;
    }

    public enum Type {
        SUMMARY,    // 요약
        LIST,       // 리스트
    }

    public void setData(JsonNode data, Type type) {
        reset();

        JsonNode imageNode = null;
        JsonNode commerceNode = null;

        // "_id", "type" and "author" are read with get, so a post missing any of them throws here.
        // Optional fields use path, which yields "" when absent.
        postId = data.get("_id").asText();
        int typeValue = data.get("type").asInt();
        String title = data.path("title").asText();
        String nickname = data.get("author").path("nickname").asText();
        // Kept as nodes so an absent count can be told apart from zero: {"likeCount":5} shows "5",
        // while a post without the field hides the counter.
        JsonNode likeCount = data.get("likeCount");
        JsonNode commentCnt = data.get("commentCount");
        String description = "";
        // mainContent is optional; without it imageNode stays null and description stays "".
        if (data.get("mainContent") != null) {
            imageNode = data.get("mainContent").path("image");
            description = data.get("mainContent").path("text").asText();
        }
        commerceNode = data.get("commerce");
        showCategory(typeValue);
        showTitle(title);
        showSource(nickname);
        showImage(imageNode);
        showDescription(description);

        txtRecommendCnt.setVisibility(View.GONE);
        if (likeCount != null) {
            txtRecommendCnt.setText("" + likeCount.asInt());
            txtRecommendCnt.setVisibility(View.VISIBLE);
        }
        txtCommentCnt.setVisibility(View.GONE);
        if (commentCnt != null) {
            txtCommentCnt.setText("" + commentCnt.asInt());
            txtCommentCnt.setVisibility(View.VISIBLE);
        }
        txtCoupon.setVisibility(View.GONE);
        if (commerceNode != null) {
            txtCoupon.setText(commerceNode.path("labelText").asText());
            txtCoupon.setVisibility(View.VISIBLE);
        }

        // The SUMMARY layout pins the frame to 100dp; LIST keeps the height from the layout file.
        if (type == Type.SUMMARY) {
            View vLayout = findViewById(R.id.layout_frame);
            ViewGroup.LayoutParams params = vLayout.getLayoutParams();
            if (params != null) {
                params.height = Utils.getPixelFormDp(getContext(), 100.0F);
            }
        }

        // The listener reads mOnItemClickListener when the tap happens, so a listener set after
        // setData still receives the click.
        findViewById(R.id.layout_frame).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onEvent(PostListItemView.this);
                }
            }
        });

    }

    public void setOnItemClickListener(DefaultEventListener<PostListItemView> listener) {
        mOnItemClickListener = listener;
    }
}
