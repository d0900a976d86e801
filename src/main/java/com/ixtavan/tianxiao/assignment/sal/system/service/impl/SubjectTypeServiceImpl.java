/*
 * Serves list, create, rename, fetch and soft-delete operations for subject types, the second
 * level under a subject, each scoped to the current user's client id. Methods that take a subject
 * id first load that subject through SubjectDao and check its client. Methods that take a type id
 * check the client id stored on the type itself. Question counts from QuestionDao feed the list
 * view and block deletion of a type that is still in use. Every write sets operatorId and
 * updateTime from the current user, and creation also sets creatorId and createTime.
 */
package com.ixtavan.tianxiao.assignment.sal.system.service.impl;

import com.ixtavan.tianxiao.assignment.common.dto.IdAndNameDto;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.question.dao.QuestionDao;
import com.ixtavan.tianxiao.assignment.dal.system.dao.SubjectDao;
import com.ixtavan.tianxiao.assignment.dal.system.dao.SubjectTypeDao;
import com.ixtavan.tianxiao.assignment.dal.system.po.Subject;
import com.ixtavan.tianxiao.assignment.dal.system.po.SubjectType;
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectRespDto;
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectTypeBaseDto;
import com.ixtavan.tianxiao.assignment.sal.system.service.SubjectTypeService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SubjectTypeServiceImpl implements SubjectTypeService {
	public static final String TIANXIAO_SUBJECT_REDIS_PRE = "TIANXIAO_SUBJECT_";
	
	@Autowired
	private SubjectDao subjectDao;
	@Autowired
	private SubjectTypeDao subjectTypeDao;
	/**
	 * Supplies per-type question counts for the list view and for the in-use check on delete.
	 */
	@Autowired
	private QuestionDao questionDao;

	/**
	 * Lists the types under one subject with their question counts. The parent subject must exist
	 * and belong to the current client. An empty type list returns early, so no count query runs
	 * with an empty id set.
	 */
	@Override
	public List<SubjectRespDto> getSubjectTypeList(long subjectId) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		Subject subject = subjectDao.getSubjectById(subjectId);
		if(subject == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "一级分类不存在");
		}
		// Comparing longValue() compares the numbers. Comparing two Long objects with != would
		// compare references.
		if(subject.getClientId().longValue() != user.getClientId().longValue()){
			throw new BusinessException(AssignmentErrorCode.NO_AUTH, "您查看操作该分类");
		}
		List<SubjectType> subjectTypes = subjectTypeDao.getAllSubjectTypes(subjectId);
		List<SubjectRespDto> dtos = Lists.newArrayList();
		if(CollectionUtils.isEmpty(subjectTypes)){
			return dtos;
		}
		
		// Counts are looked up by type id alone. A type with no questions has no entry and is
		// reported as 0.
		Map<Long, Long> countMap = questionDao.getSubjectTypeCountByIds(BaseUtils.getPropertiesList(subjectTypes, "id"));
		for(SubjectType subjectType : subjectTypes){
			SubjectRespDto dto = new SubjectRespDto();
			dto.setId(subjectType.getId());
			dto.setSubjectId(subjectType.getSubjectId());
			dto.setName(subjectType.getName());
			Long count = countMap.get(subjectType.getId());
			dto.setCount(count == null ? 0L : count);
			dtos.add(dto);
		}
		
		return dtos;
	}

	/**
	 * Creates a type under an existing subject of the current client and returns the new id. No id
	 * is set here before subjectTypeDao.save, so the returned value is whatever save leaves on the
	 * entity.
	 */
	@Override
	public long save(SubjectTypeBaseDto request) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		if(request.getSubjectId() == null){
			throw new BusinessException(AssignmentErrorCode.IS_EXIST, "一级分类不能为空");
		}
		if(StringUtils.isBlank(request.getName())){
			throw new BusinessException(AssignmentErrorCode.IS_EXIST, "er级分类名称不能为空");
		}
		Subject subject = subjectDao.getSubjectById(request.getSubjectId());
		if(subject == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "一级分类不存在");
		}
		// If either client id is null, longValue() throws a NullPointerException instead of a
		// BusinessException.
		if(subject.getClientId().longValue() != user.getClientId().longValue()){
			throw new BusinessException(AssignmentErrorCode.NO_AUTH, "您无权操作该分类");
		}
		// Names must be unique within one subject for this client. The same name may appear under
		// different subjects.
		SubjectType subjectType = subjectTypeDao.getByNameAndSubjectId(user.getClientId(), request.getName(), request.getSubjectId());
		if(subjectType != null){
			throw new BusinessException(AssignmentErrorCode.IS_EXIST, "二级分类名称已被占用");
		}
		subjectType = new SubjectType();
		subjectType.setName(request.getName());
		subjectType.setClientId(user.getClientId());
		subjectType.setSubjectId(request.getSubjectId());
		// On creation, the creator and the last operator are both the current user, and both
		// timestamps are set.
		subjectType.setCreatorId(user.getId());
		subjectType.setCreateTime(new Date());
		subjectType.setOperatorId(user.getId());
		subjectType.setUpdateTime(new Date());
		subjectTypeDao.save(subjectType);
		return subjectType.getId();
	}

	/**
	 * Soft-deletes a type and returns its id. Ownership is judged by the type's own client id, not
	 * by its parent's. The question check passes only the type id, with no client argument as in
	 * the subject delete.
	 */
	@Override
	public long delete(long id) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		SubjectType subjectType = subjectTypeDao.getSubjectTypeById(id);
		if(subjectType == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "二级分类不存在");
		}
		if(subjectType.getClientId().longValue() != user.getClientId().longValue()){
			throw new BusinessException(AssignmentErrorCode.NO_AUTH, "您无权操作该二级分类");
		}
		// A non-empty map means at least one question still uses this type.
		Map<Long, Long> mapCount = questionDao.getSubjectTypeCountByIds(Sets.newHashSet(id));
		if(!CollectionUtils.isEmpty(mapCount)){
			throw new BusinessException(AssignmentErrorCode.IS_USED, "二级分类下还有题目");
		}
		subjectType.setIsDel(DeleteStatus.DELETED.getValue());
		subjectType.setOperatorId(user.getId());
		subjectType.setUpdateTime(new Date());
		// The whole entity is passed, with isDel, operator and time changed together.
		subjectTypeDao.update(subjectType);
		return subjectType.getId();
	}

	/**
	 * Renames a type and returns its id. The clash lookup uses the stored subjectId, not
	 * request.getSubjectId(), so a rename never moves a type to another subject. The operator and
	 * update time are refreshed before the full-entity update.
	 */
	@Override
	public long modify(SubjectTypeBaseDto request) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		if(request.getId() == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "二级分类不存在");
		}
		if(StringUtils.isBlank(request.getName())){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "二级分类名称不存在");
		}
		SubjectType subjectType = subjectTypeDao.getSubjectTypeById(request.getId());
		if(subjectType == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "二级分类不存在");
		}
		if(subjectType.getClientId().longValue() != user.getClientId().longValue()){
			throw new BusinessException(AssignmentErrorCode.NO_AUTH, "您无权操作该分类");
		}
		
		// The duplicate check runs only when the name changes, so resubmitting the current name is
		// accepted.
		if(StringUtils.isNotBlank(request.getName()) && !subjectType.getName().equals(request.getName()) && 
				subjectTypeDao.getByNameAndSubjectId(user.getClientId(), request.getName(), subjectType.getSubjectId()) != null){
			throw new BusinessException(AssignmentErrorCode.IS_EXIST, "二级分类名称已使用");
		}
		subjectType.setName(request.getName());
		subjectType.setOperatorId(user.getId());
		subjectType.setUpdateTime(new Date());
		subjectTypeDao.update(subjectType);
		return subjectType.getId();
	}

	/**
	 * Returns the id, name and parent subject id of one type, after checking that it exists and
	 * belongs to the current client.
	 */
	@Override
	public SubjectTypeBaseDto getSubjectTypeById(long id) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		
		SubjectType subjectType = subjectTypeDao.getSubjectTypeById(id);
		if(subjectType == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "二级分类不存在");
		}
		if(subjectType.getClientId().longValue() != user.getClientId().longValue()){
			throw new BusinessException(AssignmentErrorCode.NO_AUTH, "您无权操作该分类");
		}
		
		SubjectTypeBaseDto dto = new SubjectTypeBaseDto();
		dto.setId(subjectType.getId());
		dto.setName(subjectType.getName());
		dto.setSubjectId(subjectType.getSubjectId());
		return dto;
	}

	/**
	 * Returns id and name pairs for the types of one subject. A missing parent subject yields an
	 * empty list here, whereas getSubjectTypeList throws NOT_FOUND. A parent that belongs to
	 * another client still throws NO_AUTH.
	 */
	@Override
	public List<IdAndNameDto> getAllSubjectTypes(long subjectId) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		List<IdAndNameDto> dtos = Lists.newArrayList();
		Subject subject = subjectDao.getSubjectById(subjectId);
		if(subject == null){
			return dtos;
		}
		if(subject.getClientId().longValue() != user.getClientId().longValue()){
			throw new BusinessException(AssignmentErrorCode.NO_AUTH, "您无权操作该分类");
		}
		List<SubjectType> types = subjectTypeDao.getAllSubjectTypes(subjectId);
		for(SubjectType type : types){
			IdAndNameDto dto = new IdAndNameDto();
			dto.setId(type.getId());
			dto.setName(type.getName());
			dtos.add(dto);
		}
		return dtos;
	}
}
