/*
 * Turns post content entries, held as Jackson JSON nodes, into Android views. The static set*
 * methods each fill one view type from a node: html text, an image sized to the content width, and
 * plan, post, spot, website and youtube previews. make builds and fills a preview view in one
 * step, chosen by the preview's type. PostContentViewRecycler keeps every view it creates in a
 * per-type list, and reset() starts a fresh pass over those lists. Each getView call then takes
 * the next unused view of the entry's type or creates one, detaches it from its old parent and
 * fills it through the static methods. Unless limit mode is on, it also attaches click handlers
 * that open detail screens.
 */
package com.ixrilin.wishbeen.common.post.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.URLImageGetter;
import com.ixrilin.wishbeen.common.common.WishBeenMovementMethod;
import com.ixrilin.wishbeen.common.common.activity.SimpleImageViewerActivity;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.YoutubePlayerActivity;
import com.ixrilin.wishbeen.common.post.list.PostListItemView;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostImageView;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostTextView;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostYoutubeThumbnailView;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.summary.PreviewPlanView;
import com.ixrilin.wishbeen.common.view.summary.PreviewType1View;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class  PostHelper {


    /**
     * Picks the view class from the preview's type string; any other type returns null. Fields
     * read with get must exist, because Jackson's get returns null for a missing field and asText
     * on that throws, while path returns a missing node whose asText is empty.
     */
    public static PreviewView make(Context context, int onOffType, JsonNode peview) {
        PreviewView view = null;
        String type = peview.get("type").asText();
        if (type.equals("plan")) {
            view = new PreviewPlanView(context);
            setPlanPreview((PreviewPlanView) view, peview);
        } else if (type.equals("spot")) {
            view = new SpotListItemView(context);
            setSpotPreview((SpotListItemView) view, peview);
        } else if (type.equals("post")) {
            view = new PostListItemView(context);
            setPostPreview((PostListItemView) view, peview);
        } else if (type.equals("youtube")) {
            view = new PostYoutubeThumbnailView(context);
            String id = peview.get("id").asText();
            ((PostYoutubeThumbnailView) view).init(id, onOffType);
        } else if (type.equals("website")) {
            view = new PreviewType1View(context);
            setWebsitePreview((PreviewType1View) view, peview);
        }
        return view;
    }




    /**
     * Shows the entry's data string as HTML. When an imageGetter is given, it is first pointed at
     * this text view and then loads img sources; no tag handler is used. Only outside limit mode
     * does the text get WishBeenMovementMethod, whose click listener forwards to viewFrame when
     * one was passed.
     */
    public static void setHtml(TextView textView, JsonNode content, View viewFrame, boolean isLimitContentHeight, URLImageGetter imageGetter) {
        textView.setVisibility(View.VISIBLE);
        String htmlText = content.get("data").asText();
        if(imageGetter!=null)
            imageGetter.setTextView(textView);
        textView.setText(Html.fromHtml(htmlText, imageGetter, null));
        if (!isLimitContentHeight) {
        final WishBeenMovementMethod movementMethod = new WishBeenMovementMethod(textView.getContext());
            movementMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewFrame != null)
                        viewFrame.callOnClick();
                }
            });
            textView.setMovementMethod(movementMethod);
        }
    }

    /**
     * Sizes the photo to the content width and to a height that Utils.getRatioSize derives from
     * data.original's width and height, then loads the SIZE_POST_IMAGE thumbnail path through
     * Fresco.
     */
    public static void setImage(View image, ScreenPage callerActivity, JsonNode content, int onOffType, int mContentWidth, boolean isLimitContentHeight) {
        image.setVisibility(View.VISIBLE);

        final JsonNode imageNode = content.get("data");
        // An entry without data still leaves the view visible, but shows nothing and gets no click
        // handler.
        if (imageNode == null) {
            return;
        }

        SimpleDraweeView img_photo = (SimpleDraweeView)image.findViewById(R.id.img_photo);

        int resizeHeight = Utils.getRatioSize(
                content.get("data").get("original").get("width").asInt(),
                content.get("data").get("original").get("height").asInt(),
                mContentWidth);
        ViewGroup.LayoutParams imageLayoutParams = img_photo.getLayoutParams();
        imageLayoutParams.width = mContentWidth;
        imageLayoutParams.height = resizeHeight;
        img_photo.setLayoutParams(imageLayoutParams);
        String imageThumb = WishBeenImagePath.makeThumbnailImagePath(
                imageNode,
                WishBeenImagePath.SIZE_POST_IMAGE);

        FrescoHelper.displayImage(img_photo, imageThumb, false);

        // Only onOffType 1 gets click behaviour; any other value leaves the view's click state as
        // it was.
        if (onOffType != 1) {
            return;
        }

        if (isLimitContentHeight) {
            image.setClickable(false);
        } else {
            // The node is stored as the tag and read back in onClick, so the viewer receives the
            // node from this fill as a JSON string, together with the caller's class.
            image.setTag(imageNode);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsonNode imageNode = (JsonNode) v.getTag();

                    Intent intent = new Intent(callerActivity.getBaseActivity(), SimpleImageViewerActivity.class);
                    intent.putExtra("type", SimpleImageViewerActivity.Type.POST);
                    intent.putExtra("screen_type", callerActivity.getClass());
                    intent.putExtra("jsonImage", imageNode.toString());
                    callerActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * The description joins country, the plan_days string formatted with maxDay, and tourState
     * with a middle dot, e.g. country A, maxDay 5 and state B give A·(plan_days with 5)·B. title
     * is read with path and may be missing; data and its three fields must be present.
     */
    public static PreviewPlanView setPlanPreview(PreviewPlanView view, JsonNode node) {
        view.showImage(node.get("image"));
        view.showTitle(node.path("title").asText());
        view.showDescription(
                                node.get("data").get("country").asText()  + "·" +
                                    String.format(view.getResources().getString(R.string.plan_days), node.get("data").get("maxDay").asInt()) + "·" +
                                node.get("data").get("tourState").asText());

        return view;
    }

    public static PostListItemView setPostPreview(PostListItemView view, JsonNode node) {
        // Repackages the preview node into the shape PostListItemView.setData reads: _id, title, a
        // numeric type, mainContent with the image and with text taken from description, and
        // author with the nickname from data.
        ObjectNode postData = new ObjectMapper().createObjectNode();

        ObjectNode mainContent = new ObjectMapper().createObjectNode();
        mainContent.put("image", node.get("image"));
        mainContent.put("text", node.get("description").asText());

        ObjectNode author = new ObjectMapper().createObjectNode();
        author.put("nickname", node.get("data").get("nickname").asText());

        postData.put("_id", node.get("id").asText());
        postData.put("title", node.path("title").asText());
        postData.put("type", node.get("data").get("type").asInt());
        postData.put("mainContent", mainContent);
        postData.put("author", author);

        view.setData(postData, PostListItemView.Type.SUMMARY);
        return view;
    }

    public static void setSpotPreview(SpotListItemView view, JsonNode node) {
        // The single preview image is wrapped in a one-element array as spotImages. name,
        // shortDesc, city, popularity and noteCount use path, so missing values become empty or 0,
        // but id, data and cat1 must exist.
        ArrayNode spotImages = new ObjectMapper().createArrayNode();
        spotImages.add(node.get("image"));

        ObjectNode spotData  = new ObjectMapper().createObjectNode();
        spotData.put("_id", node.get("id").asText());
        spotData.put("spotImages", spotImages);
        spotData.put("name", node.path("title").asText());
        spotData.put("shortDesc",node.path("description").asText());

        spotData.put("cat1", node.get("data").get("cat1").asInt());
        spotData.put("city", node.get("data").path("city").asText());
        spotData.put("popularity", node.get("data").path("popularity").asInt());
        spotData.put("noteCount", node.get("data").path("noteCount").asInt());

        view.setData(spotData, true, false);
    }

    public static void setWebsitePreview(PreviewType1View view, JsonNode node) {
        // The url is shown as the source line; all three strings fall back to empty when missing.
        String preview_title = node.path("title").asText();
        String preview_description = node.path("description").asText();
        String preview_source = node.path("url").asText();
        view.showBorder();
        view.showImage(node.get("image"));
        view.showTitle(preview_title);
        view.showDescription(preview_description);
        view.showSource(preview_source);
    }

    /**
     * The video id must be present; it is passed with onOffType to the thumbnail view's init.
     */
    public static void setYoutubePreview(PostYoutubeThumbnailView view, int onOffType, JsonNode node) {
        String id = node.get("id").asText();
        view.init(id, onOffType);
    }

    /**
     * Hands out views for content entries and reuses ones it created earlier. The seven lists are
     * pools per entry kind that only grow: getView appends a new view only when the iterator over
     * the existing pool is used up. So each pool ends up as large as the most views of that kind
     * requested between two reset() calls.
     */
    static class PostContentViewRecycler {
        /**
         * The Activity given to the constructor, used to build views and to start detail screens.
         */
        Context mActivity;
        int mOnOffType;
        /**
         * Screen width in pixels, used as the image width and for URLImageGetter's default size.
         */
        int mContentWidth;

        /**
         * Shared getter from URLImageGetter.getInstance, handed to every html entry.
         */
        private URLImageGetter mURLImageGetter;

        List<View> listImageView = new ArrayList<View>();
        List<View> listTextView = new ArrayList<View>();
        List<View> listPlanView = new ArrayList<View>();
        List<View> listSpotView = new ArrayList<View>();
        List<View> listPostView = new ArrayList<View>();
        List<View> listYoutubeView = new ArrayList<View>();
        List<View> listWebsiteView = new ArrayList<View>();

        /**
         * These iterators exist only after reset(), so getView must not be called before it. They
         * walk the views the lists held at reset(); views that getView adds are not walked.
         */
        Iterator<View> itImageView;
        Iterator<View> itTextView;

        Iterator<View> itPlanView;
        Iterator<View> itSpotView;
        Iterator<View> itPostView;

        Iterator<View> itYoutubeView;
        Iterator<View> itWebsiteView;

        //view frame을 줄이기 위한 설정
        private boolean mIsLimitContentHeight = false;

        public PostContentViewRecycler(Activity activity, int onOffType) {
            mActivity = activity;
            mOnOffType = onOffType;

            mContentWidth  = Utils.getScreenSize(activity).x;

            mURLImageGetter = URLImageGetter.getInstance(mActivity);
            // The default size for html images is the content width by Utils.getRatioSize(5f,
            // 3.5f, width).
            int height = Utils.getRatioSize(5f, 3.5f, mContentWidth);
            mURLImageGetter.setDefaultSize(mContentWidth, height);
        }

        /**
         * Limit mode is one-way; nothing in this class turns it off again.
         */
        public void setLimitContentHeight() {
        	mIsLimitContentHeight = true;
        }

        public boolean isLimitContentHeight() {
        	return mIsLimitContentHeight;
        }

        /**
         * Each iterator walks a copy of its list, so getView can append new views to the list
         * during a pass without the iterator throwing ConcurrentModificationException.
         */
        public void reset() {
            itImageView = new ArrayList<View>(listImageView).iterator();
            itTextView = new ArrayList<View>(listTextView).iterator();
            itPlanView = new ArrayList<View>(listPlanView).iterator();
            itSpotView = new ArrayList<View>(listSpotView).iterator();
            itPostView = new ArrayList<View>(listPostView).iterator();
            itYoutubeView = new ArrayList<View>(listYoutubeView).iterator();
            itWebsiteView = new ArrayList<View>(listWebsiteView).iterator();
        }

        /**
         * Chooses by the entry's type: image, html, or preview with a nested data.type of plan,
         * spot, post, youtube or website; any other type returns null. reset() must have run
         * first, or the iterators are null.
         */
        public View getView(ScreenPage callerActivity, View viewFrame, JsonNode content) {
            View view = null;
            String type = content.get("type").asText();
            if (type.equals("image")) {
                    if (itImageView.hasNext()) {
                        view = itImageView.next();
                        // An Android view can have only one parent, and addView throws if it
                        // already has one, so a reused view is detached from the wrapper it sat in
                        // during an earlier pass.
                        if (view.getParent() != null) {
                            // 기존에 붙어 있을 경우 분리
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PostImageView(mActivity);
                        listImageView.add(view);
                    }
                    setImage(view, callerActivity, content, mOnOffType, mContentWidth, mIsLimitContentHeight);
            } else if (type.equals("html")) {
                    TextView textView;
                    if (itTextView.hasNext()) {
                        view = itTextView.next();
                        if (view.getParent() != null) {
                            // 기존에 붙어 있을 경우 분리
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PostTextView(mActivity);
                        listTextView.add(view);
                    }
                    textView = (TextView) view;
                    
                    // Sets side padding of Utils.getPixelFormDp(mActivity, 10f) and no vertical
                    // padding on every fill, whether the view is new or reused.
                    int padding = Utils.getPixelFormDp(mActivity, 10f);
                    view.setPadding(padding, 0, padding, 0);

                    setHtml(textView, content, viewFrame, mIsLimitContentHeight, mURLImageGetter);
            } else if (type.equals("preview")) {
                // The data node supplies the preview type and is also what the preview filler
                // reads, so it must exist.
                final JsonNode previewNode = content.get("data");
                final String previewType = content.get("data").get("type").asText();

                if (previewType.equals("plan")) {
                    if (itPlanView.hasNext()) {
                        view = itPlanView.next();
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PreviewPlanView(mActivity);
                        listPlanView.add(view);
                    }
                    PreviewPlanView previewView = (PreviewPlanView) view;
                    setPlanPreview(previewView, previewNode);
                    
                    // Click handlers are set only outside limit mode; the plan id goes in the tag
                    // and the listener reads it back to open PlanDetailActivity with onOffType 1.
                    if (!mIsLimitContentHeight) {
                    	previewView.setTag(previewNode.get("id").asText());
                    	previewView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String tag = (String) v.getTag();
                                Intent intent = new Intent(mActivity, PlanDetailActivity.class);
                                intent.putExtra("onOffType", 1);
                                intent.putExtra("planId", tag);
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                } else if (previewType.equals("spot")) {
                    if (itSpotView.hasNext()) {
                        view = itSpotView.next();
                        if (view.getParent() != null) {
                            // 기존에 붙어 있을 경우 분리
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new SpotListItemView(mActivity);
                        listSpotView.add(view);
                    }
                    SpotListItemView spotView = (SpotListItemView) view;
                    setSpotPreview(spotView, previewNode);
                    // Opens the spot detail screen as a normal spot with onOffType 1 and the id
                    // the list item view reports.
                    if (!mIsLimitContentHeight) {
                        spotView.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
                            @Override
                            public void onEvent(SpotListItemView v) {
                                Intent intent = new Intent(mActivity, SpotDetailActivity.class);
                                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                                intent.putExtra("onOffType", 1);
                                intent.putExtra("spotId", v.getSpotId());
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                } else if (previewType.equals("post")) {
                    if (itPostView.hasNext()) {
                        view = itPostView.next();
                        if (view.getParent() != null) {
                            // 기존에 붙어 있을 경우 분리
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PostListItemView(mActivity);
                        listPostView.add(view);
                    }
                    
                    PostListItemView postView = (PostListItemView) view;
                    setPostPreview(postView, previewNode);
                    // Opens PostDetailActivity with the post id the list item view reports.
                    if (!mIsLimitContentHeight) {
                        postView.setOnItemClickListener(new DefaultEventListener<PostListItemView>() {
                            @Override
                            public void onEvent(PostListItemView v) {
                                Intent intent = new Intent(mActivity, PostDetailActivity.class);
                                intent.putExtra("postId", v.getPostId());
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                } else if (previewType.equals("youtube")) {
                    if (itYoutubeView.hasNext()) {
                        view = itYoutubeView.next();
                        if (view.getParent() != null) {
                            // 기존에 붙어 있을 경우 분리
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PostYoutubeThumbnailView(mActivity);
                        listYoutubeView.add(view);
                    }
                    
                    PostYoutubeThumbnailView youtubeView = (PostYoutubeThumbnailView) view;
                    setYoutubePreview(youtubeView, mContentWidth, previewNode);
                    if (!mIsLimitContentHeight) {
                        // The video id stored in the tag is what YoutubePlayerActivity receives on
                        // click.
                        view.setTag(previewNode.get("id").asText());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String tag = (String) v.getTag();
                                Intent intent = new Intent(mActivity, YoutubePlayerActivity.class);
                                intent.putExtra("videoId", tag);
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                } else if (previewType.equals("website")) {
                    if (itWebsiteView.hasNext()) {
                        view = itWebsiteView.next();
                        if (view.getParent() != null) {
                            // 기존에 붙어 있을 경우 분리
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PreviewType1View(mActivity);
                        listWebsiteView.add(view);
                    }
                    
                    PreviewType1View websitreView = (PreviewType1View) view;
                    setWebsitePreview(websitreView, previewNode);

                    if (!mIsLimitContentHeight) {
                        // The website url is stored as the tag and passed to
                        // WishBeenUtils.doActionByUrl on click.
                        view.setTag(previewNode.get("url").asText());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String tag = (String) v.getTag();
                                WishBeenUtils.doActionByUrl(mActivity, tag);
                            }
                        });
                    }
                }

                // unknown preview types leave view null
                if (view != null && !previewType.equals("youtube")) {
                    // Every filled preview except youtube gets the same 10 dp side padding as html
                    // text; youtube thumbnails keep their own padding.
                    int padding = Utils.getPixelFormDp(mActivity, 10f);
                    view.setPadding(padding, 0, padding, 0);
                }
            }
            // Null here means an unknown entry or preview type, and setContents skips such
            // entries.
            return view;
        }
    }
}
