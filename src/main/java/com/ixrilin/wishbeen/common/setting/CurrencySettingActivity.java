/*
 * Shows the app's currencies in a recycler view and lets the user pick one before confirming.
 * onCreate reads the list and the current value from the Initializer singleton. Each row's radio
 * is checked by comparing the row's value with mCurrentCurrencyValue, and a tap changes that field
 * and redraws the old and new rows. The action bar's check button writes the chosen value back and
 * closes the screen.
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
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

/**
 * Lists the currencies as radio rows. A tapped row only changes mCurrentCurrencyValue. The app
 * currency changes only when the right action bar button is pressed.
 */
public class CurrencySettingActivity extends BaseActivity {
	/**
	 * Starts as the saved currency and follows taps. Every bind reads it to decide which radio is
	 * checked.
	 */
	public int mCurrentCurrencyValue;

	private void setActionBar() {
		WishBeenDefaultActionBar rightArrowActionBar = setDefaultTopActionBar(true);
		rightArrowActionBar.showLeftBackBtn();
		rightArrowActionBar.showTitle(R.string.title_currency);
		rightArrowActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The setting screen re-reads the currency when it resumes, so no result is set.
				Initializer.getInstance().currencies.setCurrentCurrencyValue(mCurrentCurrencyValue);
				finish();
			}
		});
	}


	/**
	 * The header and footer hooks create no holder and bind nothing, so rows come only from the
	 * body items added in onCreate.
	 */
	class ListAdapter extends CardListAdapter {
		/**
		 * Stays 0 until the checked row is bound. Checked state is recomputed from
		 * mCurrentCurrencyValue on every bind, so a stale value here only costs one needless
		 * redraw.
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

			// Each item must have "value" and "name". The value is compared as an int.
			final int currencyValue = data.get("value").asInt();
			String name = data.get("name").asText();
			viewHolder.txtName.setText(name);

			// As in the language list, the checked state comes from mCurrentCurrencyValue, and
			// the matching row records itself as selectedPosition.
			if (mCurrentCurrencyValue == currencyValue) {
				viewHolder.radio.setChecked(true);
				selectedPosition = position;
			} else {
				viewHolder.radio.setChecked(false);
			}
			// The tag holds the value and the bind-time position, which onClick reads back from
			// the clicked view.
			viewHolder.layoutContent.setTag(new Object[]{currencyValue, position});
			viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object[] tag = (Object[]) v.getTag();
					// The cast unboxes the Integer that was autoboxed into the tag.
					mCurrentCurrencyValue = (int) tag[0];

					// Example: row 2 is checked and row 5 is tapped. Row 2 is redrawn unchecked
					// because its value no longer matches. selectedPosition then becomes 5 and row
					// 5 is redrawn checked.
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
		VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
		visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
		// The scroll listener feeds the controller that holds the top action bar. setBtnGoToTop
		// gets the same controller.
		recyclerView.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(extLinearLayoutManager, visibleLayoutController));

		RecycleHFAdapter adapter = new ListAdapter();

		// Each body item is one currency node, with the value and name read in
		// onBindBodyViewHolder.
		adapter.addBodyItems(Initializer.getInstance().currencies.get());

		// Read before setAdapter, so the first bind already knows which row to check.
		mCurrentCurrencyValue = Initializer.getInstance().currencies.getCurrentCurrencyValue();
		recyclerView.setAdapter(adapter);
		setBtnGoToTop(recyclerView, visibleLayoutController);
	}

}
