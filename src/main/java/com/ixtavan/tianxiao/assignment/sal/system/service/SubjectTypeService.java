/*
 * Declares subject-type operations: listing and id-and-name listing under one subject id, plus
 * creation, update, removal and lookup by type id.
 */
package com.ixtavan.tianxiao.assignment.sal.system.service;

import com.ixtavan.tianxiao.assignment.common.dto.IdAndNameDto;
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectRespDto;
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectTypeBaseDto;

import java.util.List;

public interface SubjectTypeService {
	/**
	 * Items come back as SubjectRespDto, the same element type SubjectService lists.
	 */
	public List<SubjectRespDto> getSubjectTypeList(long subjectId);
	public long save(SubjectTypeBaseDto request);
	public long delete(long id);
	public long modify(SubjectTypeBaseDto request);
	public SubjectTypeBaseDto getSubjectTypeById(long id);
	public List<IdAndNameDto> getAllSubjectTypes(long subjectId);
}
