/*
 * Keeps the tour-theme array; getAllThemes, getSelectableThemes and get all return the same stored
 * array, so an edit made through one shows in the others.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class TourThemes extends Define {
    public ArrayNode mNode;

    public TourThemes(JsonNode nodeData) {
        mNode = (ArrayNode) nodeData;
    }

    public ArrayNode getAllThemes() {
        return mNode;
    }

    public JsonNode getSelectableThemes() {
        return mNode;
    }

    @Override
    public ArrayNode get() {
        return mNode;
    }
}
