/*
 * Contract for supplying a spot search parameter, creating a list adapter for a screen page, and
 * applying a search result JSON tree to that adapter.
 */
package com.ixrilin.wishbeen.common.spot.search;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.spot.SpotListAdapter;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;

public interface SpotListHandler {
    SpotParam getParamSpot();

    SpotListAdapter createAdapter(ScreenPage fragment);
    void doPostSearch(SpotListAdapter adapter, JsonNode rootNode);
}
