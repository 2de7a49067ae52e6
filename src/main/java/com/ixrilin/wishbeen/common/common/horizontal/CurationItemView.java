/*
 * Inflates a recommendation card that holds two alternative layouts and fills one of them from a
 * JSON node. A "type" of "default" uses layout A, and any other type uses layout B. setData picks
 * the layout, sets the title and an author/subtype line, and loads a thumbnail sized for that
 * layout. getTitle reads back whichever title view setData last bound, so it depends on setData
 * having run first.
 */
package com.ixrilin.wishbeen.common.common.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class CurationItemView extends BaseView {

    public TextView mTitleView;

    public CurationItemView(Context context) {
        super(context);
        init();
    }

    public CurationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_curation_item, this);
    }

    public String getTitle(){
        // Returns null when the title view is hidden, which happens in layout B when the JSON
        // title is empty.
        return mTitleView.getVisibility() == VISIBLE ? mTitleView.getText().toString() : null;
    }

    public void setData(JsonNode jsonNode){

        String type = jsonNode.get("type").asText();
        // path returns a missing node instead of null, and that node's text is empty, so an absent
        // title becomes "" here.
        String title = jsonNode.path("title").asText();
        SimpleDraweeView imgBg;
        String imagePath;

        if(type.equals("default")){

            findViewById(R.id.type_a_layout).setVisibility(VISIBLE);
            findViewById(R.id.type_b_layout).setVisibility(GONE);
            mTitleView = findViewById(R.id.tv_title_a);
            TextView txtAuthorAndType = findViewById(R.id.tv_author_and_type_a);
            imgBg = findViewById(R.id.iv_card_bg_a);
            mTitleView.setText(title);

            String author = jsonNode.path("author").asText();
            String subType = jsonNode.path("subType").asText();
            // Joins only the non-empty parts: author "A" and subtype "B" give "A | B", an empty
            // author gives just "B", and an empty subtype gives just "A".
            if(author.isEmpty()) {
                txtAuthorAndType.setText(subType);
            }else if (subType.isEmpty()){
                txtAuthorAndType.setText(jsonNode.get("author").asText());
            } else {
                txtAuthorAndType.setText(
                        jsonNode.get("author").asText() + " | " + jsonNode.get("subType").asText()
                );
            }
            imagePath = WishBeenImagePath.makeThumbnailImagePath(jsonNode.get("image"), WishBeenImagePath.SIZE_LIST_RECOMMEND_A);
        } else {
            findViewById(R.id.type_a_layout).setVisibility(GONE);
            findViewById(R.id.type_b_layout).setVisibility(VISIBLE);
            mTitleView = findViewById(R.id.tv_title_b);
            TextView txtAuthorAndType = findViewById(R.id.tv_author_and_type_b);
            imgBg = findViewById(R.id.iv_card_bg_b);

            // Layout B shows the title, the author line and the dimmed backdrop only for a
            // non-empty title; otherwise only the image remains. Here author and subtype are
            // joined even if one of them is empty.
            if(title != null && !title.equals("")) {
                mTitleView.setVisibility(VISIBLE);
                txtAuthorAndType.setVisibility(VISIBLE);
                mTitleView.setText(title);
                txtAuthorAndType.setText(
                        jsonNode.path("author").asText() + " | " + jsonNode.path("subType").asText()
                );
                findViewById(R.id.dimmed_bg).setVisibility(VISIBLE);
            } else {
                mTitleView.setVisibility(GONE);
                txtAuthorAndType.setVisibility(GONE);
                findViewById(R.id.dimmed_bg).setVisibility(GONE);
            }
            imagePath = WishBeenImagePath.makeThumbnailImagePath(jsonNode.get("image"), WishBeenImagePath.SIZE_LIST_RECOMMEND_B);
        }

        FrescoHelper.displayImage(imgBg, imagePath, false);

    }

}
