/*
 * Converter for responses with no useful body. It only checks the status, throwing
 * ResponseException on a non-2xx code, and returns null.
 */
package response;

import java.io.IOException;

import okhttp3.Response;

public class VoidConverter extends BaseConverter {

    @Override
    public Object convert(Response response) throws IOException {
        return parseVoid(response);
    }

    public Void parseVoid(Response response) throws IOException {
        checkResponse(response);
        return null;
    }
}
