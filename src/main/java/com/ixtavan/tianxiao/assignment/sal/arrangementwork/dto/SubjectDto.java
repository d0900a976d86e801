package com.ixtavan.tianxiao.assignment.sal.arrangementwork.dto;

import com.ixtavan.tianxiao.assignment.common.dto.IdAndNameDto;
import com.ixtavan.tianxiao.assignment.dal.system.po.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A subject with its knowledge points, for the question picker.
 */
@Data
public class SubjectDto {

    private Long id;
    private String name;
    private List<IdAndNameDto> subjectTypes;

    /**
     * One dto per subject, with the knowledge points the map holds for it (none: an empty list).
     */
    public static List<SubjectDto> parseToDto(List<Subject> subjects, Map<Long, List<IdAndNameDto>> subjectTypes) {
        List<SubjectDto> dtos = new ArrayList<SubjectDto>();
        for (Subject subject : subjects) {
            SubjectDto dto = new SubjectDto();
            dto.setId(subject.getId());
            dto.setName(subject.getName());
            List<IdAndNameDto> types = subjectTypes.get(subject.getId());
            dto.setSubjectTypes(types == null ? new ArrayList<IdAndNameDto>() : types);
            dtos.add(dto);
        }
        return dtos;
    }
}
