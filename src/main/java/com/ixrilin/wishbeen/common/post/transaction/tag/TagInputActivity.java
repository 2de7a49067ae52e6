/*
 * Lets the user edit a post's tags and returns them to the caller as a JSON string. The intent
 * extras give the post type, which picks the grid of popular tags, and any existing tags, which
 * are loaded into the TagsLayout. Text typed in the layout drives a PopularTagsPopupWindow of
 * suggestions, and choosing a suggestion puts it back into the input field. The confirm button
 * commits any pending text and finishes with RESULT_OK and the tags under "jsonTags".
 */
package com.ixrilin.wishbeen.common.post.transaction.tag;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.GridDefaultItemView;

public class TagInputActivity extends BaseActivity {

    PopularTagsPopupWindow mPopupWindow;
    TagsLayout mTagsLayout;

    private void sendData() {

        // Text still in the input field counts as a tag, so it is cleared and added first. For
        // example, typing "food" with no tags yet and pressing confirm returns ["food"], while
        // empty or duplicate text adds nothing.
        String strEditInputTag = mTagsLayout.getEditInputTag().getText().toString();
        mTagsLayout.getEditInputTag().setText("");
        mTagsLayout.addTag(strEditInputTag);

        ArrayNode nodeTags = mTagsLayout.toJson();

        // With no tags at all the activity stays open and shows message_102.
        if(nodeTags.size() < 1) {
            dialogs.showSimpleDialog(R.string.message_102);
            return;
        }


        Intent intent = new Intent();
        intent.putExtra("jsonTags", nodeTags.toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_tag);
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
    }


    private void setPopularTags(int typePost) {
        GridLayout layoutPopularTags = (GridLayout) findViewById(R.id.layout_popular_tags);
        // Existing grid items are cleared first, then one item is added for each popular tag of
        // this post type.
        layoutPopularTags.removeAllViewsInLayout();

        ArrayNode nodeTags = Initializer.getInstance().postTags.getPostTagsInType(typePost);
        for(int i=0; i<nodeTags.size(); i++) {
            String tag = nodeTags.get(i).asText();
            GridDefaultItemView item = new GridDefaultItemView(this);
            item.setText(tag);
            layoutPopularTags.addView(item);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap reads the item's txt_text view, so it adds exactly the label shown,
                    // and addTag rejects a duplicate with a dialog.
                    String itemText = ((TextView)v.findViewById(R.id.txt_text)).getText().toString();
                    mTagsLayout.addTag(itemText);
                }
            });
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_input);

        setActionBar();

        Intent intent = getIntent();
        final int typePost = intent.getIntExtra("postType", 0);
        // A missing "postType" falls back to 0, and "jsonTags" holds the incoming tags as a JSON
        // array string.
        final ArrayNode nodeTags = (ArrayNode)JsonUtils.stringToJsonNode(intent.getStringExtra("jsonTags"));
        final View layoutOuterTags = findViewById(R.id.layout_outer_tags);
        mTagsLayout = (TagsLayout) findViewById(R.id.layout_tags);

        // The popup needs the measured width of layoutOuterTags, so it is built on the first
        // global layout. The listener removes itself so this block runs once.
        mTagsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Utils.removeOnGlobalLayoutListener(mTagsLayout, this);
                int width = layoutOuterTags.getWidth();


                mPopupWindow = new PopularTagsPopupWindow(TagInputActivity.this, layoutOuterTags);
                mPopupWindow.setWidth(width);
                mPopupWindow.setOnItemClickListener(new DefaultEventListener<String>() {
                    @Override
                    public void onEvent(String event) {
                        mTagsLayout.setText(event);
                    }
                });

                mTagsLayout.setOnTextChangedListener(new DefaultEventListener<String>() {
                    @Override
                    public void onEvent(String event) {
                        mPopupWindow.update(event.toString());
                    }
                });

                // Tags from the intent are loaded only after both listeners are attached.
                if(nodeTags != null) {
                    mTagsLayout.setJson(nodeTags);
                }
            }
        });


        // Taps on the empty area around the tags move focus to the input field.
        layoutOuterTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTagsLayout.requestEditFocus();
            }
        });

        setPopularTags(typePost);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open suggestion popup, and only a second press reaches the default
        // handling.
        if(KeyEvent.KEYCODE_BACK == keyCode && mPopupWindow.isShowing()) {
            mPopupWindow.hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
