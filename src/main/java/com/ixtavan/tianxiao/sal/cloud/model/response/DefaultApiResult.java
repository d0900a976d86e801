/*
 * Holds the cloud platform's answer as code, msg and data, filled in by of(). isSuccess counts a
 * code of 0 as success.
 */
package com.ixtavan.tianxiao.sal.cloud.model.response;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * The cloud video platform's answer: code (0 success), msg and the data object.
 */
@Data
public class DefaultApiResult {

    private int code;
    private String msg;
    private JSONObject data;

    public boolean isSuccess() {
        return code == 0;
    }

    public static DefaultApiResult of(JSONObject answer) {
        DefaultApiResult result = new DefaultApiResult();
        // fastjson's getIntValue gives 0 for an absent code, so an answer without a code counts as
        // success.
        result.setCode(answer.getIntValue("code"));
        result.setMsg(answer.getString("msg"));
        result.setData(answer.getJSONObject("data"));
        return result;
    }
}
