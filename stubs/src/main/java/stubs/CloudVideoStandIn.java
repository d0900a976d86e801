// Stands in for the cloud video/live platform of the online school (config.properties baijiacloud.api.url,
// http://localhost:18080/cloud) that 048's VideoApi and RoomApi post their signed forms to (partner_id, timestamp
// and sign are taken, not checked). Live rooms: POST /cloud/room/create (title, start_time, end_time in seconds,
// type) keeps a room and answers data.room_id; /cloud/room/update (room_id, title, start_time, end_time) and
// /cloud/room/delete (room_id) change or drop it (code 1 for a room it does not hold); GET /cloud/_data/rooms lists
// the rooms it holds. Videos and their daily statistics are the platform's own: they are put in with POST
// /cloud/_data/video (video_id, name, length in seconds) and /cloud/_data/flow (video_id, date yyyy-MM-dd,
// play_count, complete_count, play_length, flow; one item per video and date); /cloud/video/getInfo (video_id)
// answers a video (code 1 when unknown) and /cloud/video/batchQueryVideoInfo (page, page_size, date) a page of the
// date's items by video id, with the date's number of items as the top-level "total".
// Replies are {"code":..,"msg":..,"data":..}.
package stubs;

import static stubs.HttpStandIn.isBlank;
import static stubs.HttpStandIn.answer;
import static stubs.HttpStandIn.json;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

final class CloudVideoStandIn {

    private static final Map<Long, Map<String, Object>> ROOMS = new ConcurrentSkipListMap<>();
    private static final Map<Long, Map<String, Object>> VIDEOS = new ConcurrentHashMap<>();
    /** Flow items by "date#video_id" (video ids zero-padded, so the keys of a date sort by video id). */
    private static final Map<String, Map<String, Object>> FLOWS = new ConcurrentSkipListMap<>();
    private static final AtomicLong NEXT_ROOM = new AtomicLong(18_000_001);

    private CloudVideoStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/cloud/room/create", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("title")) || isBlank(p.get("start_time")) || isBlank(p.get("end_time"))) {
                answer(exchange, 1, "title, start_time and end_time are required", null);
                return;
            }
            Map<String, Object> room = new LinkedHashMap<>();
            room.put("room_id", NEXT_ROOM.getAndIncrement());
            room.put("title", p.get("title"));
            room.put("start_time", Long.valueOf(p.get("start_time")));
            room.put("end_time", Long.valueOf(p.get("end_time")));
            room.put("type", p.get("type") == null ? 0 : Integer.valueOf(p.get("type")));
            ROOMS.put((Long) room.get("room_id"), room);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("room_id", room.get("room_id"));
            answer(exchange, 0, "", data);
        });
        http.route("/cloud/room/update", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            Map<String, Object> room = room(p);
            if (room == null) {
                answer(exchange, 1, "no such room", null);
                return;
            }
            for (String key : new String[] {"title", "start_time", "end_time"}) {
                if (!isBlank(p.get(key))) {
                    room.put(key, key.equals("title") ? p.get(key) : (Object) Long.valueOf(p.get(key)));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("room_id", room.get("room_id"));
            answer(exchange, 0, "", data);
        });
        http.route("/cloud/room/delete", exchange -> {
            Map<String, Object> room = room(HttpStandIn.params(exchange));
            if (room == null) {
                answer(exchange, 1, "no such room", null);
                return;
            }
            ROOMS.remove((Long) room.get("room_id"));
            answer(exchange, 0, "", null);
        });
        http.route("/cloud/_data/rooms", exchange -> answer(exchange, 0, "", new ArrayList<Object>(ROOMS.values())));
        http.route("/cloud/_data/video", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("video_id", Long.valueOf(p.get("video_id")));
            video.put("name", p.get("name"));
            video.put("length", Long.valueOf(p.get("length")));
            VIDEOS.put((Long) video.get("video_id"), video);
            answer(exchange, 0, "", video);
        });
        http.route("/cloud/_data/flow", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("video_id", Long.valueOf(p.get("video_id")));
            item.put("date", p.get("date"));
            for (String key : new String[] {"play_count", "complete_count", "play_length", "flow"}) {
                item.put(key, Long.valueOf(p.get(key)));
            }
            FLOWS.put(p.get("date") + "#" + String.format("%020d", (Long) item.get("video_id")), item);
            answer(exchange, 0, "", item);
        });
        http.route("/cloud/video/getInfo", exchange -> {
            String id = HttpStandIn.params(exchange).get("video_id");
            Map<String, Object> video = id == null ? null : VIDEOS.get(Long.valueOf(id));
            if (video == null) {
                answer(exchange, 1, "no such video", null);
            } else {
                answer(exchange, 0, "", video);
            }
        });
        http.route("/cloud/video/batchQueryVideoInfo", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            int page = Integer.parseInt(p.getOrDefault("page", "1"));
            int size = Integer.parseInt(p.getOrDefault("page_size", "100"));
            List<Object> day = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : FLOWS.entrySet()) {
                if (e.getKey().startsWith(p.get("date") + "#")) {
                    day.add(e.getValue());
                }
            }
            int from = Math.min(Math.max(page - 1, 0) * size, day.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", day.subList(from, Math.min(from + size, day.size())));
            HttpStandIn.reply(exchange, 200, "application/json",
                    "{\"code\":0,\"msg\":\"\",\"data\":" + json(data) + ",\"total\":" + day.size() + "}");
        });
    }

    private static Map<String, Object> room(Map<String, String> p) {
        String id = p.get("room_id");
        return isBlank(id) ? null : ROOMS.get(Long.valueOf(id));
    }
}
