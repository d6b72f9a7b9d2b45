/*
 * Base for response converters, giving subclasses a check that turns any non-2xx OkHttp response
 * into a ResponseException carrying the URL, status code and message.
 */
package response;

import http.ResponseException;
import okhttp3.Response;

public abstract class BaseConverter<T> implements Converter<T> {

    protected void checkResponse(Response response) throws ResponseException {
        if (!response.isSuccessful()) {
            String message = "Error contacting " + response.request().url();
            throw new ResponseException(message, response.code(), response.message());
        }
    }
}
