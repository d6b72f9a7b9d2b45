/*
 * Maps an HTTP response to whether the requested resource exists.
 */
package response;

import java.io.IOException;

import http.ResponseException;
import okhttp3.Response;

public class BooleanConverter extends BaseConverter {

    @Override
    public Object convert(Response response) throws IOException {
        return toBoolean(response);
    }

    public Boolean toBoolean(Response response) throws ResponseException {
        // Only a 404 yields false. A 2xx status yields true, and any other status, such as 500,
        // throws ResponseException from checkResponse.
        if (response.isSuccessful() || response.code() != 404) {
            checkResponse(response);
            return true;
        } else {
            return false;
        }
    }

}
