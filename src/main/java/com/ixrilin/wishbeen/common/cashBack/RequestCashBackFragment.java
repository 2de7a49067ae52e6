/*
 * Lets the user pick a cashback partner, fill in reservation fields and submit a cashback request.
 * Partner groups are fetched when the view is created and flattened by CashBackPartnerAdapter into
 * one list of group header rows and partner rows. Clicking a partner records selectedPosition and
 * rebuilds reservationInfosLayout with one CashBackReservationInfo per entry of that partner's
 * localizedReservationInfo. requestCashback validates each of those views and builds a JSON body
 * of partnerId plus field0, field1 and so on. After the user confirms, it sends the request, then
 * broadcasts a user-info update and closes the activity.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.CashBackRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.Vector;

public class RequestCashBackFragment extends BaseFragment {
    public View mRootView;
    public RecyclerView cashBackPartnersView;
    public LinearLayout reservationInfosLayout;
    public Button requestCashback;
    /**
     * Set only when the partner groups response arrives; requestCashback casts it to
     * CashBackPartnerAdapter.
     */
    public RecyclerView.Adapter cashBackPartnerAdapter;

    public CashBackRequestParam param;

    public RecyclerView.LayoutManager layoutManager;

    /**
     * Resets the shared top action bar, then shows this screen's title and hides both right
     * buttons.
     */
    private void setActionBar() {
        final WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) this.getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.request_wishbeen_cashback);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    /**
     * Rebuilds the reservation form from a JSON array: earlier views are removed, then one
     * CashBackReservationInfo is added per element, along with its index. An empty array leaves
     * the layout empty, which requestCashback treats as no site selected.
     */
    public void addReservationInfos(JsonNode reservationInfo) {
        if (reservationInfosLayout.getChildCount() > 0) {
            reservationInfosLayout.removeAllViews();
        }
        for (int i = 0; i < reservationInfo.size(); i++) {
            CashBackReservationInfo cashBackReservationInfo = new CashBackReservationInfo(reservationInfosLayout.getContext());
            cashBackReservationInfo.setData(i, reservationInfo.get(i));
            reservationInfosLayout.addView(cashBackReservationInfo);
        }
    }

    /**
     * When the request succeeds, a new CashBackPartnerAdapter with no selection is built from the
     * response array and attached.
     */
    public void getCashBackPartnersGroup() {
        new CashBackRequester.CashBackPartnersGroup(getBaseActivity()).req(
                new Requester.OnRequestFinishListener()
                {
                    @Override
                    public void onSuccess(Response response)
                    {
                        cashBackPartnerAdapter = new CashBackPartnerAdapter((ArrayNode) response.nodeData);
                        cashBackPartnersView.setAdapter(cashBackPartnerAdapter);
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("cashback", "view", "request-cashback");
        mRootView = inflater.inflate(R.layout.activity_request_cashback, container, false);

        cashBackPartnersView = (RecyclerView) mRootView.findViewById(R.id.cashback_partners);
        reservationInfosLayout = (LinearLayout) mRootView.findViewById(R.id.reservation_infos);
        requestCashback = (Button) mRootView.findViewById(R.id.button_request_cashback);

        cashBackPartnersView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.getContext());
        cashBackPartnersView.setLayoutManager(layoutManager);

        requestCashback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCashback();
            }
        });

        // The partner request is started before the action bar is set, and the list has no adapter
        // until the response arrives.
        getCashBackPartnersGroup();

        setActionBar();

        return mRootView;
    }

    public void requestCashback() {
        // In this class, children are added only by addReservationInfos, which the partner click
        // calls after setting selectedPosition, so past this check getSelectedPartnerId reads a
        // real row.
        if (reservationInfosLayout.getChildCount() == 0) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.select_reservation_site);
            return;
        }

        final ObjectNode data = new ObjectMapper(null, null, null).createObjectNode();
        ObjectNode reservationInfo = new ObjectMapper(null, null, null).createObjectNode();

        data.put("partnerId", ((CashBackPartnerAdapter) cashBackPartnerAdapter).getSelectedPartnerId());
        data.put("reservationInfo", reservationInfo);

        // Each reservation view is validated in order; the first non-null error message is shown
        // and nothing is sent. Valid values are stored under field0, field1 and so on, matching
        // each view's index.
        for (int i = 0; i < reservationInfosLayout.getChildCount(); i++) {
            CashBackReservationInfo cashBackReservationInfo = (CashBackReservationInfo) reservationInfosLayout.getChildAt(i);
            String error = cashBackReservationInfo.checkData();

            if (error != null) {
                getBaseActivity().dialogs.showSimpleDialog(error);
                return;
            }

            reservationInfo.put("field" + i, cashBackReservationInfo.getData());
        }

        String message = getString(R.string.would_you_like_request_cashback);

        // The request is sent only after the user confirms. On success, dismissing the completion
        // dialog broadcasts a USER_INFO my-info update and closes the hosting activity.
        getBaseActivity().dialogs.showConfirmDialog(message, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                new CashBackRequester.RequestCashBack(RequestCashBackFragment.this.getBaseActivity(), data).req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        getBaseActivity().dialogs.showSimpleDialog(R.string.completed_your_cashback_request, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                BroadcastHandler.sendMyInfoUpdated(RequestCashBackFragment.this.getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                                RequestCashBackFragment.this.getBaseActivity().finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows partner groups as header rows, each followed by its partner rows, and tracks one
     * selected partner.
     */
    public class CashBackPartnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayNode cashBackPartnersGroup;

        /**
         * Adapter position of the selected partner row, or -1 before any click.
         */
        public int selectedPosition = -1;

        /**
         * Flat list built once in the constructor and not changed afterwards, so positions
         * captured at bind time stay valid.
         */
        public Vector<JsonNode> groupAndPartners;

        public class CashBackPartnerGroupViewHolder extends RecyclerView.ViewHolder {
            public CashBackPartnerGroupItemView cashBackPartnerGroupItemView;

            public CashBackPartnerGroupViewHolder(CashBackPartnerGroupItemView itemView) {
                super(itemView);
                cashBackPartnerGroupItemView = itemView;
            }
        }

        public class CashBackPartnerViewHolder extends RecyclerView.ViewHolder {
            public CashBackPartnerItemView cashBackPartnerItemView;

            public CashBackPartnerViewHolder(CashBackPartnerItemView itemView) {
                super(itemView);
                cashBackPartnerItemView = itemView;
            }
        }

        public CashBackPartnerAdapter(ArrayNode partnerGroups) {
            this.cashBackPartnersGroup = partnerGroups;

            // 1000 is only the starting capacity; the Vector grows past it.
            this.groupAndPartners = new Vector<JsonNode>(1000);

            // flatten groups and their partners into one list; "kind" 0 marks a group, 1 a partner
            for (int i = 0; i < this.cashBackPartnersGroup.size(); i++) {
                JsonNode partnerGroup = this.cashBackPartnersGroup.get(i);
                ((ObjectNode) partnerGroup).put("kind", 0);
                ArrayNode partners = (ArrayNode) partnerGroup.get("partners");

                // Groups get kind 0 even when they are skipped here: a group with a null or empty
                // partners array adds no header and no rows. Example: groups A (2 partners), B (0)
                // and C (1) give A, a1, a2, C, c1.
                if (partners == null || partners.size() == 0) {
                    continue;
                }

                this.groupAndPartners.addElement(partnerGroup);

                for (int j = 0; j < partners.size(); j++) {
                    JsonNode partner = partners.get(j);
                    ((ObjectNode) partner).put("kind", 1);
                    this.groupAndPartners.addElement(partner);
                }
            }
        }

        /**
         * viewType is the kind value from getItemViewType: 0 builds a group header view, 1 a
         * partner item view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0: {
                    final CashBackPartnerGroupItemView cashBackPartnerGroupItemView = new CashBackPartnerGroupItemView(parent.getContext());
                    return new CashBackPartnerGroupViewHolder(cashBackPartnerGroupItemView);
                }
                case 1: {
                    final CashBackPartnerItemView cashBackPartnerItemView = new CashBackPartnerItemView(parent.getContext());
                    return new CashBackPartnerViewHolder(cashBackPartnerItemView);
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final JsonNode bodyItem = this.groupAndPartners.get(position);

            switch (holder.getItemViewType()) {
                case 0: {
                    final CashBackPartnerGroupViewHolder cashBackPartnerGroupViewHolder = (CashBackPartnerGroupViewHolder) holder;
                    cashBackPartnerGroupViewHolder.cashBackPartnerGroupItemView.setData(bodyItem);
                    break;
                }
                case 1: {
                    final CashBackPartnerViewHolder cashBackPartnerViewHolder = (CashBackPartnerViewHolder) holder;
                    cashBackPartnerViewHolder.cashBackPartnerItemView.setData(bodyItem);

                    // Selection is drawn from selectedPosition on every bind, so a recycled
                    // partner view always gets either selected or unSelected.
                    if (this.selectedPosition == position) {
                        cashBackPartnerViewHolder.cashBackPartnerItemView.selected();
                    } else {
                        cashBackPartnerViewHolder.cashBackPartnerItemView.unSelected();
                    }

                    cashBackPartnerViewHolder.cashBackPartnerItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The previously selected row is rebound first so it draws as
                            // unselected, then the clicked row is rebound as selected. The
                            // reservation form is then rebuilt from the clicked partner's
                            // localizedReservationInfo.
                            if (selectedPosition != -1) {
                                notifyItemChanged(selectedPosition);
                            }

                            selectedPosition = position;
                            notifyItemChanged(selectedPosition);

                            addReservationInfos(groupAndPartners.get(position).get("localizedReservationInfo"));
                        }
                    });

                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return groupAndPartners.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the kind tag added in the constructor: 0 for a group, 1 for a partner.
            return groupAndPartners.get(position).get("kind").asInt();
        }

        /**
         * Returns the _id text of the selected row; callers must make sure selectedPosition is not
         * -1.
         */
        public String getSelectedPartnerId() {
            return this.groupAndPartners.get(this.selectedPosition).get("_id").asText();
        }
    }
}
