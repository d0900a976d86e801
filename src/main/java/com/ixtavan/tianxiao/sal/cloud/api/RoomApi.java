/*
 * Builds the parameter maps for creating, updating and deleting a cloud live room. Each map goes
 * to the inherited signed post, and each JSON answer is wrapped in a DefaultApiResult. Create and
 * update share times(), which sets the title and the start and end times.
 */
package com.ixtavan.tianxiao.sal.cloud.api;

import com.ixtavan.tianxiao.sal.cloud.model.response.DefaultApiResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The cloud platform's live-room calls; times go as seconds since the epoch.
 */
@Component
public class RoomApi extends CloudApiSupport {

    /** A new room; data.room_id is its id. */
    public DefaultApiResult createRoom(String title, Date startTime, Date endTime, Integer type) {
        Map<String, Object> params = times(title, startTime, endTime);
        // A null type is sent as 0.
        params.put("type", type == null ? 0 : type);
        return DefaultApiResult.of(post("/room/create", params));
    }

    public DefaultApiResult updateRoom(Long roomId, String title, Date startTime, Date endTime) {
        Map<String, Object> params = times(title, startTime, endTime);
        params.put("room_id", roomId);
        return DefaultApiResult.of(post("/room/update", params));
    }

    public DefaultApiResult deleteRoom(Long roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        return DefaultApiResult.of(post("/room/delete", params));
    }

    private static Map<String, Object> times(String title, Date startTime, Date endTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        // Millisecond epoch time divided by 1000 drops the fraction, so 1700000000999 ms becomes
        // 1700000000. A null date throws NullPointerException here.
        params.put("start_time", startTime.getTime() / 1000);
        params.put("end_time", endTime.getTime() / 1000);
        return params;
    }
}
