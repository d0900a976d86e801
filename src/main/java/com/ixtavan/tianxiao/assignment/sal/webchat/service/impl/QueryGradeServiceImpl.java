/*
 * Serves grade lookup for logged-in users and for a public query page, which finds students by
 * mobile plus verification code or by name, depending on the grade's type. Each path that needs a
 * Grade loads it through getGrade, which throws a BusinessException when the id is unknown. The
 * results join GradeStudent rows with DoorGod users for names, covers and mobiles, and with
 * OrgInfoService for the organization name and logo. Grade record ids leave query as MD5Utils.KL
 * output and come back into detail, which reads them with MD5Utils.JM, so those two calls must
 * stay paired. Viewing a detail also writes back a read status and a search time.
 */
package com.ixtavan.tianxiao.assignment.sal.webchat.service.impl;

import com.ixtavan.doorgod.dao.DoorGodClientDao;
import com.ixtavan.doorgod.dao.DoorGodUserDao;
import com.ixtavan.doorgod.po.DoorGodClient;
import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.GradeSelectType;
import com.ixtavan.tianxiao.assignment.common.enums.GradeStudentStatus;
import com.ixtavan.tianxiao.assignment.common.enums.GradeSwitch;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.common.util.MD5Utils;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeDao;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeStudentDao;
import com.ixtavan.tianxiao.assignment.dal.grade.dto.StudentGradeListDto;
import com.ixtavan.tianxiao.assignment.dal.grade.po.Grade;
import com.ixtavan.tianxiao.assignment.dal.grade.po.GradeStudent;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.OrgInfo;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.service.OrgInfoService;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.grade.GradeQueryResultDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.grade.StudentGradeDetailDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.enums.DoorgodUserRole;
import com.ixtavan.tianxiao.assignment.sal.webchat.service.QueryGradeService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.VerifyCodeUtil;
import com.beust.jcommander.internal.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class QueryGradeServiceImpl implements QueryGradeService {

	private static final Logger log = LoggerFactory.getLogger(QueryGradeServiceImpl.class);
	
	@Resource
	private GradeDao gradeDao;
	@Resource
	private GradeStudentDao gradeStudentDao;
	@Resource
	private DoorGodUserDao doorGodUserDao;
	@Resource
	private DoorGodClientDao doorGodClientDao;
	@Resource
	private OrgInfoService orgInfoService;
	
	@Override
	public List<StudentGradeListDto> list(BaseLoginUser baseLoginUser, PageDto pageDto) {
		log.debug("[user list]--------[user id]={}",baseLoginUser.getUserId());
		// The user id, the ON value of GradeSwitch and the paging go to the DAO, where any
		// filtering and ordering happen.
		List<StudentGradeListDto> list = gradeDao.listStudentGrade(baseLoginUser.getUserId(),GradeSwitch.ON.getStatus(),pageDto);
		return list;
	}

	@Override
	public StudentGradeDetailDto detail(String studentGradeId) {
		// MD5Utils.JM must yield a decimal integer string here, otherwise Integer.parseInt throws
		// NumberFormatException.
		Integer id = Integer.parseInt(MD5Utils.JM(studentGradeId));
		GradeStudent gs = gradeStudentDao.getById(id);
		if(gs == null){
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"学生成绩不存在");
		}
		Grade g = getGrade(gs.getGradeId());
	
		DoorGodUser dgu = doorGodUserDao.getById(gs.getUserId());
		
		StudentGradeDetailDto dto = new StudentGradeDetailDto();
		dto.setScore(gs.getScore());
		dto.setComment(gs.getComment());
		dto.setGradeName(g.getName());
		dto.setRank(gs.getRank());
		dto.setStudentName(dgu.getUserName());
		dto.setHeadUrl(dgu.getCover());
		// The organization name comes from the org id of the currently logged-in user, not from
		// the grade's client, so a login context must be present when this runs.
		OrgInfo orgInfo = orgInfoService.getOrgInfo(BaseLoginUtil.getCurrentUser().getOrgId(), 0L);
		dto.setOrgName(orgInfo.getOrgName());
		
		//把状态改为已读
		gs.setStatus(GradeStudentStatus.READ.getStatus());
		gs.setSearchTime(new Date());
		// Only status and searchTime are written back, so no other field of gs is saved again;
		// this runs after the DTO is filled, so the returned data is unaffected.
		gradeStudentDao.update(gs, new String[]{"status","searchTime"});
		return dto;
	}

	@Override
	@Transactional
	public List<GradeQueryResultDto> query(Long gradeId, String mobile, String code, String name) {
		Grade g = getGrade(gradeId);
		// Both bounds compare against the current time in milliseconds and are inclusive: with
		// endTime equal to now, the check "endTime < now" is false and the query passes.
		if(g.getStartTime().getTime()>new Date().getTime()){
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"未到开启查询时间，不得查询");
		}
		if(g.getEndTime().getTime() < new Date().getTime()){
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"已过截止查询时间，不得查询");
		}
		//根据手机号或姓名搜索学生
		List<DoorGodUser> users;
		// The grade's type decides which inputs matter: a mobile-type grade ignores name, and any
		// other type ignores mobile and code.
		if(GradeSelectType.MOBILE.getStatus()==g.getType()){
			users = searchByMobile(g.getClientId(),mobile,code);
		}else{
			users = searchByName(g.getClientId(),name);
		}
		
		//学生不存在时
		if(CollectionUtils.isEmpty(users)){
			// No matching user gives null here, while matching users without GradeStudent rows
			// give an empty list from bulidQueryResult.
			return null;
		}
		
		Map<Long, DoorGodUser> doorGodUserMap = BaseUtils.listToMap(users, "id");
		Set<Long> doorGodUserIds = BaseUtils.getPropertiesList(users, "id");
		//查询存在的成绩
		List<GradeStudent> gradeStudents = gradeStudentDao.getByGradeIdAndUserIds(gradeId, doorGodUserIds);
		
		//组装返回
		return bulidQueryResult(doorGodUserMap,gradeStudents);
	}
	
	
	private List<DoorGodUser> searchByMobile(Long clientId ,String mobile,String code){
		if(StringUtils.isBlank(mobile)){
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"手机号为空");
		}
		// The code is checked under the key prefix tx:hw:grade_ before any user lookup; the delete
		// below must use the same prefix.
		if(!VerifyCodeUtil.valid(true, mobile, code, "tx:hw:grade_")){
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"验证码错误");
		}
		List<DoorGodUser> result = doorGodUserDao.getUsersByNameOrMobile(clientId, null, mobile);
		// The code is deleted only after a successful check, so one code allows one search; a
		// failed check throws before this line and leaves the code in place.
		VerifyCodeUtil.delete(true, mobile, code,"tx:hw:grade_");
		return result;
	}
	private List<DoorGodUser> searchByName(Long clientId ,String name){
		if(StringUtils.isBlank(name)){
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"学生姓名为空");
		}
		List<DoorGodUser> result = doorGodUserDao.getUsersByNameOrMobile(clientId, name, null);
		return result;
	}

	private List<GradeQueryResultDto> bulidQueryResult(Map<Long, DoorGodUser> doorGodUserMap,
			List<GradeStudent> gradeStudents) {
		List<GradeQueryResultDto> list = Lists.newArrayList();
		if(CollectionUtils.isEmpty(gradeStudents)){
			return list;
		}
		for(GradeStudent gs : gradeStudents){
			GradeQueryResultDto dto = new GradeQueryResultDto();
			// Each record id goes through MD5Utils.KL, the counterpart of the JM call in detail.
			dto.setStudentGradeId(MD5Utils.KL(String.valueOf(gs.getId())));
			DoorGodUser user = doorGodUserMap.get(gs.getUserId());
			dto.setName(user.getUserName());
			// The pattern masks the four digits after the first three in an eleven-digit run, so
			// 12345678901 becomes 123****8901; a mobile without such a run is kept unchanged.
			dto.setMobile(user.getUserMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
			dto.setHeadUrl(user.getCover());
			list.add(dto);
		}
		return list;
	}
	@Override
	public StudentGradeListDto readyToQuery(Long gradeId) {
		Grade g = getGrade(gradeId);
		StudentGradeListDto dto = new StudentGradeListDto();
		dto.setName(g.getName());
		dto.setStartTime(g.getStartTime());
		dto.setEndTime(g.getEndTime());
		dto.setType(g.getType());
		// The organization is found through a staff-role user of the grade's client (with 0L as
		// the second argument), then that user's client record and its org id, whose info supplies
		// the name and logo.
		DoorGodUser user = doorGodUserDao.getUserByParams(g.getClientId(), 0L, DoorgodUserRole.STAFF.getRole());
		DoorGodClient client = doorGodClientDao.getById(user.getClientId());
		OrgInfo orgInfo = orgInfoService.getOrgInfo(client.getOrgId(), 0L);
		dto.setOrgName(orgInfo.getOrgName());
		dto.setLogo(orgInfo.getLogo());
		return dto;
	}
	
	/**
	 * Used by detail, query and readyToQuery; a missing grade raises PARAM_ERROR instead of
	 * returning null, so callers use the result directly.
	 */
	public Grade getGrade(Long gradeId) {
		Grade g = gradeDao.getById(gradeId);
		if(g == null){
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"成绩不存在");
		}
		return g;
	}
}
