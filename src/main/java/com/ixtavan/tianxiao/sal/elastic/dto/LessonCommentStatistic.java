/*
 * Holds one lesson's student and teacher comment counts and scores, and builds an instance from a
 * generic key-value map.
 */
package com.ixtavan.tianxiao.sal.elastic.dto;

import com.ixtavan.tianxiao.util.json.JacksonUtil;

import lombok.Data;

import java.io.IOException;
import java.util.Map;

@Data
public class LessonCommentStatistic {

    private Long lessonId;
    private Long courseId;
    private Long orgId;
    private Long lessonStartTime;
    private Long lessonEndTime;
    private String syncDateStr;
    private Long syncDate;
    private Long studentCount;
    private Long studentCommentCount;
    private Long studentTotalScore;
    private Long teacherId;
    private Long teacherCommentCount;
    private Long teacherTotalScore;
    private Integer delStatus;

    /**
     * Serializes the map to JSON with JacksonUtil and reads it back as this class, so values reach
     * fields by matching key names.
     */
    public static LessonCommentStatistic fromMap(Map<String, Object> map) {
        try {
            return JacksonUtil.str2Obj(JacksonUtil.obj2Str(map), LessonCommentStatistic.class);
        } catch (IOException e) {
            // The checked IOException becomes unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
