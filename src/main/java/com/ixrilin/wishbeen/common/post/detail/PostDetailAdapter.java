/*
 * Shows a post's detail screen as one list: the post as the header row, its comments as body rows,
 * and a footer holding a loading image and, for some posts, an ad banner. addBodyItems rewrites
 * each comment's JSON in place for display before handing the items to the base adapter. Binding
 * the header stores the post in mPostInfo, which canShowAdMob and isMinePost read. The footer may
 * be created before the header is bound, so its bind step also checks whether the banner is still
 * missing and adds it.
 */
package com.ixrilin.wishbeen.common.post.detail;

import androidx.core.content.ContextCompat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.banner.AdMobBannerView;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.comment.CommentItemView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.post.common.PostInfo;
import com.ixrilin.wishbeen.common.post.common.PostItemView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PostDetailAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
    public CommentItemView.OnCommentClickListener mOnCommentClickListener;
    public BaseActivity mActivity;
    /**
     * Remembered so that a footer created after hideLoadingImage was called still starts with its
     * loading image hidden.
     */
    public boolean isShowLoadingView = true;
    /**
     * Stays null until a header is bound; until then canShowAdMob and isMinePost both return
     * false.
     */
    public PostInfo mPostInfo;

    public PostDetailAdapter(BaseActivity activity) {
        mActivity = activity;
        this.setPaddingBottom(30);
    }

    /**
     * Finds the item whose "_id" equals parentId and returns true only when that item has no "cct"
     * field and the item after it does. For example, with items A (no cct) then B (cct), the
     * result for A is true and for B is false.
     */
    private boolean hasSubComment(ArrayNode items, String parentId) {
        JsonNode foundItem = null;
        int i = 0;
        for (; i < items.size(); i++) {
            foundItem = items.get(i);
            String currentId = foundItem.get("_id").asText();
            foundItem.get("rct").asText();

            if (parentId.equals(currentId)){
                break;
            }
        }

        // An item that carries "cct" is itself a sub comment, so it is never treated as having sub
        // comments.
        if (foundItem.get("cct") != null) {
            return  false;
        }

        // Sub comments are expected to sit directly after their parent, so only the single
        // following item is checked.
        JsonNode nextComment = items.get(i+1);
        if (nextComment == null){
            return false;
        } else if (nextComment.get("cct") != null) {
            return true;
        }

        return false;
    }

    @Override
    public void addBodyItems(ArrayNode items) {
        // Each item is changed in place, and hasSubComment scans the list from the start for every
        // item, so work grows with the square of the item count.
        for (int i=0; i < items.size(); i++) {
            ObjectNode node = (ObjectNode) items.get(i);
            ObjectNode content = (ObjectNode) node.get("content");
            String text = content.get("text").asText();
            JsonNode cct = node.get("to");
            // A comment with a "to" object gets the target's nickname prepended in bold, in the
            // theme's enabled color, as HTML.
            if (cct != null) {
                String nickname = cct.path("nickname").asText();
                String fontColor = Utils.decToHexForWebStyle(ContextCompat.getColor(mActivity, R.color.default_enable));
                text = "<b><font color='#"+ fontColor + "'>" + nickname + "</font></b> : " + text;
            }
            // Newlines are turned into <br> after the prefix is added, so the whole text can be
            // shown as HTML.
            content.put("text", text.replace("\n", "<br>"));

            String createdAt = node.get("createdAt").asText();
            // Dates are shortened to a pattern such as 2019.03.07 before display.
            String changedDate = Utils.getDataFormat(createdAt, "yyyy.MM.dd");
            node.put("createdAt", changedDate);

            boolean hasSubComment = hasSubComment(items, node.get("_id").asText());
            node.put("hasSubComment", hasSubComment);
        }
        super.addBodyItems(items);
    }

    public void setListener(CommentItemView.OnCommentClickListener listener) {
        mOnCommentClickListener = listener;
    }

    /**
     * Set by addAdMobBanner; footer binding checks it for null so that it does not add a second
     * banner.
     */
    public AdMobBannerView adMobBannerView;
    /**
     * Ads show only on another user's post that is not marked no-ad, in an app whose type is
     * "global" in any letter case.
     */
    private boolean canShowAdMob() {
        if (mPostInfo == null) {
            return false;
        } else {
            String appType = AppInfos.mAppInfos.whoAmI().APP_TYPE;
            appType = appType.toLowerCase();
            if (!isMinePost() && !mPostInfo.isNoAd() && appType.equals("global")) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode data, int position, int viewType) {
        CommentItemView itemView = (CommentItemView) holder.itemView;

        itemView.setOnCommentClickListener(mOnCommentClickListener);
        itemView.setData(data);

        // The last comment gets divider size 0 and every other comment gets 10.
        if (position == getBodyItems().size()- 1) {
            itemView.showDivider(0);
        } else {
            itemView.showDivider(10);
        }
    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode data, int position, int viewType) {
        // Covers the case where the footer was created before the header was bound, when
        // canShowAdMob was still false. init runs on every bind.
        if (canShowAdMob()) {
            if (adMobBannerView == null) {
                addAdMobBanner((ViewGroup) holder.itemView);
            }
            adMobBannerView.init();
        }
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder holder, JsonNode data, int position, int viewType) {
        PostInfo postInfo = new PostInfo(data);
        PostItemView itemView = (PostItemView) holder.itemView;
        itemView.setPostInfo(postInfo, false);
        // Stored after the view is filled, so later footer binds and ad checks see this post.
        mPostInfo = postInfo;
    }

    /**
     * Hides the image now if the footer already exists; the flag covers a footer that is created
     * later.
     */
    public void hideLoadingImage() {
        isShowLoadingView = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void addAdMobBanner(ViewGroup footer) {
        adMobBannerView = new AdMobBannerView(mActivity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        footer.addView(adMobBannerView);
    }

    public View loadingView;
    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater lf = LayoutInflater.from(mActivity);
        ViewGroup viewGroup = (ViewGroup) lf.inflate(R.layout.loading_list, parent, false);
        if (canShowAdMob()) {
            addAdMobBanner(viewGroup);
        }

        loadingView = viewGroup.findViewById(R.id.loading_image);
        // Applies a hideLoadingImage call that came before this footer existed.
        if (!isShowLoadingView) {
            hideLoadingImage();
        }

        return new ViewItemHolder(viewGroup);
    }

    /**
     * Compares the signed-in user's id with the post author's id; returns false when no post has
     * been bound yet.
     */
    public boolean isMinePost() {
        if (mPostInfo == null) {
            return false;
        }
        String authorId = mPostInfo.getAuthorId();
        String me = User.getInstance().getId();
        if (me.equals(authorId)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frameLayout = new CommentItemView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(lp);
        return new ViewItemHolder(frameLayout);
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PostItemView postItemView = new PostItemView(parent.getContext(), lp);
        postItemView.init(mActivity, 1);
        postItemView.setCanGoToDetail(false);
        return new ViewItemHolder(postItemView);
    }
}
