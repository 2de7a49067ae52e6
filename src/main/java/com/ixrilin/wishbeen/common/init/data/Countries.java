/*
 * Maps country codes to display names through an object keyed by code; an unknown code gives ""
 * because path returns a missing node.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Countries extends Define {
    public ObjectNode mNode;

    public Countries(JsonNode nodeData) {
        mNode = (ObjectNode) nodeData;
    }

    public String getCountryName(String countrycode) {
        return mNode.path(countrycode).asText();
    }

    @Override
    public ObjectNode get() {
        return mNode;
    }
}
