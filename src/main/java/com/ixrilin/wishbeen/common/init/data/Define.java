/*
 * Abstract base for the definition holders: it gives them file helpers over internal storage and
 * requires each to expose its JSON through get().
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class Define {
    public boolean delete(String filePath) {
        return WishBeenUtils.deleteFileInInternalStorage(filePath);
    }

    /**
     * Returns null when the file does not exist, so callers must supply their own fallback; other
     * I/O errors become unchecked exceptions.
     */
    public JsonNode read(String filePath) {
        JsonNode node = null;
        try {
            String strJson = WishBeenUtils.readFromInternalStorage(filePath);
            node = JsonUtils.stringToJsonNode(strJson);
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        return node;
    }

    public void write(JsonNode writeNode, String filePath) {
        File f = new File(filePath);

        if (f.isFile() && !f.getParentFile().exists()) {
            f.mkdirs();
        }

        // Stores the node's JSON text and replaces any earlier content of the file.
        WishBeenUtils.writeInInternalStorage(filePath, writeNode.toString());
    }

    public abstract JsonNode get();
}
