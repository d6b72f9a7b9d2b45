package storage;

import java.io.IOException;

/**
 * Byte storage addressed by string keys. Only setCredentials declares no IOException.
 */
public interface Storage {
    void remove(String key) throws IOException;
    boolean contains(String key) throws IOException;
    void put(String key, byte[] bytes) throws IOException;
    void mkdir(String key) throws IOException;
    void setCredentials(String username, String password);
}
