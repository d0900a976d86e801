/*
 * Maps one row of the assignment_homework_student_answer table in the common_component catalog:
 * one student's answer to one homework question, with the grader's feedback, score and correction
 * details. Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Table(name = "assignment_homework_student_answer", catalog = "common_component")
@Entity
@Data
public class HomeworkStudentAnswer implements Serializable {
	/**
	 * Primary key marked as generated, so callers do not assign it.
	 */
	@GeneratedValue
	@Id
	private Long id;
	@Column(name = "homework_id")
	private Long homeworkId;
	@Column(name = "user_id")
	private Long userId;
	@Column(name = "homework_student_id")
	private Long homeworkStudentId;
	@Column(name = "question_id")
	private Long questionId;
	@Column(name = "answer")
	private String answer;
	@Column(name = "answer_image")
	private String answerImage;
	@Column(name = "answer_voice")
	private String answerVoice;
	@Column(name = "comment")
	private String comment;
	@Column(name = "comment_image")
	private String commentImage;
	@Column(name = "comment_voice")
	private String commentVoice;
	/**
	 * Uses the Float wrapper, so an unscored answer can hold null rather than zero.
	 */
	@Column(name = "score")
	private Float score;
	@Column(name = "create_time")
	private Date createTime;
	@Column(name = "update_time")
	private Date updateTime;
	/**
	 * The correct fields record when, by whom and with what status the answer was graded.
	 */
	@Column(name = "correct_time")
	private Date correctTime;
	@Column(name = "correct_id")
	private Long correctId;
	@Column(name = "correct_name")
	private String correctName;
	@Column(name = "correct_status")
    private Integer correctStatus;
}
