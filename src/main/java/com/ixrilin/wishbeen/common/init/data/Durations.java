/*
 * Keeps the duration list as a JSON array and returns it unchanged through get(); the constructor
 * requires an array node.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class Durations extends Define{
    public ArrayNode mNode;

    public Durations(JsonNode nodeData) {
        mNode = (ArrayNode) nodeData;
    }

    @Override
    public ArrayNode get() {
        return mNode;
    }
}
