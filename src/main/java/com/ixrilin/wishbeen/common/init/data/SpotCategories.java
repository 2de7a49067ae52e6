/*
 * Answers lookups over a two-level category tree. Each top-level entry has _id, name and a
 * category2 array of child entries with their own _id and name. Names are found by linear scans
 * that compare _id strings. A miss gives an empty string or null.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SpotCategories extends Define {
    public ArrayNode mNode;

    public SpotCategories(JsonNode nodeData) {
        mNode = (ArrayNode) nodeData;
    }

    public String getCategory1Name(String id) {
        for (int i=0; i<mNode.size(); i++) {
            JsonNode node = mNode.get(i);
            if (node.get("_id").asText().equals(id)) {
                return node.get("name").asText();
            }
        }

        return "";
    }

    /**
     * Only children of the first-level entry whose id matches are searched, so a child id that
     * sits under a different parent returns "".
     */
    public String getCategory2Name(String idCategory1, String idCategory2) {
        for (int i=0; i<mNode.size(); i++) {
            JsonNode node = mNode.get(i);
            if (node.get("_id").asText().equals(idCategory1)) {
                JsonNode nodeCategory2 = node.get("category2");
                for (int j=0; j<nodeCategory2.size(); j++) {
                    JsonNode node2 = nodeCategory2.get(j);
                    if (node2.get("_id").asText().equals(idCategory2)) {
                        return node2.get("name").asText();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Builds new objects holding only _id and name, so the result leaves out the child lists and
     * can be changed without touching mNode.
     */
    public ArrayNode getNodeCategories1() {
        ArrayNode node = new ObjectMapper().createArrayNode();

        for (int i=0; i<mNode.size(); i++) {
            ObjectNode obj = new ObjectMapper().createObjectNode();
            obj.put("_id", mNode.get(i).get("_id").asText());
            obj.put("name", mNode.get(i).get("name").asText());
            node.add(obj);
        }

        return node;
    }

    /**
     * Returns the stored node itself, children included, so edits to it show up in mNode; null
     * when no id matches.
     */
    public ObjectNode getNodeCategory1(String idCategory) {
        for (int i=0; i<mNode.size(); i++) {
            JsonNode node = mNode.get(i);
            if (node.get("_id").asText().equals(idCategory)) {
                return (ObjectNode) node;
            }
        }

        return null;
    }

    @Override
    public ArrayNode get() {
        return mNode;
    }
}
