/*
 * Declares the service contract for an organization's teacher records: saving from a
 * TeacherInfoRequest, list, page and id-batch lookups returning OrgTeacherInfoDto, deletion,
 * removal and reuse by id, and lookups by open id, mobile, user id or cascade id. Most methods
 * take an org id, typed Long in some and int or Integer in others, so callers must convert.
 */
package com.ixtavan.tianxiao.sal.teacher.api;

import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeacherInfoDto;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeachersDto;
import com.ixtavan.tianxiao.sal.teacher.dto.request.TeacherInfoRequest;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgTeacherService {

	OrgTeacherInfoDto saveTeacher(Long orgId, TeacherInfoRequest teacherInfo, Long szManagerId);
	
	OrgTeacherInfoDto saveTeacherOld(Long orgId, TeacherInfoRequest teacherInfo, Long szManagerId);

	/**
	 * 机构用户分页管理列表
	 */
	List<OrgTeacherInfoDto> list(Long orgId, Long lastId, Integer pageSize);
	
	List<OrgTeacherInfoDto> listByOrgTeacherIds(Long orgId, List<Long> orgTeacherIds);
	
	/**
	 * Takes the same arguments as listByOrgTeacherIds but returns a map keyed by Long instead of a
	 * list.
	 */
	Map<Long, OrgTeacherInfoDto> queryMapByOrgTeacherIds(Long orgId, List<Long> orgTeacherIds);
	
	void del(Long teacherId);
	
	OrgTeacherInfoDto detail(Long teacherId);

	List<OrgTeachersDto> getAndUpdateOrgTeacherByOpenId(Long orgId, String openId);
	
	/**
	 * The only method here that declares BussinessException, so callers must be ready to handle
	 * it.
	 */
	OrgTeachersDto getAndUpdateOrgStudentByMobile(Long orgId, String mobile, String name, String openId) throws BussinessException;

	/**
	 * Pages through a PageDto, whereas list(Long, Long, Integer) takes a lastId and pageSize
	 * directly.
	 */
	List<OrgTeacherInfoDto> listPage(Long orgId, PageDto pageDto);
	
	OrgTeacher getByUserId(long uid);
	
	int getTeacherIds(long orgId);

	List<OrgTeacherInfoDto> list(TeacherInfoRequest request);
	
	void removeTeacher(Integer orgId,Collection<Long> teacherIds);

	void reUseTeacher(int orgId, List<Long> teacherIds);

	/**
	 * Unlike removeTeacher, this takes an extra int confirm and returns an int.
	 */
	int removeAllTeachers(int orgId,int confirm);

	Long getUserIdByCascadeId(Long orgId, Integer cascadeId);
}
