/*
 * Stores post tags as an array of groups, each with a type number and a text array, and returns
 * one group's texts by type.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class PostTags extends Define {
    public ArrayNode mNode;

    public PostTags(JsonNode nodeData) {
        // A non-array argument fails the cast and falls back to an empty array; null passes the
        // cast and leaves mNode null.
        try {
            mNode = (ArrayNode) nodeData;
        }
        catch (Exception e) {
            mNode = new ObjectMapper().createArrayNode();
        }
    }

    /**
     * The first group with a matching type wins; with no match, a new empty array is returned
     * instead of null.
     */
    public ArrayNode getPostTagsInType(int type) {
        for (int i=0; i<mNode.size(); i++) {
            JsonNode node = mNode.get(i);
            if (node.get("type").asInt() == type) {
                return (ArrayNode) node.get("text");
            }
        }

        return new ObjectMapper().createArrayNode();
    }

    @Override
    public ArrayNode get() {
        return mNode;
    }
}
