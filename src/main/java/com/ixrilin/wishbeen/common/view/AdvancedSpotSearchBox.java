/*
 * Spot search bar: a keyword field, a region field that opens a region search screen, sort-mode
 * buttons with distance sub-options, a wish-board country spinner, and hotel room, date and
 * reservation buttons. init inflates the layout and assigns every view field, so the setters that
 * use those fields need init to have run first. The owner supplies the sort click handling through
 * the setSort...Listener methods, while setSortMode only repaints the highlights and switches
 * between the region field and the spinner. The spinner sorts the attached SpotListView directly.
 * Hotel changes made through HotelTools relabel the buttons here and are passed on to an optional
 * external listener.
 */
package com.ixrilin.wishbeen.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;
import com.ixrilin.wishbeen.common.hotel.HotelToolEventListener;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.search.MainSearchActivity;
import com.ixrilin.wishbeen.common.requester.FavorSpotsRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListView;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class AdvancedSpotSearchBox extends SearchBoxView {
    public SpotListView spotListView;

    /**
     * Static, so one service value is shared by every instance of this box; the region click
     * creates an empty one if none has been set.
     */
    public static WishBeenServiceHelper.Service currentService;

    public boolean isWishBoard;
    public Spinner wishBoardSpinner;
    public SpinnerKeyTextAdapter wishBoardSpinnerAdapter;
    public ArrayNode wishBoardData;
    /**
     * Spinner position, where 0 is the "all" entry and position n maps to wishBoardData index n -
     * 1.
     */
    public int selectedWishBoard = 0;

    public Button sortByPopularBtn;
    public Button sortByLinkSpotsBtn;
    public Button sortByNearestBtn;
    public Button sortByWishBoardBtn;
    public Button sortByCurrentBtn;

    public Button sortByDistanceOptionRangeBtn;
    public Button sortByDistanceOptionPopularBtn;
    public Button sortByDistanceOptionNearBtn;

    public EditText editRegionText;

    public Button roomInfoBtn;
    public Button enableReservationBtn;
    public Button checkInBtn;
    public Button checkOutBtn;

    /**
     * Passed to the HotelTools room and check-in/out screens; it relabels the buttons and then
     * forwards to externalHotelToolEventListener, which may be null.
     */
    public HotelToolEventListener hotelToolEventListener;
    public HotelToolEventListener externalHotelToolEventListener;



    public AdvancedSpotSearchBox(Context context) {
        super(context);
    }

    public AdvancedSpotSearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WishBeenServiceHelper.Service getCurrentService() {
        return currentService;
    }

    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_advanced_spot_search_box, this);

        eventFilter = new PrevEventFilter(500);

        editText = (EditText)findViewById(R.id.edt_search_keyword) ;
        editText.addTextChangedListener(textChangedListener);
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on key-up, so one press of Enter submits the query once. Returning
                // true consumes the key so the field does not also handle it.
                if (event.getAction() == KeyEvent.ACTION_UP) {


                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {

                        String query = editText.getText().toString();

                        onInputCompleted(query);

                        // The cast requires the view to sit in an Activity context.
                        Utils.hideSoftKey((Activity) getContext());

                        return true;
                    }
                }
                return false;
            }
        });


        editRegionText = (EditText)findViewById(R.id.edt_search_region);
        // Not focusable, so a tap does not raise the keyboard and the click opens the region
        // search instead.
        editRegionText.setFocusable(false);
        editRegionText.setOnClickListener(new OnClickListener() {
             @Override
            public void onClick(View v) {

                 // Makes sure a non-null service is put into the intent.
                 if (currentService == null) {
                     currentService = new WishBeenServiceHelper.Service("", "", false);
                 }
                 Intent intent = new Intent(getBaseActivity(), MainSearchActivity.class);
                 intent.putExtra("service", currentService);
                 intent.putExtra("isSearchOnlyRegion", true);
                 // The result is delivered to the base activity's onActivityResult under request
                 // code 15, not to this view.
                 getBaseActivity().startActivityForResult(intent, 15);
                 editRegionText.clearFocus();
            }
        });


        imgClear = findViewById(R.id.img_clear);
        imgClear.setVisibility(GONE);
        imgClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                editText.requestFocus();
                editText.setText("");
                Utils.showSoftKey(getBaseActivity());
            }
        });


        wishBoardSpinner = (Spinner)findViewById(R.id.wish_board_spinner);
        wishBoardSpinner.setVisibility(GONE);
        wishBoardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner reports a selection when its adapter is set and when setSelection
                // restores a position; because the stored position already matches, these reports
                // do not sort the list again.
                if (position == selectedWishBoard) {
                    return;
                }
                selectedWishBoard = position;
                // Position 0 is the "all" entry, so it sorts with an empty country code.
                if (position == 0) {
                    spotListView.sortByWishBoard("");
                } else {
                    // ArrayNode.get returns null for an index out of range, which is why the node
                    // is checked before "cc" is read.
                    JsonNode node = wishBoardData.get(position - 1);
                    if (node == null) {
                        return;
                    }
                    spotListView.sortByWishBoard(node.get("cc").asText());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });




        sortByPopularBtn = (Button)findViewById(R.id.sort_by_popular_btn);
        sortByLinkSpotsBtn = (Button)findViewById(R.id.sort_by_link_spots);
        sortByNearestBtn = (Button)findViewById(R.id.sort_by_nearest);
        sortByWishBoardBtn = (Button)findViewById(R.id.sort_by_wishboard);
        sortByCurrentBtn = (Button)findViewById(R.id.sort_by_current);

        sortByDistanceOptionRangeBtn = (Button)findViewById(R.id.sort_by_distance_range_option);
        sortByDistanceOptionPopularBtn = (Button)findViewById(R.id.sort_by_distance_popular_option);
        sortByDistanceOptionNearBtn = (Button)findViewById(R.id.sort_by_distance_near_option);

        roomInfoBtn = (Button)findViewById(R.id.room_info);
        roomInfoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // room info
                HotelTools.openRoomInfo(getBaseActivity(), hotelToolEventListener);
            }
        });

        enableReservationBtn = (Button)findViewById(R.id.enabel_reservation);
        enableReservationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // enableReservation
                HotelTools.toggleEnableResvation();
                // Relabels from the state the toggle just set, then notifies only the external
                // listener, since the internal listener's updatedInfo does nothing.
                setEnableReservationBtnLabel();
                if (externalHotelToolEventListener != null) {
                    externalHotelToolEventListener.updatedInfo();
                }
            }
        });

        checkInBtn = (Button)findViewById(R.id.check_in);
        checkInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkIn
                HotelTools.openCheckIn(getBaseActivity(), hotelToolEventListener);
            }
        });
        checkOutBtn = (Button)findViewById(R.id.check_out);
        checkOutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkOut
                HotelTools.openCheckOut(getBaseActivity(), hotelToolEventListener);
            }
        });

        // Assigned after the hotel button listeners are registered; those listeners read the field
        // only when clicked, so they get this instance.
        hotelToolEventListener = new HotelToolEventListener() {
            @Override
            public void updatedInfo() {

            }

            @Override
            public void onChangedCheckInOutDate() {
                setCheckInOutBtnLabel();

                if (externalHotelToolEventListener != null) {
                    externalHotelToolEventListener.onChangedCheckInOutDate();
                }
            }

            @Override
            public void onChangedRoomInfo() {
                setRoomInfoBtnLabel();

                if (externalHotelToolEventListener != null) {
                    externalHotelToolEventListener.onChangedRoomInfo();
                }
            }
        };

        // Sets the hotel button labels from the current HotelTools state when the view is built.
        setRoomInfoBtnLabel();
        setEnableReservationBtnLabel();
        setCheckInOutBtnLabel();
    }

    public void setExternalHotelToolEventListener(HotelToolEventListener externalHotelToolEventListener) {
        this.externalHotelToolEventListener = externalHotelToolEventListener;
    }

    public void setRoomInfoBtnLabel() {
        roomInfoBtn.setText(HotelTools.getRoomInfoLabel());
    }

    public void setEnableReservationBtnLabel() {
        if (HotelTools.isShowEnableReservation) {
            enableReservationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_checkbox_01, 0, 0, 0);
        } else {
            enableReservationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_checkbox_00, 0, 0, 0);
        }
    }

    public void setCheckInOutBtnLabel() {
        checkInBtn.setText(HotelTools.getCheckInLabel());
        checkOutBtn.setText(HotelTools.getCheckOutLabel());
    }

    public void setCurrentService(WishBeenServiceHelper.Service service) {
        currentService = service;
    }

    /**
     * Turns all five sort buttons gray, clears wish-board mode and shows the region field, then
     * highlights one button. Modes 2 and 6 share the link-spots button, and any other mode leaves
     * all five gray. Mode 4 swaps the region field for the spinner and reloads its data.
     */
    public void setSortMode(int mode, int distanceMode) {
        int gray = getResources().getColor(android.R.color.darker_gray);
        int blackGray = getResources().getColor(R.color.default_enable);


        sortByPopularBtn.setTextColor(gray);
        sortByLinkSpotsBtn.setTextColor(gray);
        sortByNearestBtn.setTextColor(gray);
        sortByWishBoardBtn.setTextColor(gray);
        sortByCurrentBtn.setTextColor(gray);

        isWishBoard = false;
        editRegionText.setVisibility(VISIBLE);
        wishBoardSpinner.setVisibility(GONE);


        switch (mode) {
            case 1:
                sortByPopularBtn.setTextColor(blackGray);
                break;

            case 2:
            case 6:
                sortByLinkSpotsBtn.setTextColor(blackGray);
                break;

            case 3:
                sortByNearestBtn.setTextColor(blackGray);
                break;

            case 4:
                sortByWishBoardBtn.setTextColor(blackGray);
                isWishBoard = true;
                editRegionText.setVisibility(GONE);
                wishBoardSpinner.setVisibility(VISIBLE);
                setWishBoardSpinner();
                break;

            case 5: // 내 위치주변
                sortByCurrentBtn.setTextColor(blackGray);
                break;
        }

        // Distance sort options apply only to the nearest and current-location modes
        if (mode == 3 || mode == 5) {
            sortByDistanceOptionPopularBtn.setTextColor(gray);
            sortByDistanceOptionNearBtn.setTextColor(gray);
            switch (distanceMode) {
                case 7:
                    sortByDistanceOptionPopularBtn.setTextColor(blackGray);
                    break;
                case 8:
                    sortByDistanceOptionNearBtn.setTextColor(blackGray);
                    break;
            }

        }
    }

    public void setSearchRegion(String region) {
        editRegionText.setText(region);
    }

    public void setSpotListView(SpotListView view) {
        spotListView = view;
    }

    /**
     * Builds a new adapter and fetches the current user's favourite spots on every call. The
     * adapter is attached only when the request succeeds, so until then the spinner keeps its
     * previous adapter, if it had one.
     */
    public void setWishBoardSpinner() {

        wishBoardSpinnerAdapter = new SpinnerKeyTextAdapter(getContext(), R.layout.wish_board_spinner_item);


        HashMap<UUID, Object> param = new HashMap<>();
        param.put(FavorSpotsRequester.PARAM_USER_ID, User.getInstance().getId());
        final LinkedHashMap<Object, String> bankCodeArray = new LinkedHashMap<Object, String>();

        // The LinkedHashMap keeps insertion order, so this "all" entry stays at position 0 and
        // each fetched entry sits one position after its wishBoardData index.
        bankCodeArray.put("", getBaseActivity().getString(R.string.all));

        FavorSpotsRequester requester = new FavorSpotsRequester(getBaseActivity(), param);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                wishBoardData = (ArrayNode) response.nodeData;

                for (int i = 0; i < wishBoardData.size(); i++) {
                    JsonNode node = wishBoardData.get(i);

                    // e.g. country Japan with spotCount 12 gives "Japan (12)"; spotCount is
                    // appended as its JSON node, not through asText.
                    String text = node.get("country").asText() + " (" + node.get("spotCount") + ")";

                    bankCodeArray.put(node.get("cc").asText(), text);
                }

                wishBoardSpinnerAdapter.setItems(bankCodeArray);

                wishBoardSpinner.setAdapter(wishBoardSpinnerAdapter);

                // Positions run from 0 to wishBoardData.size(), hence <=. The selection this
                // triggers matches selectedWishBoard, so onItemSelected returns without sorting.
                if (selectedWishBoard != wishBoardSpinner.getSelectedItemPosition() &&
                        selectedWishBoard <= wishBoardData.size()) {
                    wishBoardSpinner.setSelection(selectedWishBoard);
                }

            }
        });

    }

    /**
     * Replaces the listener set in init, so the spinner then no longer sorts spotListView or
     * updates selectedWishBoard by itself.
     */
    public void setWishBoardItemClickListener(AdapterView.OnItemSelectedListener listener) {
        wishBoardSpinner.setOnItemSelectedListener(listener);
    }

    public void setSortByNearestListener(OnClickListener listener) {
        sortByNearestBtn.setOnClickListener(listener);
    }

    public void setSortByLinkSpotsListener(OnClickListener listener) {
        sortByLinkSpotsBtn.setOnClickListener(listener);
    }

    public void setSortByWishBoardListener(OnClickListener listener) {
        sortByWishBoardBtn.setOnClickListener(listener);
    }

    public void setSortByCurrentListener(OnClickListener listener) {
        sortByCurrentBtn.setOnClickListener(listener);
    }

    public void setSortByPopularListener(OnClickListener listener) {
        sortByPopularBtn.setOnClickListener(listener);
    }

    public void setSortByDistanceOptionRangeListener(OnClickListener listener) {
        sortByDistanceOptionRangeBtn.setOnClickListener(listener);

    }
    public void setSortByDistanceOptionRange(String distance) {
        sortByDistanceOptionRangeBtn.setText(distance);

    }
    public void setSortByDistanceOptionPopularListner(OnClickListener listener) {
        sortByDistanceOptionPopularBtn.setOnClickListener(listener);

    }
    public void setSortByDistanceOptionNearListner(OnClickListener listener) {
        sortByDistanceOptionNearBtn.setOnClickListener(listener);
    }

    /**
     * Only records the position; the spinner shows it after the next successful load in
     * setWishBoardSpinner.
     */
    public void setSelectedWishBoardItem(int position) {
        selectedWishBoard = position;
    }
}
