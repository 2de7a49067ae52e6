package com.ixrilin.wishbeen.common.requester.core.exception;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.ixrilin.wishbeen.common.requester.core.HttpQuery;

/**
 * The server answered, but with a nonzero "resultCode". The body looks like
 * {"resultCode":98,"errors":["message shown to the user", ...]}; the messages in "errors" are the
 * ones the screens show.
 */
public class RequestException extends Exception {

    public int mResultCode;
    public ArrayNode mErrors;

    public RequestException(JsonNode nodeData, HttpQuery query) {
        super("ResultCode : " + nodeData.path("resultCode").asInt() + ", ReqUri : " + query.getUri()
                + ", Response : " + nodeData.toString());

        mResultCode = nodeData.path("resultCode").asInt();

        // A body without an "errors" array gives an empty one, so callers reading entry 0 get "".
        JsonNode errors = nodeData.path("errors");
        if (errors.isArray()) {
            mErrors = (ArrayNode) errors;
        } else {
            mErrors = JsonNodeFactory.instance.arrayNode();
        }
    }

    public int getResultCode() {
        return mResultCode;
    }

    public ArrayNode getErrors() {
        return mErrors;
    }

    /**
     * The error message at index, or "" when there is none.
     */
    public String getUserMessage(int index) {
        return mErrors.path(index).asText();
    }
}
