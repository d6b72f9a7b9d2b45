/*
 * Turns an OkHttp Response into a typed value, possibly throwing IOException.
 */
package response;

import java.io.IOException;

import okhttp3.Response;

public interface Converter<T> {

    T convert(Response response) throws IOException;
}
