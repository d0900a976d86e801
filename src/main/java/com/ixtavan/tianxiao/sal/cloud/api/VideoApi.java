package com.ixtavan.tianxiao.sal.cloud.api;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The cloud platform's video calls.
 */
@Component
public class VideoApi extends CloudApiSupport {

    /**
     * One page of the day's per-video statistics (date yyyy-MM-dd): data.list of {video_id, date, play_count,
     * complete_count, play_length, flow}, and the number of items of the day in total.
     */
    public JSONObject batchQueryVideoInfo(int page, int pageSize, String date) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("page_size", pageSize);
        params.put("date", date);
        return post("/video/batchQueryVideoInfo", params);
    }

    /**
     * A video's information: data {video_id, name, length (seconds), ...}.
     */
    public JSONObject getVideoInfo(Long videoId) {
        Map<String, Object> params = new HashMap<>();
        params.put("video_id", videoId);
        return post("/video/getInfo", params);
    }
}
