/*
 * Keeps a most-recent-first list of search keywords as a JSON array in internal storage, one file
 * per caller-given key. Each entry holds KEYWORD, TITLE and DATE_TIME in epoch milliseconds. Each
 * change reads the whole array through getNodeKeywords, edits it in memory and writes the whole
 * array back under the same key, while removeAll deletes the file.
 */
package com.ixrilin.wishbeen.common.common.search.view.sub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.IOException;
import java.util.Calendar;

public class RecentKeywordHandler
{
    public static final String KEYWORD = "KEYWORD";
    public static final String DATE_TIME = "DATE_TIME";
    public static final String TITLE = "TITLE";

    public static void remove(String key, int index)
    {
        ArrayNode nodeKeywords = getNodeKeywords(key);
        // Jackson's ArrayNode.remove returns null and changes nothing for an index outside the
        // array, so a bad index just rewrites the list unchanged.
        nodeKeywords.remove(index);

        WishBeenUtils.writeInInternalStorage(key, nodeKeywords.toString());
    }

    public static void removeAll(String key)
    {
        WishBeenUtils.deleteFileInInternalStorage(key);
    }

    public static void addKeyword(String key, final String keyword, String title)
    {
        addKeyword(key, keyword, title, -1);
    }

    public static void addKeyword(String key, final String keyword, String title, int recentCnt)
    {
        ArrayNode nodeKeywords = getNodeKeywords(key);
        if (nodeKeywords == null)
        {
            nodeKeywords = new ObjectMapper().createArrayNode();
        }

        // Only the first entry whose KEYWORD equals the new keyword is dropped, so re-adding a
        // keyword moves it to the front instead of duplicating it.
        for (int i = 0; i < nodeKeywords.size(); i++)
        {
            JsonNode jsonNode = nodeKeywords.get(i);
            String jsonKeyword = jsonNode.get(KEYWORD).asText();
            if (jsonKeyword.equals(keyword))
            {
                nodeKeywords.remove(i);
                break;
            }
        }

        ObjectNode putNode = new ObjectMapper().createObjectNode();
        putNode.put(KEYWORD, keyword);
        putNode.put(TITLE, title);
        putNode.put(DATE_TIME, Calendar.getInstance().getTimeInMillis());

        nodeKeywords.insert(0, putNode);

        // keep only the most recent recentCnt entries
        if (recentCnt != -1)
        {
            // With recentCnt 10 and 12 entries, index 10 is removed twice, leaving indices 0 to 9;
            // recentCnt 0 removes even the new entry, and other negative values remove nothing.
            for (int i = recentCnt; i >= 0 && i < nodeKeywords.size(); )
                nodeKeywords.remove(i);
        }

        WishBeenUtils.writeInInternalStorage(key, nodeKeywords.toString());
    }

    public static ArrayNode getNodeKeywords(String key)
    {
        String recentKeywords = "";
        try
        {
            recentKeywords = WishBeenUtils.readFromInternalStorage(key);
        }
        catch (IOException e)
        {
            // nothing stored yet: fall back to an empty list
        }

        // A failed read leaves the empty string here; a null parse result is replaced by a new
        // empty array, so callers never receive null.
        ArrayNode arrayNode = (ArrayNode) JsonUtils.stringToJsonNode(recentKeywords);

        return arrayNode == null ? new ObjectMapper().createArrayNode() : arrayNode;

    }
}
