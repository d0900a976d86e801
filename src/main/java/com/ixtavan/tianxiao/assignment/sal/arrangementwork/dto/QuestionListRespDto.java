/*
 * Converts stored questions into list-view rows, copying id, name, type and phase, and adding
 * parsed options and display labels for type and phase.
 */
package com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto;

import com.ixtavan.tianxiao.assignment.common.enums.QuestionPhase;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class QuestionListRespDto {
	private long id;
	private String name;
	private List<String> options;
	private int questionType;
	private String questionTypeStr;
	private int phase;
	private String phaseStr;

	public static List<QuestionListRespDto> parseToDto(List<Question> questions) {
		// A null or empty input list throws IllegalArgumentException instead of producing an empty
		// result.
		Preconditions.checkArgument(CollectionUtils.isNotEmpty(questions),"试题为空");
		List<QuestionListRespDto> dtos = Lists.newArrayList();
		for (Question question : questions) {
			QuestionListRespDto dto = new QuestionListRespDto();
			dto.setId(question.getId());
			dto.setName(question.getName());
			// Blank options leave the field null; otherwise the text is passed to
			// BaseUtils.strToList with the @#@ delimiter.
			if (StringUtils.isNotBlank(question.getOptions())) {
				dto.setOptions(BaseUtils.strToList(question.getOptions(), "@#@"));
			}
			dto.setQuestionType(question.getQuestionType());
			// Each label is looked up from the stored numeric code, so the number field and the
			// text field describe the same value.
			dto.setQuestionTypeStr(QuestionType.getByType(question.getQuestionType()).getLabel());
			dto.setPhase(question.getPhase());
			dto.setPhaseStr(QuestionPhase.getQuestionPhase(question.getPhase()).getLabel());
			dtos.add(dto);
		}
		return dtos;
	}
}
