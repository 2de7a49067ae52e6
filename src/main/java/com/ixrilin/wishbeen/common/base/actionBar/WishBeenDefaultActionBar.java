/*
 * The standard action bar, inflated from one layout, with a title, a left button, four right
 * buttons, a custom content area and an optional second line. Title and button setup switch to the
 * default content area and hide the custom one, while setContentView and showContentView do the
 * opposite. The second line occupies index 1 of the frame, and at most one is kept.
 */
package com.ixrilin.wishbeen.common.base.actionBar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.visible.animation.DrawAnimation;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * 
 * 기본 액션바 클래스.
 * 타이틀, 왼쪽 버튼, 오른쪽 1~4 버튼으로 구성됨.
 *
 */
public class WishBeenDefaultActionBar extends WishBeenActionBar
{
    /**
     * Finished by the back button that showLeftBackBtn installs.
     */
    public BaseActivity mActivity;

    public TextView mTxtTitle;

    public ImageView mImgActionBarLeft;

    public ImageView mImgActionBarRight;

    public ImageView mImgActionBarRight2;

    public ImageView mImgActionBarRight3;

    public ImageView mImgActionBarRight4;

    public View mContentView;

    public View mBackground;

    public ViewGroup mLayoutContent;

    public ViewGroup mLayoutDefaultContent;

    public ViewGroup mLayoutActionBarFrame;

    public WishBeenDefaultActionBar(BaseActivity activity, DrawAnimation.Position position)
    {
        super(activity, position);
        mActivity = activity;
        // setView inflates the layout and adds it to this bar. The root must be a ViewGroup for
        // the cast.
        ViewGroup mainActionBar = (ViewGroup)setView(R.layout.action_bar_default);
        mLayoutActionBarFrame = (ViewGroup)findViewById(R.id.layout_actionBar_frame);
        mBackground = mainActionBar.findViewById(R.id.actionbar_background);
        mTxtTitle = (TextView)mainActionBar.findViewById(R.id.txt_actionBar_title);
        mImgActionBarLeft = (ImageView)mainActionBar.findViewById(R.id.img_actionBar_left);
        mImgActionBarRight = (ImageView)mainActionBar.findViewById(R.id.img_actionBar_right);
        mImgActionBarRight2 = (ImageView)mainActionBar.findViewById(R.id.img_actionBar_right2);
        mImgActionBarRight3 = (ImageView)mainActionBar.findViewById(R.id.img_actionBar_right3);
        mImgActionBarRight4 = (ImageView)mainActionBar.findViewById(R.id.img_actionBar_right4);
        mLayoutContent = (ViewGroup)mainActionBar.findViewById(R.id.layout_actionBar_content);
        mLayoutDefaultContent = (ViewGroup)mainActionBar.findViewById(R.id.layout_default_content);

        // INVISIBLE keeps the title's and left button's space reserved, while GONE right buttons
        // take no space until shown.
        mTxtTitle.setVisibility(View.INVISIBLE);
        mImgActionBarLeft.setVisibility(View.INVISIBLE);
        mImgActionBarRight.setVisibility(View.GONE);
        mImgActionBarRight2.setVisibility(View.GONE);
        mImgActionBarRight3.setVisibility(View.GONE);
        mImgActionBarRight4.setVisibility(View.GONE);
    }

    /**
     * 
     * add second action bar
     * 
     * @param layoutResId
     */

    public View addLayout(int layoutResId)
    {
        // The frame is used only for layout params. addLayout then replaces them with full width
        // and the second-line height.
        View v = LayoutInflater.from(getContext()).inflate(layoutResId, mLayoutActionBarFrame, false);
        addLayout(v);
        return v;
    }

    public View getAddedLayout()
    {
        // Returns null when no second line was added, since getChildAt returns null for an index
        // out of range.
        return mLayoutActionBarFrame.getChildAt(1);
    }

    public void addLayout(View view)
    {
        // With two children present, the existing second line at index 1 is removed first, so
        // adding again replaces it.
        if (mLayoutActionBarFrame.getChildCount() == 2)
        {
            mLayoutActionBarFrame.removeViewAt(1);
        }

        int height = getResources().getDimensionPixelSize(R.dimen.action_bar_second_line_height);

        mLayoutActionBarFrame.addView(view, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * 
     * reset change default action bar state
     * 
     */
    public void reset()
    {
        // Hides the right buttons and removes the second line. The title, left button and content
        // mode are left as they are.
        hideRightBtn();
        hideRightBtn2();
        hideRightBtn3();
        hideRightBtn4();
        if (mLayoutActionBarFrame.getChildCount() == 2)
        {
            mLayoutActionBarFrame.removeViewAt(1);
        }
    }

    /**
     * 
     * 액션바 타이틀을 보이게한다.
     * 
     * @param titleResId
     * @return title controll
     */
    public TextView showTitle(int titleResId)
    {
        mTxtTitle.setText(titleResId);
        mTxtTitle.setVisibility(View.VISIBLE);

        // Showing a title switches back to the default content area and hides any custom content.
        mLayoutDefaultContent.setVisibility(View.VISIBLE);
        mLayoutContent.setVisibility(View.GONE);
        return mTxtTitle;
    }

    /**
     * 
     * 액션바 타이틀을 보이게한다.
     * 
     * @param title
     * @return title controll
     */
    public TextView showTitle(CharSequence title)
    {
        mTxtTitle.setText(title);
        mTxtTitle.setVisibility(View.VISIBLE);

        mLayoutDefaultContent.setVisibility(View.VISIBLE);
        mLayoutContent.setVisibility(View.GONE);
        return mTxtTitle;
    }

    /**
     * 
     * 액션바 타이틀을 감춘다.
     * 
     */
    public void hideTitle()
    {
        // GONE, unlike the constructor's INVISIBLE, so the title's space is freed.
        mTxtTitle.setVisibility(View.GONE);
    }

    /**
     * 
     * 왼쪽 버튼 추가
     * 
     * @param resId
     * @return btn control
     */
    public View showLeftBtn(int resId)
    {
        // Sets only the image. The click listener comes from setLeftBtnOnClickListener.
        mImgActionBarLeft.setImageResource(resId);
        mImgActionBarLeft.setVisibility(View.VISIBLE);
        return mImgActionBarLeft;
    }

    /**
     * 
     * 왼쪽 버튼 추가
     * 
     * @param onClickListener
     */
    public void setLeftBtnOnClickListener(OnClickListener onClickListener)
    {
        setBtn(mImgActionBarLeft, onClickListener, null);
    }

    /**
     * 
     * 왼쪽 back버튼 추가. 클릭시 activity finish액션 포함.
     * 
     * @return btn control
     */
    public View showLeftBackBtn()
    {
        // Shows the left button without setting an image, so it keeps whatever image the layout or
        // an earlier call gave it.
        mImgActionBarLeft.setVisibility(View.VISIBLE);
        setBtn(mImgActionBarLeft, new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The activity finishes only when Utils.enableKey() returns true.
                if(Utils.enableKey()) {
                    mActivity.finish();
                }
            }
        }, null);
        return mImgActionBarLeft;
    }

    /**
     * 
     * 오른쪽 버튼 추가
     * 
     * @param resId
     * @return btn control
     */
    public View showRightBtn(int resId)
    {
        mImgActionBarRight.setImageResource(resId);
        mImgActionBarRight.setVisibility(View.VISIBLE);
        return mImgActionBarRight;
    }

    /**
     * 
     * 오른쪽 버튼 추가
     * 
     * @param resId
     * @param onClickListener
     * @return btn control
     */
    public View showRightBtn(int resId, OnClickListener onClickListener)
    {
        showRightBtn(resId);
        // The tag is reset to null here, replacing any tag set by the three-argument overload.
        setBtn(mImgActionBarRight, onClickListener, null);
        return mImgActionBarRight;
    }

    /**
     * 
     * hide right button
     * 
     */
    public void hideRightBtn()
    {
        mImgActionBarRight.setVisibility(View.GONE);
    }

    /**
     * 
     * 오른쪽 버튼 추가
     * 
     * @param resId
     * @return btn control
     */
    public View showRightBtn2(int resId)
    {
        mImgActionBarRight2.setImageResource(resId);
        mImgActionBarRight2.setVisibility(View.VISIBLE);
        return mImgActionBarRight2;
    }

    /**
     * 
     * 오른쪽 버튼 추가
     * 
     * @param resId
     * @param onClickListener
     * @param tag
     * @return btn control
     */
    public View showRightBtn(int resId, OnClickListener onClickListener, Object tag)
    {
        showRightBtn(resId);
        // The tag can be read back with getTag in the click handler.
        setBtn(mImgActionBarRight, onClickListener, tag);
        return mImgActionBarRight;
    }

    /**
     * 
     * 오른쪽 버튼 추가.
     * 
     * @param resId
     * @param onClickListener
     * @return btn controll
     */
    public View showRightBtn2(int resId, OnClickListener onClickListener)
    {
        showRightBtn2(resId);
        setBtn(mImgActionBarRight2, onClickListener, null);
        return mImgActionBarRight2;
    }

    /**
     * 
     * 오른쪽 버튼 추가
     * 
     * @param resId
     * @return btn control
     */
    public View showRightBtn3(int resId)
    {
        mImgActionBarRight3.setImageResource(resId);
        mImgActionBarRight3.setVisibility(View.VISIBLE);
        return mImgActionBarRight3;
    }

    /**
     * 
     * 오른쪽 버튼 추가.
     * 
     * @param resId
     * @param onClickListener
     * @return btn controll
     */
    public View showRightBtn3(int resId, OnClickListener onClickListener)
    {
        showRightBtn3(resId);
        setBtn(mImgActionBarRight3, onClickListener, null);
        return mImgActionBarRight3;
    }

    /**
     * 
     * 오른쪽 버튼 추가
     * 
     * @param resId
     * @param onClickListener
     * @return btn control
     */
    public View showRightBtn4(int resId,OnClickListener onClickListener)
    {
        showRightBtn4(resId);
        setBtn(mImgActionBarRight4,onClickListener,null);
        return mImgActionBarRight4;
    }

    /**
     * 
     * 오른쪽 버튼 추가
     * 
     * @param resId
     * @return btn control
     */
    public View showRightBtn4(int resId)
    {
        mImgActionBarRight4.setImageResource(resId);
        mImgActionBarRight4.setVisibility(View.VISIBLE);
        return mImgActionBarRight4;
    }

    /**
     * 
     * hide right button 2
     * 
     */
    public void hideRightBtn2()
    {
        mImgActionBarRight2.setVisibility(View.GONE);
    }

    /**
     * 
     * hide right button 3
     * 
     */
    public void hideRightBtn3()
    {
        mImgActionBarRight3.setVisibility(View.GONE);
    }

    /**
     * 
     * hide right button 4
     * 
     */
    public void hideRightBtn4()
    {
        mImgActionBarRight4.setVisibility(View.GONE);
    }

    /**
     * 
     * 공용 버튼 세팅.
     * 
     * @param imgBtn
     * @param onClickListener
     * @param tag
     */
    private void setBtn(ImageView imgBtn, View.OnClickListener onClickListener, Object tag)
    {
        // The tag is always overwritten, with null from most callers. Every button setup also
        // switches to the default content, hiding a custom content view.
        imgBtn.setTag(tag);
        imgBtn.setOnClickListener(onClickListener);
        mLayoutDefaultContent.setVisibility(View.VISIBLE);
        mLayoutContent.setVisibility(View.GONE);
    }

    public void setContentView(View contentView)
    {
        mContentView = contentView;
        // Only one custom view is kept. The old ones are removed without a layout request, and the
        // following addView requests one.
        mLayoutContent.removeAllViewsInLayout();
        mLayoutContent.addView(contentView);
        mLayoutDefaultContent.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);
    }

    public View getContentView()
    {
        // Reads child 0 of the container rather than the stored field.
        return mLayoutContent.getChildAt(0);
    }

    public void showContentView()
    {
        mLayoutDefaultContent.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);
        // Needs setContentView called first; otherwise mContentView is null and this throws.
        mContentView.setVisibility(View.VISIBLE);
    }

    public void hideContentView()
    {
        // The custom container's own visibility is left unchanged; only the content view is
        // hidden.
        mLayoutDefaultContent.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
    }

    public void setBackgroundAlpha(float rate)
    {
        // Only the background fades, so the title and buttons stay opaque. For example, 0.5 gives
        // a half-transparent background.
        mBackground.setAlpha(rate);
    }
}
