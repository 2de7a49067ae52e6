/*
 * Keeps the transport-type list as a JSON array and returns it as is from get(); anything but an
 * array fails the constructor's cast.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class TransportTypes extends Define {
    public ArrayNode mNode;

    public TransportTypes(JsonNode nodeData) {
        mNode = (ArrayNode) nodeData;
    }

    @Override
    public ArrayNode get() {
        return mNode;
    }
}
