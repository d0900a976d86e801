/*
 * Holds selected question overviews and their ids, both lists starting empty; Lombok generates
 * accessors.
 */
package com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

@Data
public class SelectedQuestionDto {
	List<QuestionOverviewDto> details = Lists.newArrayList();
	List<Long> ids = Lists.newArrayList();
}
