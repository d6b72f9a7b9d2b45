// Stand-in for a WebDAV server (the backup's cloud folder) under /dav/: PUT, HEAD/PROPFIND, DELETE and MKCOL on files kept in memory.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import backend.StandInServer.Reply;
import backend.StandInServer.Req;

public class WebDavApi implements StandInServer.Area {

    /** The one account it accepts (Basic auth). Tests may change it. */
    public String username = "dav-user";
    public String password = "dav-app-password";
    /** Files by path (e.g. "/dav/backup/a.png") and the folders that exist (without the trailing "/"). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Set<String> folders = ConcurrentHashMap.newKeySet();

    @Override
    public void register(StandInServer s) {
        folders.add("/dav");
        s.onPrefix("/dav/", this::handle);
    }

    private Reply handle(Req req) {
        String expected = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(req.header("Authorization"))) {
            return Reply.status(401, "Unauthorized").header("WWW-Authenticate", "Basic realm=\"dav\"");
        }
        String path = req.path.endsWith("/") ? req.path.substring(0, req.path.length() - 1) : req.path;
        boolean parentExists = folders.contains(path.substring(0, path.lastIndexOf('/')));
        switch (req.method) {
            case "HEAD":
            case "PROPFIND":
                // PROPFIND gets HEAD's bare 200 with no body, whereas WebDAV servers answer it
                // with 207 Multi-Status and an XML listing.
                return files.containsKey(path) || folders.contains(path) ? Reply.status(200, "") : Reply.status(404, "Not Found");
            case "PUT":
                if (!parentExists) {
                    return Reply.status(409, "Conflict: no such folder");
                }
                files.put(path, req.body);
                // Overwriting an existing file also gives 201, whereas HTTP expects 200 or 204
                // when an existing resource is replaced.
                return Reply.status(201, "");
            case "MKCOL":
                if (files.containsKey(path) || folders.contains(path)) {
                    return Reply.status(405, "Method Not Allowed");
                }
                if (!parentExists) {
                    return Reply.status(409, "Conflict: no such folder");
                }
                folders.add(path);
                return Reply.status(201, "");
            case "DELETE":
                if (files.remove(path) != null || folders.remove(path)) {
                    files.keySet().removeIf(key -> key.startsWith(path + "/"));
                    folders.removeIf(key -> key.startsWith(path + "/"));
                    return Reply.status(204, "");
                }
                return Reply.status(404, "Not Found");
            default:
                return Reply.status(405, "Method Not Allowed");
        }
    }
}
