/*
 * Holds one survey server reply, or a request that failed to connect, with flags and two tokens
 * fixed at construction. getContentUrl() is the only derived value, and it parses the body again
 * on each call.
 */
package com.pollfish.classes;

import org.json.JSONObject;

/** A survey server reply, or a failed request (connection error). */
public class ServerResponse {
    private final int statusCode;
    private final String body;
    private final String url;
    /**
     * True when the request failed to connect; statusCode and body then hold whatever the caller
     * passed.
     */
    private final boolean connectionError;
    private final boolean hasSurvey;
    private final boolean loadContent;
    private final String timestampToken;
    private final String messageToken;

    public ServerResponse(int statusCode, String body, String url, boolean connectionError, String receivedAt,
                          boolean hasSurvey, boolean loadContent, String timestampToken, String messageToken,
                          boolean cached) {
        this.statusCode = statusCode;
        this.body = body;
        this.url = url;
        this.connectionError = connectionError;
        this.hasSurvey = hasSurvey;
        this.loadContent = loadContent;
        this.timestampToken = timestampToken;
        this.messageToken = messageToken;
    }

    public int getStatusCode() { return statusCode; }

    public String getBody() { return body; }

    public String getUrl() { return url; }

    public boolean isConnectionError() { return connectionError; }

    public boolean hasSurvey() { return hasSurvey; }

    public boolean shouldLoadContent() { return loadContent; }

    public String getTimestampToken() { return timestampToken; }

    public String getMessageToken() { return messageToken; }

    public String getContentUrl() {
        try {
            // Gives null when "content_url" is absent; a body that is null or not JSON ends in the
            // catch and also gives null.
            return new JSONObject(body).optString("content_url", null);
        } catch (Exception e) {
            return null;
        }
    }
}
