/*
 * Pairs question rows with totalNum, which is set independently of the list's size.
 */
package com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

@Data
public class QuestionRespDto {
	private int totalNum;
	List<QuestionListRespDto> questionList = Lists.newArrayList();
}
