/*
 * Renders map marker images off the UI thread. It inflates a marker layout, styles it from one of
 * two lookup tables and draws it into a bitmap. A caller constructs it with a Context and calls
 * create, which packs the marker type, marker info and title flag into an Options object and
 * starts a BitmapCreator task. The finished bitmap reaches the listener on the UI thread. mCreator
 * holds only the latest task, so cancel and remove reach that one alone.
 */
package com.ixrilin.wishbeen.common.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class MarkerBitmap {

	public static enum MarkerType {
		DAILY, DETAIL
	}

	/**
	 * Each row holds the name background drawable, the small oval drawable and the name text
	 * colour. The row is chosen by date % 5, so the shown code reads only the first five rows.
	 */
	public static final int[][] MARKER_SET_DAILY = new int[][] {
			{ R.drawable.img_spot_day_00, R.drawable.img_spot_s_00,
					0xFFFF0000 }, // 빨
			{ R.drawable.img_spot_day_01, R.drawable.img_spot_s_01,
					0xFFFF8000 }, // 주
			{ R.drawable.img_spot_day_02, R.drawable.img_spot_s_02,
					0xFF39B54A }, // 녹
			{ R.drawable.img_spot_day_03, R.drawable.img_spot_s_03,
					0xFF00AEEF }, // 파
			{ R.drawable.img_spot_day_04, R.drawable.img_spot_s_04,
					0xFF92278F }, // 보
			{ -1, R.drawable.img_spot_s_05, 0xFFDDDDDD }, // 그
	};

	// 1st : bg
	// 2nd : num bg
	// 3rd : name color
	// 4th : num color
	public static final int[][] MARKER_SET_DETAIL = new int[][] {
			{ R.drawable.img_spot_tooltip_00, R.drawable.img_spot_b_00,
					0xFF003B7C, 0xFFFFFFFF },
			{ R.drawable.img_spot_tooltip_00, R.drawable.img_spot_b_01,
					0xFF003B7C, 0xFFFFFFFF },
			{ R.drawable.img_spot_tooltip_00, R.drawable.img_spot_b_02,
					0xFF003B7C, 0xFFFFFFFF },
			{ R.drawable.img_spot_tooltip_00, R.drawable.img_spot_b_03,
					0xFF003B7C, 0xFFFFFFFF },

	};

	/**
	 * Receives the finished bitmap from onPostExecute, so it runs on the UI thread, and not at all
	 * once the task has been cancelled.
	 */
	public interface IMarkerCreateListener {
		public void onMarkerCreated(Bitmap markerBitmap);
	}

	public BitmapCreator mCreator;

	public Context mContext;

	public MarkerBitmap(Context context) {
		this.mContext = context;
	}

	public void cancel(boolean mayInterruptIfRunning) {
		if (mCreator != null) {
			mCreator.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * Each call replaces mCreator with a new task without cancelling the previous one, so a later
	 * cancel stops only this newest task.
	 */
	public void create(MarkerType markerType, MapHelper.MarkerInfo markerInfo,
			boolean isSummary, IMarkerCreateListener listener) {
		Options o = new Options(markerType, markerInfo, isSummary);
		mCreator = new BitmapCreator(mContext, listener);
		mCreator.execute(o);
	}

	public void remove() {
		cancel(true);
	}

	class Options {
		public MarkerType type;
		public MapHelper.MarkerInfo info;
		public boolean showTitle;

		public Options(MarkerType type, MapHelper.MarkerInfo markerInfo, boolean showTitle) {
			this.type = type;
			this.info = markerInfo;
			this.showTitle = showTitle;
		}
	}

	public class BitmapCreator extends AsyncTask<Options, Void, Bitmap> {
		public Context mContext;
		public IMarkerCreateListener mListener;

		public BitmapCreator(Context context, IMarkerCreateListener listener) {
			this.mContext = context;
			this.mListener = listener;
		}

		/**
		 * Runs on a worker thread, reads only the first Options passed to execute, and inflates a
		 * fresh, unattached view tree each time.
		 */
		@Override
		public Bitmap doInBackground(Options... params) {
			Options options = params[0];
			View markerLayout = LayoutInflater.from(mContext).inflate(
					R.layout.map_marker_overlay, null);

			TextView nameTextView = (TextView) markerLayout
					.findViewById(R.id.txt_spot_name);
			TextView numTextView = (TextView) markerLayout
					.findViewById(R.id.marker_number);
			ImageView smallOval = (ImageView) markerLayout
					.findViewById(R.id.marker_small);

			// Daily markers pick their style by date % 5 and label the day one-based, which
			// expects a non-negative date. For example, date 7 selects row 2 and formats the label
			// with 8. The number badge is hidden in favour of the small oval.
			if (options.type.equals(MarkerType.DAILY)) {
				nameTextView
						.setBackgroundResource(MARKER_SET_DAILY[options.info.date % 5][0]);
				nameTextView
						.setTextColor(MARKER_SET_DAILY[options.info.date % 5][2]);
				nameTextView.setText(String.format(
						mContext.getString(R.string.plan_cur_day),
						(options.info.date + 1)));
				smallOval
						.setImageResource(MARKER_SET_DAILY[options.info.date % 5][1]);
				smallOval.setVisibility(View.VISIBLE);
				numTextView.setVisibility(View.GONE);
			} else {
				// Categories past the end of MARKER_SET_DETAIL fall back to the last row, so
				// category 9 with four rows uses index 3.
				int outOfBoundIdx = options.info.category >= MARKER_SET_DETAIL.length ? (MARKER_SET_DETAIL.length - 1)
						: options.info.category;
				nameTextView
						.setBackgroundResource(MARKER_SET_DETAIL[outOfBoundIdx][0]);
				nameTextView
						.setTextColor(MARKER_SET_DETAIL[outOfBoundIdx][2]);
				nameTextView.setText(options.info.name);

				markerLayout.findViewById(R.id.marker_small).setVisibility(
						View.GONE);
				// Concatenating with an empty string turns the int into text, so setText shows the
				// number instead of treating it as a resource id.
				numTextView.setText("" + options.info.idx);
				numTextView
						.setBackgroundResource(MARKER_SET_DETAIL[outOfBoundIdx][1]);
				numTextView
						.setTextColor(MARKER_SET_DETAIL[outOfBoundIdx][3]);
				numTextView.setVisibility(View.VISIBLE);
				smallOval.setVisibility(View.GONE);
			}

			// A GONE name label takes no space in the measurement below, so the bitmap shrinks to
			// the remaining views.
			if (options.showTitle == false) {
				nameTextView.setVisibility(View.GONE);
			} else {
				nameTextView.setVisibility(View.VISIBLE);
			}

			// An unattached view has no size. It is measured with no constraints to get its
			// natural size and laid out at the origin before drawing, and the bitmap takes exactly
			// those measured dimensions.
			markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(),
					markerLayout.getMeasuredHeight());
			Bitmap markerBitmap = Bitmap.createBitmap(
					markerLayout.getMeasuredWidth(),
					markerLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(markerBitmap);
			markerLayout.draw(canvas);

			return markerBitmap;
		}

		@Override
		public void onPostExecute(Bitmap result) {
			mListener.onMarkerCreated(result);
			super.onPostExecute(result);
		}
	}
}
