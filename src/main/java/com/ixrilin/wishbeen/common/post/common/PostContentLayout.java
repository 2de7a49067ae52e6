/*
 * Shows a post's content entries, given as a JSON array, stacked inside an inflated container,
 * with an optional height cap and a "more" view. After construction, init(int) must run before
 * setContents or setLimitContentHeight, because it creates the PostHelper.PostContentViewRecycler
 * they use and records the screen width. setContents resets the recycler and clears the container.
 * For each entry it wraps the view the recycler returns in a freshly inflated item layout and adds
 * its measured height to a running sum. In limit mode, once that sum passes maxHeight, the layout
 * height is fixed at maxHeight, the more view is shown and the remaining entries are dropped.
 */
package com.ixrilin.wishbeen.common.post.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PostContentLayout extends LinearLayout {

    /**
     * Created only in init(int); until then setContents and setLimitContentHeight would
     * dereference null.
     */
    PostHelper.PostContentViewRecycler mViewRecycler;
    ViewGroup mLayoutContents;
    View mLayoutMore;

    /**
     * Screen width in pixels once init(int) runs, and -1 until then, including in the layout
     * editor; setContents measures every content view at this width.
     */
    private int mContentWidth = -1;

    /**
     * Height cap, used only when the recycler is in limit mode; init() takes it from
     * Utils.getPixelFormDp for 300.
     */
    int maxHeight;

    String htmlString="<html>\n" +
            "<meta charset=\"UTF-8\">\n" +
            "대한민국 최고의 여행매거진 TRIP-MAG와,<br/>\n" +
            "여행정보 공유서비스 TravelNote이 함께하는 테마여행<br/>\n" +
            "<br/>\n" +
            "#TRIP-MAG 기사를 보고 싶다면 다음 링크를 따라가세요.<br/>\n" +
            "<a target=\"_blank\" href=\"http://bit.ly/1HxTHuT\">http://bit.ly/1HxTHuT</a><br/>\n" +
            "<br/>\n" +
            "* 기사에 실린 명소들을 한데 모아놓았습니다.<br/>\n" +
            "실제 여행일정으로 활용하고 싶다면 다음 링크를 따라가세요.<br/>\n" +
            "<a target=\"_blank\"\n" +
            "href=\"https://travelnote.example/plan/71f3fb9e59375b8b\">https://travelnote.example/plan/71f3fb9e59375b8b</a><br/>\n"
            +"=====================================================================<br/>\n"+
            "수많은 예술가가 극찬한 도나우 강 아래 유람선이 물결을 가르고,<br/>\n" +
            "거대한 다리 위로 느릿느릿 트램이 오가며,<br/>\n" +
            "중세풍의 성당과 고성이 거리를 아름답게 수놓는다.<br/>\n" +
            "예쁘장한 겉모습만 보고 슬픔이 없을 줄 알았다.<br/>\n" +
            "가만가만 들여다보니,<br/>\n" +
            "도시 곳곳에 수세기 동안 이어진 수난의 역사가 나이테처럼 선명히 새겨져 있다.<br/>\n" +
            "그마저 동유럽의 낭만으로 승화시킨 헝가리는 여행자의 혼을 쏙 빼놓을 만큼 매혹적이다.<br/>\n" +
            "</html>";

    public PostContentLayout(Context context) {
        super(context);
        init();
    }

    public PostContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxHeight = Utils.getPixelFormDp(getContext(), 300);

        // Inflating with this as the root attaches layout_post_content's children here, so
        // layout_contents and layout_more can be found on the next lines.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_content, this);

        mLayoutContents = (ViewGroup) findViewById(R.id.layout_contents);
        mLayoutContents.removeAllViews();

        mLayoutMore = findViewById(R.id.layout_more);

        if (this.isInEditMode()) {
            ArrayNode contents = new ObjectMapper().createArrayNode();
            ObjectNode html = new ObjectMapper().createObjectNode();
            html.put("type", "html");
            html.put("data", htmlString);
            contents.add(html);
        }
    }

    /**
     * Casts the context to Activity, so this view must be hosted directly by one; in the layout
     * editor nothing is set up.
     */
    public void init(int onOffType) {
        if (!this.isInEditMode()) {
            Activity activity = (Activity) getContext();

            mContentWidth = Utils.getScreenSize(activity).x;

            mViewRecycler = new PostHelper.PostContentViewRecycler(activity, onOffType);
        }
    }

    public void setContents(ScreenPage callerActivity, ArrayNode contents) {
        // Without a frame, clicks on html text have nothing to forward to.
        setContents(callerActivity, null, contents);
    }

    /**
     * Turns on limit mode in the recycler, which leaves click handlers off in the views it fills
     * and lets setContents cap the height; it applies to later setContents calls.
     */
    public void setLimitContentHeight() {
    	mViewRecycler.setLimitContentHeight();
    }

    public void setContents(ScreenPage callerActivity, View viewFrame, ArrayNode contents) {

        // reset() rewinds the recycler's pools so views from the previous call are handed out
        // again, and removeAllViews drops the old item wrappers those views still sit in.
        mViewRecycler.reset();
        mLayoutContents.removeAllViews();
        int totalHeightSum = 0;
        for (int i = 0;i<contents.size();i++ ) {
            // The container was just emptied and each pass adds exactly one wrapper, so index i is
            // always empty here and each entry gets a newly inflated wrapper; attachToRoot false
            // only borrows this view's layout params.
            ViewGroup layoutContentItem = (ViewGroup) mLayoutContents.getChildAt(i);
            if (layoutContentItem == null) {
                layoutContentItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_post_item_content, this, false);
                mLayoutContents.addView(layoutContentItem);
            }

            JsonNode singleContent = contents.get(i);

            // A null view means the recycler did not recognise the entry's type; the wrapper added
            // above stays in the container, empty.
            View contentView = mViewRecycler.getView(callerActivity, viewFrame, singleContent);
            if (contentView == null) {
                continue;
            }
            // Example: with maxHeight 600 and entries measuring 250, 200 and 180, the sums are
            // 250, 450 and 630; the third pass exceeds the cap, so the height becomes 600, more is
            // shown and later entries are never added.
            totalHeightSum = totalHeightSum+Utils.getMeasuredHeight(contentView,mContentWidth);
            layoutContentItem.addView(contentView);

            ViewGroup.LayoutParams root_lp = getLayoutParams();
            // Each pass first resets to wrap-content and hides more, so the cap holds only once it
            // is reached; in the editor the layout params are left alone.
            if(!isInEditMode()) {
                root_lp.height = LayoutParams.WRAP_CONTENT;
                mLayoutMore.setVisibility(GONE);

                if(mViewRecycler.isLimitContentHeight() && totalHeightSum > maxHeight ) {
                        root_lp.height = maxHeight;
                        mLayoutMore.setVisibility(VISIBLE);
                        break;
                }
                setLayoutParams(root_lp);
            }
        }

    }



}
