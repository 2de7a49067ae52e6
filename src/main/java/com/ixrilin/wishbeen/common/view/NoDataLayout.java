/*
 * Empty-state panel that inflates an image, a title, a message, a homepage link and a slot for
 * custom content, with the three texts hidden at first. The XML constructor can show a title and
 * the homepage link from attributes, and the show methods reveal them later. On the first measure
 * with a nonzero height, the content block is pushed down to sit centered plus 40 dp, and that
 * margin is then kept.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class NoDataLayout extends FrameLayout {

    public LayoutInflater inflater;
    public ViewGroup mLayoutContent;
    public ImageView mImgNoData;
    public TextView mTxtTitle;
    public TextView mTxtMessage;
    public TextView mTxtHomepage;

    public ViewGroup mCustomView;

    /**
     * This latches after the first nonzero-height measure, so the top margin is computed once and
     * later size changes do not move the content.
     */
    public boolean isSetMarginTop = false;

    public NoDataLayout(Context context) {
        super(context);

        init();
    }

    public NoDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.NoDataLayout);

        String title = arr.getString(2);
        arr.getString(1);
        // Attribute 2 supplies the title and attribute 0 decides whether the homepage link shows;
        // both are read before recycle.
        boolean isShowHomepage = arr.getBoolean(0, false);
        arr.recycle();


        // The title text is applied and shown only when StringUtils.isEmpty(title) is false.
        if (!StringUtils.isEmpty((CharSequence) title)) {
            mTxtTitle.setText(title);
            mTxtTitle.setVisibility(View.VISIBLE);
        }

        if (isShowHomepage) {
            mTxtHomepage.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super runs first so the content's measured height is current. For example, with a 600 px
        // height, 200 px of content and 40 dp equal to 120 px, the top margin becomes 120 +
        // (600-200)/2 = 320.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (height != 0 && isSetMarginTop == false) {

            int contentHeight = mLayoutContent.getMeasuredHeight();
            int marginTop = Utils.getPixelFormDp(getContext(), 40);

            int topMargin = marginTop + ((height - contentHeight)) / 2;

            LayoutParams lp = (LayoutParams) mLayoutContent.getLayoutParams();
            lp.topMargin = topMargin;

            isSetMarginTop = true;
        }
    }

    /**
     * This constructor reads no attributes, so the title and the homepage link stay hidden until
     * they are set in code.
     */
    public NoDataLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {

        inflater = LayoutInflater.from(getContext());
        // The layout is inflated with attachToRoot false and added explicitly, so contentView is
        // the inflated root and the lookups below search only within it.
        View contentView = inflater.inflate(R.layout.no_data_layout, this, false);

        addView(contentView);

        mLayoutContent = (ViewGroup) contentView.findViewById(R.id.layout_content);
        mImgNoData = (ImageView) contentView.findViewById(R.id.img_no_data);
        mTxtTitle = (TextView) contentView.findViewById(R.id.txt_title);
        mTxtMessage = (TextView) contentView.findViewById(R.id.txt_message);


        mTxtHomepage = (TextView) contentView.findViewById(R.id.txt_homepage);

        mCustomView = (ViewGroup) contentView.findViewById(R.id.layout_custom_view);

        mTxtTitle.setVisibility(View.GONE);
        mTxtMessage.setVisibility(View.GONE);
        mTxtHomepage.setVisibility(View.GONE);
    }

    public void setTitleMarginTop(int marginTopDp) {

        MarginLayoutParams marginLp = (MarginLayoutParams) mTxtTitle.getLayoutParams();
        // The value is converted from dp and stored as a pixel margin.
        marginLp.topMargin = Utils.getPixelFormDp(getContext(), marginTopDp);
    }

    /**
     * Each call adds another inflated child to the custom slot rather than replacing earlier ones,
     * and the listener is attached to the new child's root.
     */
    public void setCustomView(int layoutLes, OnClickListener listener) {

        View customView = inflater.inflate(layoutLes, mCustomView, false);

        mCustomView.addView(customView);
        customView.setOnClickListener(listener);
    }

    public void showTitle(int resId) {
        mTxtTitle.setText(resId);
        mTxtTitle.setVisibility(View.VISIBLE);
    }

    public void showMessage(int resId) {
    }

    public void showHomepage() {
        mTxtHomepage.setVisibility(View.VISIBLE);
    }
}
