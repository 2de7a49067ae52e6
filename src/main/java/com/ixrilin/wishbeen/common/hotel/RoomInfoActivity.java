/*
 * Shows the shared room list from HotelTools in a vertical RecyclerView backed by RoomInfoAdapter.
 * When the screen pauses, it compares the rooms' JSON text with a saved snapshot and tells the
 * hotel listener if anything changed.
 */
package com.ixrilin.wishbeen.common.hotel;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;

public class RoomInfoActivity extends BaseActivity {
    /**
     * This is the JSON text of the rooms as last reported, and it is the baseline for change
     * detection.
     */
    public String originalRoomInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_recycler_view_default);

        setActionBar();

        RecyclerView resultListRecyclerView = (RecyclerView) findViewById(R.id.listView1);
        // layout manager
        ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        resultListRecyclerView.setLayoutManager(layoutManager);
        // list adapter
        RoomInfoAdapter listAdapter = new RoomInfoAdapter(getBaseActivity());
        resultListRecyclerView.setAdapter(listAdapter);

        // The snapshot is taken from the same live array the adapter edits, so later edits show up
        // as a different string.
        originalRoomInfo = HotelTools.getRooms().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Compared with the last reported snapshot. currentHotelToolListener must already be set,
        // as openRoomInfo does.
        String newRoomInfo = HotelTools.getRooms().toString();
        if (!originalRoomInfo.equals(newRoomInfo)) {
            HotelTools.currentHotelToolListener.onChangedRoomInfo();
            // Refreshing the baseline means a later pause with no further edits does not notify
            // again.
            originalRoomInfo = newRoomInfo;
        }
        super.onPause();
    }

    private void setActionBar() {
        // Sets up a titled bar with a back button and no right-side buttons.
        final WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.reset();
        actionBar.showTitle(R.string.guest_details);
        actionBar.showLeftBackBtn();
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }
}
