/*
 * Describes one HTTP request (method, content type, host, URI and parameter map) and holds its
 * result data and a more-data flag, all as public fields with getters and setters. A new query is
 * GET with JSON content. Multipart content turns the method into POST when getMethod is read.
 * getContentType adds a charset suffix to every other content type.
 */
package com.ixrilin.wishbeen.common.requester.core;

import java.util.Map;
import java.util.UUID;

/**
 * 전송할 쿼리의 형태를 규정한다.<br>
 */
public class HttpQuery {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT = "application/text";
    public static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";

    /**
     * This field is static and not final, so a change here applies to every query, existing and
     * new.
     */
    public static String CHAR_SET = "UTF-8";

    /**
     * Stays null until setParam is called. Code that reads it back, such as the image uploader's
     * success path, relies on the requester having set it.
     */
    public Map<UUID, Object> mParam;
    public String mUri;

    public String mMethod;
    public String mContentType;

    // 요청 호스트 URL
    public String mRequestHostUrl;

    // Request 결과로 받아온 데이터
    public Object mData;

    // 추가 데이터 존재 유무
    public boolean mHasMoreData;

    public HttpQuery() {
        mMethod = METHOD_GET;
        mContentType = CONTENT_TYPE_JSON;
    }

    public String getCharSet() {
        return CHAR_SET;
    }

    public String getContentType() {
        // For example, JSON gives "application/json; charset=UTF-8", while multipart is returned
        // without a charset.
        if (!mContentType.equals(CONTENT_TYPE_MULTIPART)) {
            return mContentType + "; charset=" + CHAR_SET;
        }
        return mContentType;
    }

    public Object getData() {
        return mData;
    }

    /**
     * 호출 방식을 반환 한다.
     *
     * @return 호출 방식(GET, POST, PUT DELETE)
     */
    public String getMethod() {
        // Reading the method rewrites mMethod to POST for multipart, so an earlier setMethod with
        // another verb is lost on the next read.
        if (mContentType.equals(CONTENT_TYPE_MULTIPART)) {
            mMethod = METHOD_POST;
        }
        return mMethod;
    }

    public Map<UUID, Object> getParam() {
        return mParam;
    }

    public String getRequestHostUrl() {
        return mRequestHostUrl;
    }

    public String getUri() {
        return mUri;
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    /**
     * This goes through getMethod, so multipart counts as POST. Only GET and DELETE give false;
     * any other method string, including an unknown one, gives true.
     */
    public boolean hasOutput() {
        String method = getMethod();
        return !method.equals(METHOD_GET) && !method.equals(METHOD_DELETE);
    }

    public void setContentType(final String contentType) {
        mContentType = contentType;
    }

    public void setData(final Object data) {
        this.mData = data;
    }

    public void setHasMoreData(final boolean hasMoreData) {
        this.mHasMoreData = hasMoreData;
    }

    public void setMethod(final String method) {
        this.mMethod = method;
    }

    public void setParam(final Map<UUID, Object> param) {
        this.mParam = param;
    }

    public void setRequestHostUrl(final String requestHostUrl) {
        this.mRequestHostUrl = requestHostUrl;
    }

    public void setUri(final String uri) {
        mUri = uri;
    }

}
