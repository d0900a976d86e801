package com.ixtavan.tianxiao.biz.message.dto.request;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A group message to send: subject, content, type and its receivers as comma-separated ids of fans, students
 * and classes (whose students receive it).
 */
@Data
public class GroupMsgSendRequestDto {

    private String subject;

    private String content;

    private Integer msgType;

    private String fanIds;

    private String studentIds;

    private String courseIds;

    public List<Long> getFanIdList() {
        return toIdList(fanIds);
    }

    public List<Long> getStudentIdList() {
        return toIdList(studentIds);
    }

    public List<Long> getCourseIdList() {
        return toIdList(courseIds);
    }

    private static List<Long> toIdList(String ids) {
        List<Long> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(Long.valueOf(id.trim()));
                }
            }
        }
        return list;
    }
}
