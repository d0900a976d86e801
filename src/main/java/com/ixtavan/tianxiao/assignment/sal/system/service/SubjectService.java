/*
 * Declares the subject operations: keyword listing, creation from a bare name, update, removal,
 * id-and-name listing and lookup by id.
 */
package com.ixtavan.tianxiao.assignment.sal.system.service;

import com.ixtavan.tianxiao.assignment.common.dto.IdAndNameDto;
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectBaseDto;
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectRespDto;

import java.util.List;

public interface SubjectService {
	public List<SubjectRespDto> getSubjectList(String nameKey);
	/**
	 * Creation takes only a name and returns nothing, so callers get no id back.
	 */
	public void save(String name);
	public long modify(SubjectBaseDto request);
	public void delete(long id);
	public List<IdAndNameDto> getAllSubjects();
	public SubjectBaseDto getSubjectById(long id);
}
