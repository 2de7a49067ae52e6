/*
 * Shows the overview block of a plan detail screen. It inflates its layout, fills title, outline,
 * cover, author, message, description and budget from a plan's basic info, and sets up four
 * command buttons. setData is the entry point: it stores the plan and user ids and the three state
 * flags, then calls setCommandButtons, which needs those values to already be set. The hosting
 * context must be a PlanDetailActivity, because init casts it. Click handlers read that activity's
 * isOnlineMode and isEditMode flags when they run.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import c.a.a.a.Shorthand;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.WishBeenMovementMethod;
import com.ixrilin.wishbeen.common.common.activity.SimpleImageViewerActivity;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.BudgetActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class PlanDetailOverView extends BaseView
{
    public TextView mTvTitle;
    public TextView mTvOutline;
    public TextView mTvAuthor;
    public TextView mTvAuthorLabel;
    public TextView mTvPlanAMessage;
    public TextView mTvPlanDescription;
    public TextView mTvCostUnit;
    public TextView mTvTotalCost;
    public TextView mQueryCnt;
    
    public SimpleDraweeView    mIvBg;
    public SimpleDraweeView	mImgUserThumbnail;

    /**
     * Taken by casting the context in init, so any other context type makes construction throw
     * ClassCastException.
     */
    public PlanDetailActivity mActivity;
    /**
     * Both ids stay null until setData runs, so a click on the author or budget area before then
     * sends a null extra.
     */
    public String mPlanId;
    public String mUserId;
    /**
     * Copied from the data in setData and shown as the selected state of the first three buttons,
     * but only on a plan owned by someone else.
     */
    public boolean isAlreadyRecommended = false;
    public boolean isAlreadyBookmarked = false;
    public boolean isAlreadyCustomized = false;
    
    public PlanDetailOverView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PlanDetailOverView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        // Inflating with this view as root attaches the layout's children directly here, which
        // lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_plan_detail_overview, this);
        mActivity = (PlanDetailActivity)getContext();
        mTvTitle = (TextView)findViewById(R.id.tv_plan_title);
        mTvOutline = (TextView)findViewById(R.id.tv_plan_outline);

        mIvBg = (SimpleDraweeView)findViewById(R.id.iv_plan_bg);
        mImgUserThumbnail = (SimpleDraweeView) findViewById(R.id.iv_author_profile);
        mTvAuthor = (TextView)findViewById(R.id.tv_author);
        mTvAuthorLabel = (TextView)findViewById(R.id.tv_author_label);
        
        mTvPlanAMessage = (TextView)findViewById(R.id.tv_plan_message);
        mTvPlanDescription = (TextView)findViewById(R.id.tv_plan_description);
        
        /* Budget */
        mTvCostUnit = (TextView)findViewById(R.id.tv_currency);
        mTvTotalCost = (TextView)findViewById(R.id.tv_cost);
        
        mQueryCnt = (TextView)findViewById(R.id.tv_queryCnt);
        
        // set listeners
        findViewById(R.id.layout_author).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sends the author id from the most recent setData call.
                Intent intent = new Intent(getContext(), MyPageActivity.class);
                intent.putExtra("authorId", mUserId);
                getContext().startActivity(intent);
            }
        });
        
        findViewById(R.id.layout_budget).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), BudgetActivity.class);
                intent.putExtra("planId", mPlanId);
                // 1 = online, 2 = offline
                intent.putExtra("onOffType",
                        mActivity.isOnlineMode ? 1 : 2);
                getContext().startActivity(intent);

                sendEvent("plan", "budget", mPlanId);
            }
        });
    }
    
    /**
     * Labels and icons are chosen from isEditMode when this runs, while each listener checks
     * isEditMode again on every click. In offline mode the whole button row is hidden and no
     * listeners are attached.
     */
    private void setCommandButtons()
    {
    	if(!mActivity.isOnlineMode)
        {
        	findViewById(R.id.layout_buttons).setVisibility(GONE);        	
        	return;
        }
    	
    	// get isMyPlan
    	final boolean isMyPlan = User.getInstance().isLogined()
                && mUserId.equals(User.getInstance().getId());
    	
    	PlanCommandButton btn1 = (PlanCommandButton)findViewById(R.id.btn_command_1);
    	PlanCommandButton btn2 = (PlanCommandButton)findViewById(R.id.btn_command_2);
    	PlanCommandButton btn3 = (PlanCommandButton)findViewById(R.id.btn_command_3);
    	PlanCommandButton btn4 = (PlanCommandButton)findViewById(R.id.btn_command_4);
    	
        if(isMyPlan)
        {        
            // On the user's own plan the first three buttons act as actions rather than on/off
            // toggles, so selection is turned off.
            btn1.setSelectable(false);
            btn2.setSelectable(false);
            btn3.setSelectable(false);
            
            if(mActivity.isEditMode)
            {
                btn1.setText(getContext().getString(R.string.plan_command_show_plan));
                btn1.setDrawable(R.drawable.ico_btn_planview_00);
                btn2.setText(getContext().getString(R.string.plan_command_change_cover));
                btn2.setDrawable(R.drawable.ico_btn_cover_00);
                btn3.setText(getContext().getString(R.string.plan_command_mod_intro));
                btn3.setDrawable(R.drawable.ico_btn_intro_00);
                btn4.setText(getContext().getString(R.string.plan_command_setting));
                btn4.setDrawable(R.drawable.ico_btn_setting_00);
            }
            else
            {
                btn1.setText(getContext().getString(R.string.plan_command_edit));
                btn1.setDrawable(R.drawable.ico_btn_planedit_00);
                btn2.setText(getContext().getString(R.string.download));
                btn2.setDrawable(R.drawable.ico_btn_download_00);
                // Outside edit mode the third button's label and icon come from the plan's publish
                // state instead of a fixed string.
                refreshPublishButton();
                btn4.setText(getContext().getString(R.string.plan_command_more));
                btn4.setDrawable(R.drawable.ico_btn_more_00);
            }
        }
        else
        {
            // On another user's plan only the selected states change, and the buttons keep their
            // layout-defined text. For example, a bookmarked plan shows the second button
            // selected.
            btn1.setSelected(isAlreadyRecommended);
            btn2.setSelected(isAlreadyBookmarked);
            btn3.setSelected(isAlreadyCustomized);
        }

        // set listener
        btn1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The edit-mode check comes first, so edit mode wins whatever isMyPlan is. Own
                // plan then toggles mode, and any other plan is recommended.
                if(mActivity.isEditMode)
                {
                    mActivity.changeMode();
                }
                else if(isMyPlan)
                {
                	mActivity.changeMode();
                }               
                else
                {
                	mActivity.recommendPlan();
                }
            }
        });
        btn2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Edit mode changes the cover, own plan downloads, and any other plan is
                // bookmarked.
                if(mActivity.isEditMode)
                {
                    mActivity.changeCover();
                }
                else if(isMyPlan)
                {
                	mActivity.downloadPlan();                	
                }
                else
                {
                	mActivity.bookMarkPlan();
                }
            }
        });
        btn3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Edit mode edits the introduction, own plan publishes, and any other plan is
                // customized.
                if(mActivity.isEditMode)
                {
                    mActivity.editIntroduction();
                }
                else if(isMyPlan)
                {
                	mActivity.publishPlan();
                }
                else
                {
                   	mActivity.customizePlan();
                }
            }
        });
        btn4.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Outside edit mode both branches open the same more menu.
                if(mActivity.isEditMode)
                {
                    mActivity.editBasicInfo();
                }
                else if(isMyPlan)
                {
                    mActivity.showMoreMenu();
                }
                else
                {
                	mActivity.showMoreMenu();
                }
            }
        });
    }
    
    /**
     * Public so the host can call it again after the publish state changes. It reads
     * mActivity.planInfo, which must therefore be non-null. A published plan gets the unlock icon
     * with the published text; an unpublished one gets the lock icon with the publish text.
     */
    public void refreshPublishButton()
    {
        int imageResource;
        int stringResource;

        if(mActivity.planInfo.isPublishPlan())
        {
            imageResource = R.drawable.ico_btn_unlock;
            stringResource = R.string.published;
        }
        else
        {
            imageResource = R.drawable.ico_btn_lock;
            stringResource = R.string.publish;
        }

        PlanCommandButton btn = (PlanCommandButton)findViewById(R.id.btn_command_3);
        btn.setText(getContext().getString(stringResource));
        btn.setDrawable(imageResource);
    }
    
    /**
     * Each call rebinds every field, and it also clears and hides the optional texts, so the view
     * can be filled again with new data.
     */
    public void setData(final PlanInfo.BasicInfo data)
    {
    	mPlanId = data.getPlanId();	// for budget activity    	
    	mUserId = data.getUserId();
        mQueryCnt.setText(data.getQueryCount());
        mTvTitle.setText(data.getPlanTitle());
        isAlreadyRecommended = data.isAlreadyRecommended();
        isAlreadyBookmarked = data.isAlreadyBookmarked();
        isAlreadyCustomized = data.isAlreadyCustomized();
        
        // getCountries must not return null, because trim is called on it.
        String sPlanOutLine = data.getCountries();
        // The separator is added only when the country text has non-whitespace characters. Blank
        // text passes through unchanged.
        sPlanOutLine =  sPlanOutLine.trim().length() > 0 ? Shorthand.concat(sPlanOutLine, " \u00b7 ") :  sPlanOutLine;
        // The outline reads as countries, then the formatted day count, then before-travel or
        // after-travel text, separated by middle dots. With blank countries it starts directly
        // with the day text.
        sPlanOutLine = Shorthand.builder(sPlanOutLine)
        				 .append(String.format(getResources().getString(R.string.plan_days), data.getMaxDay()))
        				 .append(" \u00b7 ")
        				 .append(getResources().getString(data.isTourAfter() ? R.string.after_travel : R.string.before_travel))
        				 .toString();
        
        mTvOutline.setText(sPlanOutLine);
        
        // The cover is loaded as a main-size thumbnail, while the author image further down uses
        // the smaller plan-user size.
        String planImagePath = WishBeenImagePath.makeThumbnailImagePath(data.getNodeImage(), WishBeenImagePath.SIZE_PLAN_MAIN);
        FrescoHelper.displayImage(mIvBg, planImagePath, false);

        // Tapping the cover opens the full image only online; offline no listener is attached.
        if(mActivity.isOnlineMode)
        {
            mIvBg.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    // Any exception while building the intent, such as getPlanImgNode returning
                    // null before toString, is caught and printed, so the tap then does nothing.
                    try {
                        Intent intent = new Intent(getContext(), SimpleImageViewerActivity.class);
                        intent.putExtra("type", SimpleImageViewerActivity.Type.PLAN_COVER);
                        // The host context's class is passed as a Serializable extra.
                        intent.putExtra("screen_type",getContext().getClass());
                        intent.putExtra("jsonImage", data.getPlanImgNode().toString());
                        getContext().startActivity(intent);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        String userImagePath = WishBeenImagePath.makeThumbnailImagePath(data.getNodeProfileImage(), WishBeenImagePath.SIZE_PLAN_USER);     
        FrescoHelper.displayImage(mImgUserThumbnail, userImagePath, false);

        mTvAuthor.setText(data.getUserNickName());
        mTvAuthorLabel.setText(data.getAuthorLabel());
        
        String aMess = data.getPlanAMessage();
        // A null or empty message hides the view with GONE, and clearing the text first drops any
        // message left from an earlier setData call.
        if(aMess != null && !aMess.equals(""))
        {
            mTvPlanAMessage.setVisibility(VISIBLE);
            mTvPlanAMessage.setText(data.getPlanAMessage());
        }
        else
        {
            mTvPlanAMessage.setText("");
            mTvPlanAMessage.setVisibility(GONE);
        }
            
        String script = data.getPlanScript();
        if(script != null && !script.equals(""))
        {
            mTvPlanDescription.setVisibility(VISIBLE);
            mTvPlanDescription.setText(data.getPlanScript());
            // The movement method is set only when there is description text to show.
            mTvPlanDescription.setMovementMethod(WishBeenMovementMethod.getInstance(getContext()));
        }
        else
        {
            mTvPlanDescription.setText("");
            mTvPlanDescription.setVisibility(GONE);
        }

        // The divider shows if either text is visible. INVISIBLE rather than GONE keeps its space
        // in the layout.
        if((aMess != null && !aMess.equals("")) || (script != null && !script.equals("")))
            findViewById(R.id.hor_line).setVisibility(VISIBLE);
        else
            findViewById(R.id.hor_line).setVisibility(INVISIBLE);
        
        // Budget
        mTvCostUnit.setText(Initializer.getInstance().currencies.getCurrentCurrencyName());
        // The currency name above comes from global app settings rather than the plan.
        // getTotalCost must be non-null and is turned into a double before formatting.
        mTvTotalCost.setText(Utils.numberCommaFormat(data.getTotalCost().doubleValue()));
        
        // Called last, because it needs mUserId and the three flags assigned earlier in this
        // method.
        setCommandButtons();
    }
}
