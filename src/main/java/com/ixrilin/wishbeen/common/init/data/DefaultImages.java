/*
 * Holds the default-image settings as a JSON object and exposes it unchanged through get(); the
 * constructor requires an object node.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class DefaultImages extends Define {
    public ObjectNode mNode;

    public DefaultImages(JsonNode nodeData) {
        mNode = (ObjectNode) nodeData;
    }

    @Override
    public ObjectNode get() {
        return mNode;
    }
}
