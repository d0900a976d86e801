/*
 * Holds a teacher id and name used in teacher search.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherlist;

import lombok.Data;

/**
 * 老师搜索的部分dto
 *
 */
@Data
public class TeacherSearchDto {
    private Long   teacherId;
    private String teacherName;
}
