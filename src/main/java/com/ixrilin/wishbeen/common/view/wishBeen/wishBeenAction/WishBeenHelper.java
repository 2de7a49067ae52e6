/*
 * Toggles a spot's "wish" and "been" marks optimistically. It updates the shared spot JSON node
 * and the on-screen state first, then sends an add or remove request, and if that request fails it
 * restores the previous count and flag. The constructor pushes the node's current counts and flags
 * to the action interface so the view starts in step with the data. Each toggle needs a passed
 * login check and an "_id" on the node, and an in-flight flag per kind blocks a second toggle
 * until the first request succeeds or fails. After a success, broadcasts carry the updated node
 * and this screen's hash code, and report a board count change.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.wishBeenAction;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.toast.WishBeenToast;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenActionInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WishBeenHelper {

    /**
     * Receives every count and flag change, both new values and rollbacks, through setWishOnOff
     * and setBeenOnOff.
     */
    WishBeenActionInterface mWishBeenActionInterface;
    private ScreenPage mScreenPage;
    private Activity mActivity;
    /**
     * The passed node is cast to ObjectNode and mutated in place, so the caller's node sees every
     * toggle.
     */
    private ObjectNode mNodeSpot;
    /**
     * Set when a request starts and cleared in both its callbacks; while set, further wish() or
     * been() calls of that kind are ignored.
     */
    private boolean mIsDoingWish = false;
    private boolean mIsDoingBeen = false;

    public WishBeenHelper(ScreenPage screen, JsonNode nodeSpot, WishBeenActionInterface wishBeenActionInterface) {
        mScreenPage = screen;
        mActivity = mScreenPage.getBaseActivity();
        mNodeSpot = (ObjectNode) nodeSpot;
        mWishBeenActionInterface = wishBeenActionInterface;

        // path() yields a missing node for absent fields, so these read as false and 0 instead of
        // failing.
        boolean isAlreadyWish = mNodeSpot.path("isAlreadyWish").asBoolean();
        boolean isAlreadyBeen = mNodeSpot.path("isAlreadyBeen").asBoolean();
        int wishCount = mNodeSpot.path("wishCount").asInt();
        int beenCount = mNodeSpot.path("beenCount").asInt();

        // Writing the values back makes the four fields explicit on the node, which the get()
        // calls in wish() and been() then rely on.
        onWishCompleted(wishCount, isAlreadyWish);
        onBeenCompleted(beenCount, isAlreadyBeen);
    }

    /**
     * Sends the favor request with the spot id and its country code; without an "_id" it returns
     * before any request, so the listener is never called.
     */
    private void onFavorSpot(String work, String wishOrBeen, Requester.OnRequestFinishListener requestFinishListener) {
        if (mNodeSpot.get("_id") == null)
            return;

        String spotId = mNodeSpot.get("_id").asText();
        // Requires a "location" object holding "cc" on the node.
        String countryCode = mNodeSpot.get("location").get("cc").asText();

        Map<UUID, Object> param = new HashMap<UUID, Object>();
        param.put(SpotRequester.FavorSpot.PARAM_WORK, work);
        param.put(SpotRequester.FavorSpot.PARAM_WISH_OR_BEEN, wishOrBeen);
        param.put(SpotRequester.FavorSpot.PARAM_SPOT_ID, spotId);
        param.put(SpotRequester.FavorSpot.PARAM_COUNTRY_CODE, countryCode);

        new SpotRequester.FavorSpot(mScreenPage, param).req(requestFinishListener);
    }

    public void been() {
        if (!WishBeenUtils.checkLogin(mActivity) || mNodeSpot.get("_id") == null)
            return;

        if (mIsDoingBeen)
            return;

        mIsDoingBeen = true;

        // The pre-toggle state is captured here so that a failed request can restore exactly these
        // values.
        final boolean isAlreadyBeen = mNodeSpot.get("isAlreadyBeen").asBoolean();
        final int currBeenCnt = mNodeSpot.get("beenCount").asInt();

        if (!isAlreadyBeen) {
            // Example: with beenCount 4 and not yet marked, the view shows 5 and on at once, and
            // an error puts back 4 and off.
            onBeenCompleted(currBeenCnt + 1, true);
            new WishBeenToast(mActivity, WishBeenToast.Type.BEEN).show();
            onFavorSpot("add", "been", new Requester.OnErrorRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    mIsDoingBeen = false;

                    // Broadcasts go out only after the server accepts the change, carrying the
                    // node as already updated.
                    BroadcastHandler.sendSpotUpdated(mActivity, mNodeSpot, mScreenPage.hashCode(), BroadcastHandler.CRUDCommand.UPDATE);
                    BroadcastHandler.sendMyInfoUpdated(mActivity, BroadcastHandler.MyInfoUpdateCommand.WISHBOARD_COUNT);
                }

                @Override
                public void onError(Exception e) {
                    mIsDoingBeen = false;

                    onBeenCompleted(currBeenCnt, false);
                    mScreenPage.handleException(e);
                }
            });
        } else {
            // Removal shows no toast; with beenCount 5 the view drops to 4 and off, and an error
            // restores 5 and on.
            onBeenCompleted(currBeenCnt - 1, false);
            onFavorSpot("remove", "been", new Requester.OnErrorRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    mIsDoingBeen = false;

                    BroadcastHandler.sendSpotUpdated(mActivity, mNodeSpot, mScreenPage.hashCode(), BroadcastHandler.CRUDCommand.UPDATE);
                    BroadcastHandler.sendMyInfoUpdated(mActivity, BroadcastHandler.MyInfoUpdateCommand.WISHBOARD_COUNT);
                }

                @Override
                public void onError(Exception e) {
                    mIsDoingBeen = false;

                    onBeenCompleted(currBeenCnt, true);
                    mScreenPage.handleException(e);
                }
            });
        }
    }

    /**
     * Stores the count and flag on the node and forwards them to the view; used for the initial
     * state, each toggle and each rollback.
     */
    public void onBeenCompleted(int beenCount, boolean isAlreadyBeen) {
        mNodeSpot.put("beenCount", beenCount);
        mNodeSpot.put("isAlreadyBeen", isAlreadyBeen);
        mWishBeenActionInterface.setBeenOnOff(beenCount, isAlreadyBeen);
    }

    public void onWishCompleted(int wishCount, boolean isAlreadyWish) {
        mNodeSpot.put("wishCount", wishCount);
        mNodeSpot.put("isAlreadyWish", isAlreadyWish);
        mWishBeenActionInterface.setWishOnOff(wishCount, isAlreadyWish);
    }

    /**
     * Same flow as been(), using the wish fields, the WISH toast and "wish" as the request kind.
     */
    public void wish() {
        if (!WishBeenUtils.checkLogin(mActivity) || mNodeSpot.get("_id") == null)
            return;

        if (mIsDoingWish)
            return;

        mIsDoingWish = true;

        final boolean isAlreadyWish = mNodeSpot.get("isAlreadyWish").asBoolean();
        final int currWishCnt = mNodeSpot.get("wishCount").asInt();

        if (!isAlreadyWish) {
            onWishCompleted(currWishCnt + 1, true);
            new WishBeenToast(mActivity, WishBeenToast.Type.WISH).show();
            onFavorSpot("add", "wish", new Requester.OnErrorRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    mIsDoingWish = false;

                    BroadcastHandler.sendSpotUpdated(mActivity, mNodeSpot, mScreenPage.hashCode(), BroadcastHandler.CRUDCommand.UPDATE);
                    BroadcastHandler.sendMyInfoUpdated(mActivity, BroadcastHandler.MyInfoUpdateCommand.WISHBOARD_COUNT);
                }

                @Override
                public void onError(Exception e) {
                    mIsDoingWish = false;

                    onWishCompleted(currWishCnt, false);
                    mScreenPage.handleException(e);
                }
            });
        } else {
            onWishCompleted(currWishCnt - 1, false);
            onFavorSpot("remove", "wish", new Requester.OnErrorRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    mIsDoingWish = false;

                    BroadcastHandler.sendSpotUpdated(mActivity, mNodeSpot, mScreenPage.hashCode(), BroadcastHandler.CRUDCommand.UPDATE);
                    BroadcastHandler.sendMyInfoUpdated(mActivity, BroadcastHandler.MyInfoUpdateCommand.WISHBOARD_COUNT);
                }

                @Override
                public void onError(Exception e) {
                    mIsDoingWish = false;

                    onWishCompleted(currWishCnt, true);
                    mScreenPage.handleException(e);
                }
            });
        }
    }

}
