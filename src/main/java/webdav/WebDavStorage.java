/*
 * Maps the Storage operations onto WebDAV HTTP methods: contains sends HEAD, remove DELETE, put
 * PUT with the bytes and mkdir MKCOL. Each goes through call, which adds a Basic Authorization
 * header once setCredentials has run and hands the response to a converter. Requests run
 * synchronously with execute, so callers must stay off the Android main thread.
 */
package webdav;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import response.BooleanConverter;
import response.Converter;
import response.VoidConverter;
import storage.Storage;

/**
 * Storage on a WebDAV server over OkHttp. Keys are the full URLs of files and folders (folders end
 * with "/"); setCredentials sets the account the requests sign in with.
 */
public class WebDavStorage implements Storage {

    private final OkHttpClient client;
    private String credential;

    public WebDavStorage(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void setCredentials(String username, String password) {
        // Credentials.basic encodes "username:password" in Base64 after "Basic "; calling this
        // again replaces the account.
        credential = Credentials.basic(username, password);
    }

    @Override
    public boolean contains(String key) throws IOException {
        return (Boolean) call(key, "HEAD", null, new BooleanConverter());
    }

    @Override
    public void remove(String key) throws IOException {
        call(key, "DELETE", null, new VoidConverter());
    }

    @Override
    public void put(String key, byte[] bytes) throws IOException {
        // A null media type sends the bytes without a Content-Type header.
        call(key, "PUT", RequestBody.create(null, bytes), new VoidConverter());
    }

    @Override
    public void mkdir(String key) throws IOException {
        call(key, "MKCOL", null, new VoidConverter());
    }

    private Object call(String url, String method, RequestBody body, Converter converter) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).method(method, body);
        if (credential != null) {
            builder.header("Authorization", credential);
        }
        // The response is closed as soon as the converter returns, so a converter must read
        // everything it needs inside convert.
        try (Response response = client.newCall(builder.build()).execute()) {
            return converter.convert(response);
        }
    }
}
