/*
 * Carries a lesson id, an open id and a message flag, and converts them to and from JSON with
 * Gson.
 */
package com.ixtavan.tianxiao.sal.common.dto;

import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public final class InviteCardTaskDto {
    private Integer lessonId;
    private String openId;
    private Boolean sendWechatMsg;

    public static InviteCardTaskDto fromJson(String json) {
        // Blank input, including input of only whitespace, returns null and is never passed to
        // Gson.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return new Gson().fromJson(json, InviteCardTaskDto.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
