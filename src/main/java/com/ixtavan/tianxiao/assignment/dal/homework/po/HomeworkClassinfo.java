/*
 * Maps one row of common_component.assignment_homework_classinfo, which links a homework to a
 * class and stores the class name and head count on the row. The annotations give the SQL builder
 * the table, catalog and column names, and Lombok @Data generates the accessors, equals and
 * hashCode.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "assignment_homework_classinfo", catalog = "common_component")
public class HomeworkClassinfo {

    @Id
    @GeneratedValue
    private Long id;
    // 作业id
    @Column(name = "homework_id")
    private Long homeworkId;
    // 班级id
    @Column(name = "classinfo_id")
    private Long classinfoId;
    // 班级名称
    @Column(name = "classinfo_name")
    private String classinfoName;
    // 班级人数
    @Column(name = "classinfo_number")
    private Integer classinfoNumber;
    // 是否删除
    @Column(name = "is_del")
    private Integer isDel;

}
