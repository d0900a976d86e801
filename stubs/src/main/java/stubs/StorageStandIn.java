// Stands in for the file-storage server (upload.properties storage.upload.url, http://localhost:18080/storage/upload,
// called by util.upload.FileUploadUtils; files are read back under img.server, http://localhost:18080/img/):
// POST /storage/upload?name=<file name>&org_id=..&oss=.. with the file's bytes as the body keeps the file and
// answers {"files":[{"fid":..,"sn":..,"size":..,"url":"<fid>_<sn>.<ext>"}]} (url relative to img.server), or
// status 400 when the body is empty. GET /img/<fid>_<sn>.<ext> gives the kept bytes back (404 when fid and sn
// name no kept file).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class StorageStandIn {

    private static final Map<String, Stored> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_FID = new AtomicLong(1);

    private StorageStandIn() {
    }

    private static final class Stored {
        final String sn;
        final String name;
        final byte[] bytes;

        Stored(String sn, String name, byte[] bytes) {
            this.sn = sn;
            this.name = name;
            this.bytes = bytes;
        }
    }

    static void addTo(HttpStandIn http) {
        http.route("/storage/upload", StorageStandIn::upload);
        http.route("/img/", StorageStandIn::read);
    }

    private static void upload(HttpExchange exchange) throws IOException {
        Map<String, String> p = HttpStandIn.params(exchange);
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        if (bytes.length == 0) {
            HttpStandIn.reply(exchange, 400, "application/json", "{\"msg\":\"empty file\"}");
            return;
        }
        String name = p.getOrDefault("name", "");
        String fid = String.valueOf(NEXT_FID.getAndIncrement());
        String sn = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        FILES.put(fid, new Stored(sn, name, bytes));
        int dot = name.lastIndexOf('.');
        String url = fid + "_" + sn + (dot < 0 ? "" : name.substring(dot));
        HttpStandIn.reply(exchange, 200, "application/json", "{\"files\":[{\"fid\":\"" + fid + "\",\"sn\":\"" + sn
                + "\",\"size\":" + bytes.length + ",\"url\":\"" + url + "\"}]}");
    }

    private static void read(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/img/".length());
        int dot = file.lastIndexOf('.');
        String base = dot < 0 ? file : file.substring(0, dot);
        int sep = base.indexOf('_');
        Stored stored = sep < 0 ? null : FILES.get(base.substring(0, sep));
        if (stored == null || !stored.sn.equals(base.substring(sep + 1))) {
            HttpStandIn.reply(exchange, 404, "text/plain", "no file " + file);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + stored.name + "\"");
        exchange.sendResponseHeaders(200, stored.bytes.length);
        exchange.getResponseBody().write(stored.bytes);
    }
}
