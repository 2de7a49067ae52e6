/*
 * Shows a JSON array of spots as pager pages, one SpotListItemView per page, reusing views from a
 * pool of up to ten. instantiateItem takes a pooled or new view, fills it from mData and adds it
 * to the container; destroyItem returns the view to the pool and removes it. Tapping a page opens
 * the spot's detail screen by id in normal, online mode.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.adapter;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;
import androidx.viewpager.widget.PagerAdapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;

public class SpotInfoPagerAdapter extends PagerAdapter {
	public static final int MAX_POOL_SIZE = 10;
	public BaseActivity mActivity;
	public ArrayNode mData = null;
	public Pool<SpotListItemView> mSpotItemViewPool;
	public SpotInfoPagerAdapter(BaseActivity activity) {
		this.mActivity = activity;
		this.mSpotItemViewPool = new SimplePool<SpotListItemView>(MAX_POOL_SIZE);
	}
	
	private View getPagerItemView() {
		// acquire returns null when the pool is empty. Only new views get the click listener and
		// layout params; pooled views keep theirs, and the listener reads the spot id at tap time,
		// so it follows the data set last.
		SpotListItemView view = mSpotItemViewPool.acquire();
		if (view == null) {
			view = new SpotListItemView(mActivity);
			view.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
				@Override
				public void onEvent(SpotListItemView button) {
					String spotId = button.getSpotId();
					Intent intent = new Intent(mActivity, SpotDetailActivity.class);
					intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
					intent.putExtra("onOffType", 1);
					intent.putExtra("spotId", spotId);
					mActivity.startActivity(intent);
				}
			});
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		return view;
	}

	/**
	 * Only swaps the array; the pager sees the new count the next time it calls getCount.
	 */
	public void setData(ArrayNode spotList) {
		this.mData = spotList;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its view itself.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof SpotListItemView) {
			SpotListItemView mainHorizontalItemView = (SpotListItemView) object;
			// SimplePool.release throws if this instance is already pooled, and returns false when
			// the pool is full, leaving the view unpooled.
			mSpotItemViewPool.release(mainHorizontalItemView);
		}
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getPagerItemView();
		
		SpotListItemView spotListItemView = (SpotListItemView) view;
		spotListItemView.setData(mData.get(position), true, false);
		// Inserted at index 0 of the container.
		container.addView(view, 0);

		return view;
	}
}
