/*
 * Finishes a sign-in after the server has answered. The user object from the response is stored
 * first, and then the app locale is re-applied with its current value. Only when the locale update
 * calls back are the sign-complete broadcast sent and push notifications configured. Subclasses
 * override login to start a specific provider's sign-in.
 */
package com.ixrilin.wishbeen.common.sign;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.notification.gcm.PushConfigure;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.WishBeenLocale;
import com.ixrilin.wishbeen.common.init.data.User;

import java.util.Locale;

/**
 * 로그인 베이스
 */
public class BaseLogin {

    public ScreenPage mScreenPage;

    public BaseLogin(ScreenPage page) {
        mScreenPage = page;
    }

    /**
     * Starts the sign-in of the concrete provider. The base class has no provider, so it does
     * nothing.
     */
    public void login() {
    }

    /**
     * Expects a response node whose "user" field is a JSON object. The broadcast and the push
     * setup run inside the updateLocale callback, so neither happens until that update reports
     * back.
     */
    public void completeLogin(JsonNode nodeData) {
        ObjectNode userInfo = (ObjectNode) nodeData.get("user");
        User.getInstance().set(userInfo);
        final WishBeenLocale wishBeenLocale = Initializer.getInstance().locale;
        wishBeenLocale.updateLocale(mScreenPage,
                wishBeenLocale.getCurrentLocale(), //거주 지 초기 설정
                new DefaultEventListener<Locale>() {
                    @Override
                    public void onEvent(Locale obj) {
                        BroadcastHandler.sendSignComplete(mScreenPage.getBaseActivity(), true);
                        PushConfigure.configPush(mScreenPage.getBaseActivity());
                    }
                }
        );
    }
}
