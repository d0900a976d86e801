/*
 * Carries a student id with its source and destination consulter ids; Lombok generates the
 * accessors.
 */
package com.ixtavan.tianxiao.biz.consult.dto.request;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code compare only the three fields here and ignore the BaseDto fields.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class MergeConsulterRequestDto extends BaseDto {

  private static final long serialVersionUID = -508975212343609746L;
  private Long sourceConsulter; // 原归属咨询师
  private Long destConsulter; // 新归属咨询师
  private Long studentId; // 学生id
}
