/*
 * Serves list, create, rename, fetch and soft-delete operations for subjects, each scoped to the
 * client id of the user returned by BaseLoginUtil.getCurrentUser(). Every method reads the current
 * user first. Methods that read or change one existing subject check that its client id matches
 * the user's, and throw a BusinessException with NO_AUTH otherwise. QuestionDao supplies question
 * counts and SubjectTypeDao supplies child type counts. Both feed the list view, and a subject is
 * not deleted while either count is non-zero.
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
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectBaseDto;
import com.ixtavan.tianxiao.assignment.sal.system.dto.SubjectRespDto;
import com.ixtavan.tianxiao.assignment.sal.system.service.SubjectService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SubjectServiceImpl implements SubjectService{
	@Autowired
	private SubjectDao subjectDao;
	@Autowired
	private SubjectTypeDao subjectTypeDao;
	/**
	 * Used for per-subject question counts, both to fill the list counts and for the in-use check
	 * before deletion.
	 */
	@Autowired
	private QuestionDao questionDao;
	
	/**
	 * Returns every subject of the current client, optionally narrowed to names containing
	 * nameKey, each with its question count. The filter runs in memory after the DAO call and is
	 * case-sensitive: with subjects named Math and math, a key of "Ma" keeps only Math. A blank or
	 * null key skips filtering.
	 */
	@Override
	public List<SubjectRespDto> getSubjectList(String nameKey) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		List<Subject> subjects = subjectDao.getAllSubjects(user.getClientId());
		List<SubjectRespDto> dtos = Lists.newArrayList();
		if(StringUtils.isNotBlank(nameKey) && subjects != null){
			subjects = subjects.stream().filter(subject -> StringUtils.contains(subject.getName(), nameKey)).collect(Collectors.toList());
		}
		// A null list from the DAO also returns here, so callers get an empty list, never null,
		// and no count query runs for an empty set.
		if(CollectionUtils.isEmpty(subjects)){
			return dtos;
		}
		// The result map is keyed by subject id. The client id is passed as a string. A subject
		// with no questions has no entry in the map.
		Map<Long, Long> sujectCountMap = questionDao.getSubjectCountByIds(BaseUtils.getPropertiesList(subjects, "id"), user.getClientId() + "");
		for(Subject subject : subjects){
			SubjectRespDto dto = new SubjectRespDto();
			dto.setId(subject.getId());
			dto.setName(subject.getName());
			Long count = sujectCountMap.get(subject.getId());
			// A missing map entry means no questions, so the count is 0 rather than null.
			dto.setCount(count == null ? 0L : count);
			dtos.add(dto);
		}
		
		return dtos;
	}

	/**
	 * Creates a subject for the current client after checking that none of that client's subjects
	 * already has the name. The lookup is scoped by client, so two clients may each hold a subject
	 * with the same name.
	 */
	@Override
	public void save(String name) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		//判断一级分类名称是否被占用
		Subject subject = subjectDao.getByName(user.getClientId(), name);
		if(subject != null){
			throw new BusinessException(AssignmentErrorCode.IS_EXIST, "一级分类名称已被占用");
		}
		//保存一级分类
		subject = new Subject();
		subject.setClientId(user.getClientId());
		subject.setName(name);
		subjectDao.save(subject);
	}

	/**
	 * Renames a subject and returns its id. The checks run in order: missing id, blank name,
	 * missing subject, ownership, then name clash. A request for another client's subject
	 * therefore fails with NO_AUTH before its name is compared.
	 */
	@Override
	public long modify(SubjectBaseDto request) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		if(request.getId() == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "一级分类不存在");
		}
		if(StringUtils.isBlank(request.getName())){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "一级分类名称不存在");
		}
		Subject subject = subjectDao.getSubjectById(request.getId());
		if(subject == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "一级分类不存在");
		}
		if(!Objects.equals(subject.getClientId(), user.getClientId())){
			throw new BusinessException(AssignmentErrorCode.NO_AUTH, "您无权操作该分类");
		}
		// The duplicate lookup runs only when the name actually changes. This way, resubmitting
		// the current name does not collide with the subject itself.
		if(StringUtils.isNotBlank(request.getName()) && !subject.getName().equals(request.getName()) && 
				subjectDao.getByName(user.getClientId(), request.getName()) != null){
			throw new BusinessException(AssignmentErrorCode.IS_EXIST, "一级分类名称已使用");
		}
		subject.setName(request.getName());
		// Only the name column is written.
		subjectDao.update(subject, "name");
		return subject.getId();
	}
	
	/**
	 * Returns only the id and name of one subject, after checking that it exists and belongs to
	 * the current client.
	 */
	@Override
	public SubjectBaseDto getSubjectById(long id) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		Subject subject = subjectDao.getById(id);
		if(subject == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "一级分类不存在");
		}
		if(!Objects.equals(subject.getClientId(), user.getClientId())){
			throw new BusinessException(AssignmentErrorCode.NO_AUTH, "您无权参看该分类");
		}
		SubjectBaseDto dto = new SubjectBaseDto();
		dto.setId(subject.getId());
		dto.setName(subject.getName());
		return dto;
	}

	/**
	 * Soft-deletes a subject only when nothing depends on it. It first checks for subject types
	 * counted by SubjectTypeDao, then for questions counted by QuestionDao. If either check fails,
	 * it throws IS_USED and leaves the row untouched.
	 */
	@Override
	public void delete(long id) {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		Subject subject = subjectDao.getSubjectById(id);
		if(subject == null){
			throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "一级分类不存在");
		}
		if(!Objects.equals(subject.getClientId(), user.getClientId())){
			throw new BusinessException(AssignmentErrorCode.NO_AUTH, "您无权参看该分类");
		}
		int count = subjectTypeDao.getCountBySubjectId(id, true);
		if(count != 0){
			throw new BusinessException(AssignmentErrorCode.IS_USED, "一级分类下还有二级分类，不能删除");
		}
		Map<Long, Long> countMap = questionDao.getSubjectCountByIds(Sets.newHashSet(id), user.getClientId() + "");
		// A non-empty map means at least one question still uses this subject.
		if(!CollectionUtils.isEmpty(countMap)){
			throw new BusinessException(AssignmentErrorCode.IS_USED, "一级分类已被使用，不能删除");
		}
		// The row stays in place and only its isDel column is updated.
		subject.setIsDel(DeleteStatus.DELETED.getValue());
		subjectDao.update(subject, "isDel");
	}

	/**
	 * Lists id and name pairs for every subject of the current client, without the name filter or
	 * question counts that getSubjectList adds.
	 */
	@Override
	public List<IdAndNameDto> getAllSubjects() {
		BaseLoginUser user = BaseLoginUtil.getCurrentUser();
		List<Subject> subjects = subjectDao.getAllSubjects(user.getClientId());
		List<IdAndNameDto> dtos = Lists.newArrayList();
		for(Subject subject : subjects){
			IdAndNameDto dto = new IdAndNameDto();
			dto.setId(subject.getId());
			dto.setName(subject.getName());
			dtos.add(dto);
		}
		return dtos;
	}
}
