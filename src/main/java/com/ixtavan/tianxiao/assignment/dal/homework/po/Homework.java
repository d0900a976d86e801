/*
 * Maps one row of assignment_homework to a Lombok bean, with the sqlbuilder annotations naming
 * each column and id filled from the generated key. HomeworkQuestion and HomeworkStudent rows
 * point back to it through homeworkId, and HomeworkListServiceImpl reads id, name, type and
 * publicTime from it.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A homework or exam (type = ClientType code) of a client: its status (HomeworkStatus), publish and deadline times, the
 * number of questions, the full exam score and the average score of the corrected students.
 */
@Data
@Entity
@Table(name = "assignment_homework", catalog = "common_component")
public class Homework {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "client_id")
    private Long clientId;

    @Column(name = "name")
    private String name;

    @Column(name = "type")
    private Integer type;

    @Column(name = "status")
    private Integer status;

    @Column(name = "corrected")
    private Integer corrected;

    @Column(name = "count")
    private Integer count;

    @Column(name = "publish_time")
    private Date publicTime;

    @Column(name = "latest_time")
    private Date latestTime;

    @Column(name = "assignment_time")
    private Date assignmentTime;

    @Column(name = "duration")
    private Integer duration;

    /**
     * examScore is the paper's full score, while score below holds the average; both are boxed, so
     * either can be null.
     */
    @Column(name = "exam_score")
    private Float examScore;

    @Column(name = "score")
    private Float score;

    @Column(name = "creator_id")
    private Long creatorId;

    @Column(name = "operator_id")
    private Long operatorId;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
