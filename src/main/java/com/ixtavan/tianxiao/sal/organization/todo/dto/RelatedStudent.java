package com.ixtavan.tianxiao.sal.organization.todo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The student (type 1) or consult user (type 0) a to-do is about.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RelatedStudent {
    private int type;
    private Long studentId;
    private String name;
    private String avatar;

    public RelatedStudent(int type, Long studentId, String name) {
        this.type = type;
        this.studentId = studentId;
        this.name = name;
    }
}
