/*
 * Wraps a cost-type list, an array of entries each keyed by an integer value, and lets callers
 * find an entry or its name by that value; the first match wins.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class CostTypes extends Define{
    public ArrayNode mNode;

    public CostTypes(JsonNode nodeData) {
        mNode = (ArrayNode) nodeData;
    }

    public JsonNode getCostType(int value) {
        for (int i=0; i<mNode.size(); i++) {
            JsonNode node = mNode.get(i);
            if (node.get("value").asInt() == value) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns "" when no entry matches, and also when the matching entry lacks name, since path
     * yields a missing node.
     */
    public String getCostTypeName(int value) {
        if (getCostType(value) == null) {
            return "";
        }
        else {
            return getCostType(value).path("name").asText();
        }
    }

    @Override
    public ArrayNode get() {
        return mNode;
    }
}
