/*
 * One wish board row for a single country: the country name, the spot count, up to four thumbnail
 * slots and a tappable country area. setData reads "images", "spotCount" and "cc" from the JSON.
 * Slot 1 is always shown, and slots 2 to 4 show images 1 to 3 when they exist. An empty slot is a
 * placeholder for MINE that sends the country name to the add-spot listener. For OTHER an empty
 * slot is made invisible. Because rows are recycled, each slot's visibility, image and click
 * handler are set again on every bind.
 */
package com.ixrilin.wishbeen.common.mypage.wishBoard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class WishBoardItemView extends FrameLayout {

    public TextView txtCountryName;

    public ViewGroup layoutImgSpot1, layoutImgSpot2, layoutImgSpot3, layoutImgSpot4;
    public SimpleDraweeView imgSpot1, imgSpot2, imgSpot3, imgSpot4;
    public View txtEmpty2, txtEmpty3, txtEmpty4;
    public TextView txtSpotCnt;
    public View layoutCountry;

    public DefaultEventListener<String> mOnAddSpotClickListener;
    public DefaultEventListener<String> mOnItemClickListener;

    public WishBoardItemView(Context context) {
        super(context);

        init();
    }

    private void init(){
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.wishboard_country_view, this, true);

        txtCountryName = (TextView) findViewById(R.id.txt_country_name);
        layoutImgSpot1 = (ViewGroup) findViewById(R.id.layout_img_spot1);
        layoutImgSpot2 = (ViewGroup) findViewById(R.id.layout_img_spot2);
        layoutImgSpot3 = (ViewGroup) findViewById(R.id.layout_img_spot3);
        layoutImgSpot4 = (ViewGroup) findViewById(R.id.layout_img_spot4);
        imgSpot1 = (SimpleDraweeView) findViewById(R.id.img_spot1);
        imgSpot2 = (SimpleDraweeView) findViewById(R.id.img_spot2);
        imgSpot3 = (SimpleDraweeView) findViewById(R.id.img_spot3);
        imgSpot4 = (SimpleDraweeView) findViewById(R.id.img_spot4);
        txtEmpty2 = findViewById(R.id.txt_empty2);
        txtEmpty3 = findViewById(R.id.txt_empty3);
        txtEmpty4 = findViewById(R.id.txt_empty4);
        txtSpotCnt = (TextView) findViewById(R.id.txt_spot_cnt);
        layoutCountry = findViewById(R.id.layout_country);
    }

    /**
     * Must be called after the listeners are set, because the click handlers made here call them
     * when tapped.
     */
    public void setData(JsonNode data, WishBoardView.Type type) {
        JsonNode images = data.get("images");
        // Taken from the data rather than from images.size(), so the number shown can exceed the
        // four slots.
        int spotCount = data.get("spotCount").asInt();
        String cc = data.get("cc").asText(); // Country Code

        String countryName = Initializer.getInstance().countries.getCountryName(cc);

        txtCountryName.setText(countryName);

        // Appending "" makes a String, so setText(CharSequence) is used and not setText(int),
        // which would treat the count as a resource id.
        txtSpotCnt.setText(spotCount + "");

        // Slot 1 is never hidden. With no images it is only cleared.
        layoutImgSpot1.setVisibility(VISIBLE);
        if(images.size() > 0) {
            String imgsrc1 = WishBeenImagePath.makeThumbnailImagePath(images.get(0).get("imgSrc"), WishBeenImagePath.SIZE_MYPAGE_WISHBOARD_01);
            imgSpot1.setClickable(false);
            FrescoHelper.displayImage(imgSpot1, imgsrc1, false);
        } else {
            // The cast selects the setImageURI(Uri) overload; null removes an image left over from
            // a recycled row.
            imgSpot1.setImageURI((android.net.Uri) null);
        }

        layoutImgSpot2.setVisibility(VISIBLE);
        // Example: with 2 images, slot 2 shows images[1] and slots 3 and 4 take their else
        // branches.
        if(images.size() > 1) {
            String imgsrc2 = WishBeenImagePath.makeThumbnailImagePath(images.get(1).get("imgSrc"), WishBeenImagePath.SIZE_MYPAGE_WISHBOARD_02);
            imgSpot2.setClickable(false);
            FrescoHelper.displayImage(imgSpot2, imgsrc2, false);
            imgSpot2.setVisibility(View.VISIBLE);
            txtEmpty2.setVisibility(View.GONE);
            // Removes a placeholder click handler that a recycled row may still carry.
            layoutImgSpot2.setOnClickListener(null);
        } else {
            if(type == WishBoardView.Type.MINE) {
                imgSpot2.setVisibility(View.GONE);
                txtEmpty2.setVisibility(View.VISIBLE);

                // The tag is the display name from the countries lookup, not the code, so the
                // add-spot listener receives the name.
                layoutImgSpot2.setTag(countryName);
                layoutImgSpot2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnAddSpotClickListener.onEvent((String)v.getTag());
                    }
                });
            } else {
                // INVISIBLE keeps the slot's space in the layout, where GONE would give it up.
                layoutImgSpot2.setVisibility(View.INVISIBLE);
            }
        }


        layoutImgSpot3.setVisibility(VISIBLE);
        if(images.size() > 2) {
            String imgsrc3 = WishBeenImagePath.makeThumbnailImagePath(images.get(2).get("imgSrc"), WishBeenImagePath.SIZE_MYPAGE_WISHBOARD_03);
            imgSpot3.setClickable(false);
            FrescoHelper.displayImage(imgSpot3, imgsrc3, false);
            imgSpot3.setVisibility(View.VISIBLE);
            txtEmpty3.setVisibility(View.GONE);
            layoutImgSpot3.setOnClickListener(null);
        } else {
            if(type == WishBoardView.Type.MINE) {
                imgSpot3.setVisibility(View.GONE);
                txtEmpty3.setVisibility(View.VISIBLE);

                layoutImgSpot3.setTag(countryName);
                layoutImgSpot3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnAddSpotClickListener.onEvent((String)v.getTag());
                    }
                });
            } else {
                layoutImgSpot3.setVisibility(View.INVISIBLE);
            }
        }


        layoutImgSpot4.setVisibility(VISIBLE);
        if(images.size() > 3) {
            // Slots 3 and 4 use the same thumbnail size constant.
            String imgsrc4 = WishBeenImagePath.makeThumbnailImagePath(images.get(3).get("imgSrc"), WishBeenImagePath.SIZE_MYPAGE_WISHBOARD_03);
            imgSpot4.setClickable(false);
            FrescoHelper.displayImage(imgSpot4, imgsrc4, false);
            imgSpot4.setVisibility(View.VISIBLE);
            txtEmpty4.setVisibility(View.GONE);
            layoutImgSpot4.setOnClickListener(null);
        } else {
            if(type == WishBoardView.Type.MINE) {
                imgSpot4.setVisibility(View.GONE);
                txtEmpty4.setVisibility(View.VISIBLE);

                layoutImgSpot4.setTag(countryName);
                layoutImgSpot4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnAddSpotClickListener.onEvent((String)v.getTag());
                    }
                });
            } else {
                layoutImgSpot4.setVisibility(View.INVISIBLE);
            }
        }

        // Unlike the empty slots, the country area is tagged with the code "cc", so the item
        // listener receives the code.
        layoutCountry.setTag(cc);
        layoutCountry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onEvent((String)v.getTag());
            }
        });
    }

    public void setOnAddSpotClickListener(DefaultEventListener<String> onAddSpotClickListener) {
        mOnAddSpotClickListener = onAddSpotClickListener;
    }

    public void setOnItemClickListener(DefaultEventListener<String> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Constructor for inflation from XML; it runs the same init as the code path.
     */
    public WishBoardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }
}
