package http;

import java.io.IOException;

/**
 * An HTTP reply with a non-2xx status: the request's text, its status code and message.
 */
public class ResponseException extends IOException {

    public ResponseException(String message, int statusCode, String responseMessage) {
        super(message + ": " + statusCode + " " + responseMessage);
    }
}
