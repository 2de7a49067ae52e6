/*
 * Builds GET requests that fetch Facebook share counts and comments, each a Requester subclass
 * that puts its path and query into the URI from a UUID-keyed parameter map. The keys are random
 * per run, so callers must use these constants.
 */
package com.ixrilin.wishbeen.common.requester;

import c.a.a.a.Shorthand;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.Map;
import java.util.UUID;

public class SocialRequester {
    public static class FacebookCount extends Requester {
        public static final UUID PARAM_POST_IDS = UUID.randomUUID();

        public FacebookCount (ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);
            setMethod("GET");
            // Encodes String.valueOf of the value, so a missing key is sent as the text "null".
            setUri("/fbCount?postIds=" + com.ixrilin.wishbeen.common.utils.Utils.encodeParam(String.valueOf(params.get(PARAM_POST_IDS))));
        }
    }

    public static class FacebookComments extends Requester {
        public static final UUID PARAM_POST_ID = UUID.randomUUID();
        public static final UUID PARAM_NEXT_PAGE = UUID.randomUUID();

        public FacebookComments (ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);
            setMethod("GET");
            // With a next-page entry, its value is appended verbatim after "&", so it must already
            // be a name=value query fragment. Unlike FacebookCount, neither value is URL-encoded
            // here.
            if (params.containsKey(PARAM_NEXT_PAGE)) {
                setUri(Shorthand.builder("/fbComments?postId=").append(params.get(PARAM_POST_ID)).append("&").append(params.get(PARAM_NEXT_PAGE)).toString());
            } else {
                setUri(Shorthand.builder("/fbComments?postId=").append(params.get(PARAM_POST_ID)).toString());
            }
        }
    }
}
