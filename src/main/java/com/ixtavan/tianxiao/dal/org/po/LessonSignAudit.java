/*
 * Lombok-generated data holder pairing a lesson id with a student count and four per-status
 * counts.
 */
package com.ixtavan.tianxiao.dal.org.po;

import lombok.Data;

@Data
public class LessonSignAudit {
    private Long lessonId;
    private Integer studentCount;
    private Integer unsignCount;
    private Integer signCount;
    private Integer leaveCount;
    private Integer absentCount;

}
