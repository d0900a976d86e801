/*
 * Lombok data holder linking a lesson to its class, with the lesson times left.
 */
package com.ixtavan.tianxiao.dal.solr.dto;

import lombok.Data;

@Data
public class ClassLesson {
  private Long classId;
  private Long lessonId;
  private Integer leftLessonTimes;
}
