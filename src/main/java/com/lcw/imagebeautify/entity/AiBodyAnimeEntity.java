/*
 * Gson model of a response with three parts: a map of headers, a numeric statusCode, and a body.
 * The body nests Data, whose ImageURL holds the returned image address, beside a RequestId string.
 * Plain getters and setters expose each level.
 */
package com.lcw.imagebeautify.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AiBodyAnimeEntity {

    private HeadersBean headers;
    /**
     * Filled from the JSON key "statusCode" by field name.
     */
    private int statusCode;
    private BodyBean body;

    public HeadersBean getHeaders() {
        return headers;
    }

    public void setHeaders(HeadersBean headers) {
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Each header maps to a list of strings because a header name can carry several values.
     */
    public static class HeadersBean {
        @SerializedName("Access-Control-Allow-Origin")
        private List<String> AccessControlAllowOrigin;
        /**
         * Without an annotation, Gson matches the JSON key "Connection" to this field name
         * exactly, capital letter included.
         */
        private List<String> Connection;
        @SerializedName("Content-Length")
        private List<String> ContentLength;
        @SerializedName("Content-Type")
        private List<String> ContentType;
        /**
         * This field is matched to the key "Date" by its capitalized name, which must stay as it
         * is.
         */
        private List<String> Date;
        @SerializedName("x-acs-request-id")
        private List<String> xacsrequestid;
        @SerializedName("x-acs-trace-id")
        private List<String> xacstraceid;

        public List<String> getDate() {
            return Date;
        }

        public void setDate(List<String> Date) {
            this.Date = Date;
        }

        public List<String> getContentType() {
            return ContentType;
        }

        public void setContentType(List<String> ContentType) {
            this.ContentType = ContentType;
        }

        public List<String> getContentLength() {
            return ContentLength;
        }

        public void setContentLength(List<String> ContentLength) {
            this.ContentLength = ContentLength;
        }

        public List<String> getConnection() {
            return Connection;
        }

        public void setConnection(List<String> Connection) {
            this.Connection = Connection;
        }

        public List<String> getAccessControlAllowOrigin() {
            return AccessControlAllowOrigin;
        }

        public void setAccessControlAllowOrigin(List<String> AccessControlAllowOrigin) {
            this.AccessControlAllowOrigin = AccessControlAllowOrigin;
        }

        public List<String> getXacsrequestid() {
            return xacsrequestid;
        }

        public void setXacsrequestid(List<String> xacsrequestid) {
            this.xacsrequestid = xacsrequestid;
        }

        public List<String> getXacstraceid() {
            return xacstraceid;
        }

        public void setXacstraceid(List<String> xacstraceid) {
            this.xacstraceid = xacstraceid;
        }
    }

    /**
     * Field names here start with capitals so they match the JSON keys Data and RequestId without
     * annotations.
     */
    public static class BodyBean {

        private DataBean Data;
        private String RequestId;

        public DataBean getData() {
            return Data;
        }

        public void setData(DataBean Data) {
            this.Data = Data;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public static class DataBean {

            /**
             * Matched to the key "ImageURL" by exact field name, so renaming this field breaks
             * parsing.
             */
            private String ImageURL;

            public String getImageURL() {
                return ImageURL;
            }

            public void setImageURL(String ImageURL) {
                this.ImageURL = ImageURL;
            }
        }
    }
}
