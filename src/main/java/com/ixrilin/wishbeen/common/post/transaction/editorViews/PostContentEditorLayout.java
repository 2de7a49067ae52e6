/*
 * Builds a post editor out of child views: editable text blocks, images and link previews, in the
 * order they are added. It converts that list to and from a JSON array of {type, data} nodes.
 * setContents rebuilds the children from the array, and toJson walks them in order to emit html,
 * image or preview nodes. When a text block finishes loading a preview for a typed URL, the shared
 * listener removes the URL text and splits the block around it to insert the preview. Deleting an
 * image or preview calls reArrangeViews, which merges text blocks that end up side by side and
 * puts a text block at each end. mContentWidth stays 0 until the first global layout, and the
 * image and preview builders read it.
 */
package com.ixrilin.wishbeen.common.post.transaction.editorViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.post.common.PostHelper;
import com.ixrilin.wishbeen.common.post.common.PostInfo;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PostContentEditorLayout extends LinearLayout {
    /**
     * Measured width recorded on the first global layout. It is the target width for image
     * resizing, image heights and PostHelper previews.
     */
    public int mContentWidth;
    /**
     * Host activity cast from the context. It is left null in the layout editor preview so that
     * rendering there does not need a BaseActivity.
     */
    public BaseActivity mActivity;

    public PostContentEditorLayout(Context context) {
        super(context);
        init();
    }

    public PostContentEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            mActivity = ((BaseActivity) getContext());
        }
        // The listener removes itself on its first call, so the width is recorded once and later
        // size changes are not picked up.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(PostContentEditorLayout.this, this);
                mContentWidth = getMeasuredWidth();
            }
        });

        // Tapping empty space focuses the last child, which the other methods keep as a text
        // block, and opens the soft keyboard.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.focusOnView(getChildAt(getChildCount() - 1));
                Utils.showSoftKey(mActivity);
            }
        });
    }

    /**
     * Every text block gets the same mOnPreviewLoadListener, so a URL completed in any block can
     * insert a preview here.
     */
    private PostEditText newEditText(String txt) {
        PostEditText postEditText = new PostEditText(mActivity);
        postEditText.setText(txt);
        postEditText.setOnPreviewLoadedListener(mOnPreviewLoadListener);
        return postEditText;
    }

    /**
     * For a local file, the bitmap is decoded only to read its size. Utils.getRatioSize turns that
     * size and mContentWidth into the view height, and Fresco is asked to resize to the same box.
     * The path string is stored as the tag, and toJson writes it back as the image data.
     */
    private PostImageView newImageView(String imgPath) {
        Bitmap bitmap = ImageUtils.getBitmap(imgPath, true);
        int ratioHeight = Utils.getRatioSize(bitmap.getWidth(), bitmap.getHeight(), mContentWidth);

        final String uri = "file://" + imgPath;

        PostImageView imageView = newImageView();
        FrescoHelper.Builder builder = new FrescoHelper.Builder(imageView.getImageView(), uri);

        builder.setSizeOptions(new ResizeOptions(mContentWidth, ratioHeight));

        builder.build().displayImage();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ratioHeight));
        imageView.setTag(imgPath);
        return imageView;
    }

    /**
     * For an image already on the server, the height comes from the width and height fields of the
     * original-image node. The whole JSON node is kept as the tag so toJson can re-emit it
     * unchanged. The picture shown is the SIZE_POST_EDIT_IMAGE thumbnail.
     */
    private PostImageView newImageView(JsonNode imageData) {
        PostImageView imageView = newImageView();

        JsonNode oriImageData = WishBeenImagePath.getOriginalImageNode(imageData);

        int ratioHeight = Utils.getRatioSize(oriImageData.get("width").asInt(), oriImageData.get("height").asInt(), mContentWidth);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ratioHeight));
        imageView.setTag(imageData);

        String imagePath = WishBeenImagePath.makeThumbnailImagePath(imageData, WishBeenImagePath.SIZE_POST_EDIT_IMAGE);
        FrescoHelper.displayImage(imageView.getImageView(), imagePath, false);
        return imageView;
    }

    /**
     * Shared setup for both image kinds. Delete removes the view from its parent and calls
     * reArrangeViews so the text blocks on either side merge. A tap moves focus to the next
     * sibling.
     */
    private PostImageView newImageView() {
        PostImageView imageView = new PostImageView(mActivity);
        imageView.setOnDeleteBtnClickListener(new DefaultEventListener<PreviewView>() {
            @Override
            public void onEvent(PreviewView view) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
                reArrangeViews();
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAtTextView(v);
            }
        });

        return imageView;
    }

    /**
     * Expects the sibling right after v to be the text block to type in. If that block already has
     * focus, only the keyboard is shown again; otherwise focus moves to it.
     */
    private void focusAtTextView(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        View focus = parent.getChildAt(parent.indexOfChild(v) + 1);
        Activity activity = (Activity) getContext();
        if (activity.getCurrentFocus() == focus) {
            Utils.showSoftKey(mActivity);
        } else {
            Utils.focusOnView(focus);
        }
    }

    /**
     * Returns null when PostHelper cannot build a view for data. The data is stored as the tag so
     * toJson can emit it as a preview node.
     */
    private PreviewView makePreview(Context context, JsonNode data) {
        PreviewView postSummaryLayout = PostHelper.make(context, mContentWidth, data);
        if (postSummaryLayout == null) return null;
        postSummaryLayout.setTag(data);
        postSummaryLayout.setOnDeleteBtnClickListener(new DefaultEventListener<PreviewView>() {
            @Override
            public void onEvent(PreviewView postSummaryLayout) {
                removeView(postSummaryLayout);
                reArrangeViews();
            }
        });
        postSummaryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAtTextView(v);
            }
        });

        return postSummaryLayout;
    }

    public PostEditText.OnPreviewLoadListener mOnPreviewLoadListener = new PostEditText.OnPreviewLoadListener() {
        @Override
        public void onLoadFinished(PostEditText postEditText, String dummyUrl, int dummyUrlIndex, JsonNode data) {
            // With no preview view, the URL text stays as typed and nothing else changes.
            PreviewView previewView = makePreview(getContext(), data);
            if(previewView == null) return;
            try {
                final String text = postEditText.getText().toString();
                // Only the first copy from dummyUrlIndex onward is removed, so other copies of the
                // same URL stay. Example: "ab X cd", dummyUrl "X", index 3 gives "ab  cd".
                final String newText = text.substring(0, dummyUrlIndex) + text.substring(dummyUrlIndex).replaceFirst(Pattern.quote(dummyUrl), "");
                postEditText.setText(newText);
                // The split uses the same index the URL was cut from. Text before that index goes
                // into a new block above, and the preview sits between it and the rest.
                split(previewView, postEditText, dummyUrlIndex);
            } catch (Exception e) {}
        }
    };

    /**
     * Puts a new block holding the trimmed text before index at current's position, then view, and
     * leaves current holding the trimmed rest with the cursor at its end. Example: "hello world"
     * at index 5 gives blocks "hello", view, "world". current thus moves down two places and is no
     * longer first, so its hint is cleared.
     */
    private void split(View view, PostEditText current, int index) {
        String txt = current.getText().toString();

        String front = txt.substring(0, index).trim();
        String rear = txt.substring(index).trim();

        ViewGroup parent = (ViewGroup) current.getParent();
        int viewIdx = parent.indexOfChild(current);
        parent.addView(newEditText(front.trim()), viewIdx);
        parent.addView(view, viewIdx + 1);
        current.setText(rear);
        current.setHint("");
        current.setSelection(current.getText().length());
    }

    /**
     * Scans from the last child to the first, so removing a child does not shift the indexes still
     * to be visited. Each pair of adjacent text blocks becomes one new block. The two texts are
     * joined by a line feed only when both are non-empty: "a"+"b" gives "a\nb", and ""+"b" gives
     * "b".
     */
    private void reArrangeViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View current = getChildAt(i);
            View previous = getChildAt(i - 1);

            if (current instanceof PostEditText && previous instanceof PostEditText) {
                String cTxt = ((TextView) current).getText().toString();
                String pTxt = ((TextView) previous).getText().toString();

                // The merged block takes previous's index, and the next pass compares it with the
                // child before it, so a run of three blocks collapses into one.
                removeView(current);

                String linefeed = "";
                if (!pTxt.equals("") && !cTxt.equals("") ) {
                    linefeed = "\n";
                }

                EditText concatEditText = newEditText("");
                concatEditText.setText(pTxt + linefeed + cTxt);
                replaceView(previous, concatEditText);
                Utils.focusOnView(concatEditText);
            }
        }

        // Empty text blocks are added so that the first and last children are always editable.
        if (!(getChildAt(0) instanceof PostEditText)) {
            addView(newEditText(""), 0);
        }
        if (!(getChildAt(getChildCount() - 1) instanceof PostEditText)) {
            addView(newEditText(""));
        }

        // The placeholder hint appears only when the editor is a single text block; otherwise the
        // first block's hint is cleared.
        if (getChildCount() == 1) {
            ((PostEditText) getChildAt(0)).setHint(R.string.message_101);
        } else if (getChildCount() > 1 && getChildAt(0) instanceof PostEditText) {
            ((PostEditText) getChildAt(0)).setHint("");
        }
    }

    /**
     * Swaps in newView at old's index, so the order of the children is kept.
     */
    private void replaceView(View old, View newView) {
        ViewGroup parent = (ViewGroup) old.getParent();
        int oldIndex = parent.indexOfChild(old);
        parent.removeView(old);
        parent.addView(newView, oldIndex);
    }

    /**
     * If a text block has focus, it is split at the cursor so the image lands there. Otherwise the
     * image is appended at the end, with a text block after it that receives focus. The first
     * block's hint is cleared because the editor will no longer be a single block.
     */
    private void addImageView(PostImageView imageView) {
        ((PostEditText)getChildAt(0)).setHint("");

        View view = mActivity.getCurrentFocus();
        if (view instanceof PostEditText) {
            PostEditText editText = (PostEditText) view;
            split(imageView, editText, editText.getSelectionStart());
        } else {
            int childCount = getChildCount();
            addView(imageView, childCount);
            // A new text block is added after the image unless a text block already sits in that
            // slot.
            View childView = getChildAt(childCount + 1);
            if (!(childView instanceof PostEditText)) {
                PostEditText newEditText = newEditText("");
                addView(newEditText, childCount + 1);
                Utils.focusOnView(newEditText);
            } else {
                Utils.focusOnView(childView);
            }
        }
    }

    /**
     * Paths are inserted one by one through addImageView, so each image's position depends on the
     * focus and cursor left by the one before it.
     */
    public void addLocalImages(ArrayList<String> imgPaths) {
        for (int i = 0; i < imgPaths.size(); i++) {
            final String imgPath = imgPaths.get(i);
            PostImageView imageView = newImageView(imgPath);
            addImageView(imageView);
        }
    }
    /**
     * Resets the editor to a single empty block showing the placeholder hint.
     */
    public void clear() {
        removeAllViewsInLayout();

        EditText editText = newEditText("");
        editText.setHint(R.string.message_101);
        addView(editText);
    }
    /**
     * Each node needs "type" and "data". "html" becomes a text block with paragraph tags turned
     * into line feeds. For "image", text data is a local path and object data is a server image
     * node. Any other type becomes a preview, and a RuntimeException is thrown if none can be
     * built.
     */
    public void setContents(ArrayNode contents) {
        removeAllViewsInLayout();
        if (contents == null || contents.size() == 0) {
            EditText editText = newEditText("");
            editText.setHint(R.string.message_101);
            addView(editText);
            return;
        }
        for (int i = 0; i < contents.size(); i++) {
            ObjectNode contentNode = (ObjectNode) contents.get(i);

            String type = contentNode.get("type").asText();
            JsonNode dataNode = contentNode.get("data");
            if (type.equals("html")) {
                addView(newEditText(PostInfo.replacePtagToLineFeed(dataNode.asText())));
            } else if (type.equals("image")) {
                // An image at the start or end of the array gets an empty text block beside it,
                // giving the user a place to type. reArrangeViews then merges blocks that end up
                // adjacent.
                if (i == 0) addView(newEditText(""));

                if(dataNode instanceof TextNode) {
                    addView(newImageView(dataNode.asText()));
                } else {
                    addView(newImageView(dataNode));
                }

                if (i == contents.size() - 1) addView(newEditText(""));
            } else {
                PreviewView previewLayout = makePreview(getContext(), dataNode);
                if(previewLayout == null) throw new RuntimeException("Post Content Type Error!");
                addView(previewLayout);
            }
        }

        reArrangeViews();
    }

    /**
     * Empty text blocks at the first or last position are the padding blocks and are skipped;
     * empty blocks in between are kept. Example: children [empty, image, "hi"] give [image, html
     * of "hi" after replaceLineFeedToPtag]. Images emit their tag, either a JSON node or a path
     * string, and previews emit their stored data.
     */
    public ArrayNode toJson() {
        ArrayNode contents = new ObjectMapper().createArrayNode();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            if (childView instanceof PostEditText && (i == 0 || i == getChildCount() - 1) && ((PostEditText) childView).getText().toString().equals("")) {
                continue;
            }

            if (childView instanceof PostEditText) {
                EditText editText = (EditText) childView;

                String contentStr = PostInfo.replaceLineFeedToPtag(editText.getText().toString());

                ObjectNode dataNode = new ObjectMapper().createObjectNode();
                dataNode.put("type", "html");
                dataNode.put("data", contentStr);

                contents.add(dataNode);
            } else if (childView instanceof PostImageView) {
                PostImageView imageView = (PostImageView) childView;

                ObjectNode dataNode = new ObjectMapper().createObjectNode();
                dataNode.put("type", "image");
                Object tag = imageView.getTag();
                if(tag instanceof JsonNode) {
                    dataNode.put("data", JsonNode.class.cast(tag));
                } else {
                    dataNode.put("data", String.class.cast(imageView.getTag()));
                }
                contents.add(dataNode);
             } else if (childView instanceof PreviewView) {
                JsonNode data = (JsonNode) childView.getTag();

                ObjectNode dataNode = new ObjectMapper().createObjectNode();
                dataNode.put("type", "preview");
                dataNode.put("data", data);

                contents.add(dataNode);
            }
        }
        return contents;
    }

    /**
     * Counts only PostImageView children; link previews are not included.
     */
    public int getImageCnt() {
        int imgCnt = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof PostImageView) {
                imgCnt++;
            }
        }

        return imgCnt;
    }
}
