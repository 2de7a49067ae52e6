/*
 * Lets the user pick an app language from a list and apply it. onCreate fills the adapter with the
 * locale nodes from the initializer's locale object and seeds mCurrentLocale with the current
 * locale. Tapping a row replaces mCurrentLocale and moves the checked radio button. The action
 * bar's confirm button passes mCurrentLocale to updateLocale, and once that callback fires it
 * returns RESULT_OK and finishes. Nothing is applied before confirm, so backing out leaves the
 * locale as it was.
 */
package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.WishBeenLocale;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

import java.util.Locale;

public class LanguageSettingActivity extends BaseActivity {
	/**
	 * Pending choice shared by the rows and the confirm button; it starts as the current locale
	 * and is only applied on confirm.
	 */
	public Locale mCurrentLocale;

	private void setActionBar() {
		WishBeenDefaultActionBar rightArrowActionBar = setDefaultTopActionBar(true);
		rightArrowActionBar.showLeftBackBtn();
		rightArrowActionBar.showTitle(R.string.title_language);
		// Confirm shows the loading view and applies the pending locale; RESULT_OK is set and the
		// screen closes only inside the update callback, so the caller hears of the change after
		// it has completed.
		rightArrowActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLoadingView();
				Initializer.getInstance().locale.updateLocale(getBaseActivity(), mCurrentLocale, new DefaultEventListener<Locale>() {
					@Override
					public void onEvent(Locale o) {
						LanguageSettingActivity.this.setResult(RESULT_OK);
						finish();
					}
				});
			}
		});
	}


	/**
	 * Body-only adapter: header and footer holders are null and their bind methods do nothing, so
	 * every row is a locale entry.
	 */
	class ListAdapter extends CardListAdapter {
		/**
		 * Position of the row shown as checked; binding a row whose locale equals mCurrentLocale
		 * records it here.
		 */
		public int selectedPosition;

		@Override
		public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int currentVersion) {
			return null;
		}

		@Override
		public void onBindHeaderViewHolder(ViewItemHolder holder, JsonNode jsonNode, int position, int minimumVersion) {
		}

		@Override
		public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int currentVersion) {
			return null;
		}

		@Override
		public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode jsonNode, int position, int minimumVersion) {
		}

		@Override
		public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int currentVersion) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_text_radio, parent, false);
			ViewHolder holder = new ViewHolder(view);
			holder.layoutContent = view.findViewById(R.id.layout_content);
			holder.txtName = (TextView) view.findViewById(R.id.text);
			holder.radio = (RadioButton) view.findViewById(R.id.radio);
			return holder;
		}

		@Override
		public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode data, final int position, int minimumVersion) {
			ViewHolder viewHolder = (ViewHolder) holder;

			final String localeString = data.get("locale").asText();
			String name = data.get("name").asText();
			viewHolder.txtName.setText(name);

			if (mCurrentLocale.equals(WishBeenLocale.parseLocale(localeString))) {
				viewHolder.radio.setChecked(true);
				selectedPosition = position;
			} else {
				viewHolder.radio.setChecked(false);
			}
			// The tag carries the locale string and this row's position, so the click handler
			// reads both from the clicked view itself.
			viewHolder.layoutContent.setTag(new Object[]{localeString, position});
			viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object[] tag = (Object[]) v.getTag();
					mCurrentLocale = WishBeenLocale.parseLocale((String) tag[0]);

					// The old row is refreshed after mCurrentLocale has changed, so it rebinds
					// unchecked; then the new position is stored and that row rebinds checked.
					// Example: selection at 0, tap row 2, row 0 redraws unchecked,
					// selectedPosition becomes 2, row 2 redraws checked.
					notifyItemChanged(selectedPosition);
					selectedPosition = (int) tag[1];
					notifyItemChanged(selectedPosition);
				}
			});

		}
	}

	class ViewHolder extends RecycleHFAdapter.ViewItemHolder {
		public View layoutContent;
		public TextView txtName;
		public RadioButton radio;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrapper_recycler_view);
		setActionBar();

		ExtRecyclerView recyclerView = (ExtRecyclerView) findViewById(R.id.listView1);
		ExtLinearLayoutManager extLinearLayoutManager = new ExtLinearLayoutManager(this);
		extLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(extLinearLayoutManager);
		// The scroll listener drives the top action bar's visibility through this controller, and
		// the same controller is given to the go-to-top button.
		VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
		visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
		recyclerView.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(extLinearLayoutManager, visibleLayoutController));

		RecycleHFAdapter adapter = new ListAdapter();

		// 데이터 적용
		adapter.addBodyItems(Initializer.getInstance().locale.getNodeLocales());

		// Must be set before setAdapter, because binding calls equals on mCurrentLocale for every
		// row.
		mCurrentLocale = Initializer.getInstance().locale.getCurrentLocale();
		recyclerView.setAdapter(adapter);
		setBtnGoToTop(recyclerView, visibleLayoutController);
	}

}
