/*
 * Lets an organization enter charge data and read it back. It writes paid price, lesson counts and
 * charge settings onto signup and course records, and builds per-student and per-course signup
 * views from signups, courses, students, refunds and lesson progress. Writes go through
 * saveOrUpdateSignupCourse, addCourseInfo and batchSaveKexiaoInfo, and each validates or filters
 * its input before calling the DAOs. Reads go through getStudentSignupInfoDtoList and
 * getCourseSignupInfoDtoList, and checkInfo reuses the first for one student. The time of an entry
 * and the entering cascade id are stored alongside the data. A null cascade id is stored as 0, and
 * each view turns the stored id into an operator name through the organization's cascade map.
 */
package com.ixtavan.tianxiao.biz.service.impl;

import com.ixtavan.tianxiao.biz.service.StudentSignupCourseService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.constant.ChargeType;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupSupplementType;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.StudentCourseApi;
import com.ixtavan.tianxiao.sal.common.dto.StudentCourseBase;
import com.ixtavan.tianxiao.sal.course.constant.CourseErrorCode;
import com.ixtavan.tianxiao.sal.course.dto.SupplementCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.request.StudentKexiaoInfoReq;
import com.ixtavan.tianxiao.sal.course.dto.response.AddInfoResponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseSignupInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.StudentSignupInfoDto;
import com.ixtavan.tianxiao.sal.kexiao.service.KexiaoChangeLogService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.signup.dto.AddSignupInfoDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class StudentSignupCourseServiceImpl implements StudentSignupCourseService
{
	private static final Logger log = LoggerFactory.getLogger(StudentSignupCourseServiceImpl.class); 
	
	@Resource
	OrgStudentCourseDao orgStudentCourseDao;
	
	@Resource
	OrgSignupCourseDao orgSignupCourseDao;
	
	@Resource
	OrgCourseDao orgCourseDao;
	
	@Resource
    OrgStudentDao orgStudentDao;
	
	@Resource
	private OrgAccountDao orgAccountDao;
	
	/**
	 * Gives the organization's cascade-id-to-name map that fills every operator field in this
	 * class.
	 */
	@Resource
	private TxCascadeCredentialService txCascadeCredentialService;
	
	@Resource
    private OrgSignupRefundDao orgSignupRefundDao;
	
	@Resource
    private KexiaoChangeLogService changeLogService;
	
	/**
	 * Supplies, per class, a user-id-keyed map of arranged and finished lesson counts for the
	 * student list view.
	 */
	@Resource
    private StudentCourseApi studentCourseApi;
	
	/**
	 * Resolves the student's user id, then reuses the list query with the given ids as class ids,
	 * the OLD supplement filter and no paging, so only that user's records come back.
	 */
	@Override
	public List<StudentSignupInfoDto> checkInfo(Long orgId, Long studentId, List<Long> courseIds)
	{
		log.debug("---------checkInfo courseIds={}",courseIds);
		Long userId = orgStudentDao.getUserId(studentId);
		List<StudentSignupInfoDto> result = getStudentSignupInfoDtoList(orgId, courseIds, Lists.newArrayList(userId), SignupSupplementType.OLD.getCode(), null);
		return result;
	}

	/**
	 * Validates every entry against the organization, writes price and lesson count onto each
	 * signup record, then returns a summary of the courses named by the request's courseId values.
	 */
	@Override
	public List<AddInfoResponseDto> saveOrUpdateSignupCourse(Long orgId,Long cascadeId, List<AddSignupInfoDto> list)
	{
		log.debug("-----saveOrUpdateSignupCourse list={}",list);
		if (CollectionUtils.isEmpty(list))
		{
			return Collections.EMPTY_LIST;
		}
		
		//保存录入信息
		List<Long> courseIds = Lists.newArrayList();
		for (AddSignupInfoDto a : list)
		{
			courseIds.add(a.getCourseId());
		}
		// Checking covers the whole list before updateSignupCourses runs, so an unknown signup id,
		// or one whose course belongs to another organization, is rejected before the first write.
		checkSignupCoursesOrg(orgId, list);
		updateSignupCourses(cascadeId, list);
		return signupInfoResult(courseIds);
	}
	
	/**
	 * Each signup id must exist, and its course's org number must equal the account number of
	 * orgId. A missing account or number gives a null orgNumber, which rejects every entry.
	 */
	private void checkSignupCoursesOrg(Long orgId, List<AddSignupInfoDto> list){
		Long orgNumber = getOrgNumber(orgId);
		for (AddSignupInfoDto a : list)
		{
			OrgSignupCourse o = orgSignupCourseDao.getById(a.getSignupCourseId());
			if(o == null){
				throw new BussinessException(SignupErrorCode.PURCHASE_ID_INVALIDATE);
			}
			Map<Long, OrgCourse> courseMap = orgCourseDao.getOrgCourseMap(Lists.newArrayList(o.getOrgCourseId()));
			OrgCourse course = courseMap.get(o.getOrgCourseId());
			if(course == null || orgNumber == null || course.getOrgNumber() == null
					|| course.getOrgNumber().longValue() != orgNumber.longValue()){
				throw new BussinessException(SignupErrorCode.PURCHASE_ID_INVALIDATE);
			}
		}
	}
	
	private void updateSignupCourses(Long cascadeId,List<AddSignupInfoDto> updateList){
		if(CollectionUtils.isEmpty(updateList)){
			return;
		}
		//更新报名信息
		for (AddSignupInfoDto a : updateList)
		{
			OrgSignupCourse o = orgSignupCourseDao.getById(a.getSignupCourseId());
			log.debug("--------------OrgSignupCourse={}",o);
			if(o!=null){
				o.setPayPrice(a.getPayPrice());
				o.setLessonCount(a.getPayCount());
				o.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
				o.setKexiaoTime(new Date());
				o.setUpdateTime(new Date());
				// Stored as an int; a null cascade id becomes 0.
				o.setKexiaoCascadeId(cascadeId!=null?cascadeId.intValue():0);
				
				// Only the named columns are written. payCount becomes lessonCount, and the charge
				// unit is forced to by-times.
				orgSignupCourseDao.update(o, new String[]{"payPrice","lessonCount","chargeUnit","updateTime","kexiaoTime","kexiaoCascadeId"});
				
			}else{
				throw new BussinessException(SignupErrorCode.PURCHASE_ID_INVALIDATE);
			}
		}
	}
	
	
	/**
	 * Builds the response from the stored course rows, so price and lesson count (freq) are the
	 * course's own values, not the amounts just written to the signup records.
	 */
	private List<AddInfoResponseDto> signupInfoResult(List<Long> courseIds){
		//封装结果返回
		List<OrgCourse> courseList = orgCourseDao.getCourseList(courseIds, null, null,null,null,null, new String[]{});
		List<AddInfoResponseDto> result = Lists.newArrayList();
		for (OrgCourse o : courseList)
		{
			AddInfoResponseDto dto = new AddInfoResponseDto();
			dto.setLessonCount(o.getFreq());
			dto.setPrice(o.getPrice());
			dto.setCourseName(o.getName());
			dto.setCourseId(o.getId());
			dto.setChargeType(o.getChargeType());
			dto.setChargeUnit(o.getChargeUnit());
			result.add(dto);
		}
		return result;
	}

	/**
	 * Applies charge settings from the request to each of the organization's courses and echoes
	 * the request values back. The whole list is checked item by item inside updateCourseInfos.
	 */
	@Override
	public List<AddInfoResponseDto> addCourseInfo(Long orgId, Integer cascadeId, List<SupplementCourseInfoDto> courseInfos) {
		if(CollectionUtils.isEmpty(courseInfos)){
			return Collections.emptyList();
		}
		Long orgNumber = getOrgNumber(orgId);		
		List<Long> orgCourseIds = getCourseIds(courseInfos);
		Map<Long, OrgCourse>  orgCourseMap = orgCourseDao.getOrgCourseMap(orgCourseIds);
		//获取operator
		Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
		// The map is keyed by Long, so the Integer id is widened; a null cascade id looks up key
		// 0.
		String cascadeStr = cascadeMap.get(cascadeId == null ? 0 : cascadeId.longValue());
		log.debug("----------addCourseInfo:cascadeId={},cascadeStr={}",cascadeId,cascadeStr);
		updateCourseInfos(courseInfos,orgCourseMap,orgNumber,cascadeId,cascadeStr);
		//结果返回
		List<AddInfoResponseDto> result = addCourseInfoResult(courseInfos, orgCourseMap);
		return result;
	}
	
	private Long getOrgNumber(Long orgId){
		OrgAccount account = orgAccountDao.getAccountById(orgId.intValue(), new String[]{"number"});
		if(account==null){
			return null;
		}
		Integer number=  account.getNumber();
		return number!=null?Long.valueOf(number):null;
	}
	
	private List<Long> getCourseIds(List<SupplementCourseInfoDto> courseInfos){
		List<Long> courseIds = Lists.newArrayList();
		for(SupplementCourseInfoDto s:courseInfos){
			courseIds.add(s.getCourseId());
		}	
		return courseIds;
	}
	
	/**
	 * For each item, in order: ownership check, charge type at most 2, optional price within
	 * range, then one update per course. A failing item throws after earlier items have already
	 * been passed to update.
	 */
	private void updateCourseInfos(List<SupplementCourseInfoDto> courseInfos,Map<Long, OrgCourse>  orgCourseMap,Long orgNumber,Integer cascadeId,String cascadeStr){
		for(SupplementCourseInfoDto s:courseInfos){
			OrgCourse course = orgCourseMap.get(s.getCourseId());		
			// Rejects ids missing from the map and courses whose org number differs from the
			// organization's number.
			if(course==null || course.getOrgNumber().longValue()!=orgNumber.longValue()){
				log.debug("course not exist ,course id={}",s.getCourseId());
				throw new BussinessException(CourseErrorCode.COURSE_NOT_EXIST);
			}
			if(s.getChargeType()>2){
				throw new BussinessException(CommonErrorCode.PARAM_ERROR,"收费类型错误");
			}
			course.setChargeType(s.getChargeType());
			// Any charge type other than by-periods switches the course to the new-class course
			// type.
			if(s.getChargeType()!= ChargeType.BY_PERIODS.getCode()){
				course.setCourseType(CourseTypeEnum.COURSE_TYPE_NEW_CLASS.getCode());
			}
			if(s.getCoursePrice()!=null){
				// Both bounds are inclusive: 0.01 and 1000000 pass, 0.009 fails.
				if(s.getCoursePrice()<0.01 || s.getCoursePrice()>1000000) throw new BussinessException(CommonErrorCode.PARAM_ERROR,"价格需是0.01至1000000之间的数字");
				course.setPrice(s.getCoursePrice());
			}
			// Reads courseType after the line above may have replaced it, so for non-period charge
			// types the 1v1 guard sees the new type.
			if(s.getMaxStudent()!=null && course.getCourseType() != CourseTypeEnum.COURSE_TYPE_1v1.getCode()){
				course.setMaxStudent(s.getMaxStudent());
			}
			if(s.getTotalLessons()!=null && course.getCourseType() != CourseTypeEnum.COURSE_TYPE_1v1.getCode()){
				course.setFreq(s.getTotalLessons());
			}
			course.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
			course.setKexiaoTime(new Date());
			course.setKexiaoCascadeId(cascadeId!=null?cascadeId.intValue():0);
			log.debug("----------------save course={}",course);
			orgCourseDao.update(course, new String[]{});
		}
	}
	
	/**
	 * Mirrors the request, not the saved course. Price is the request price (null if none was
	 * sent) and lesson count is the request's totalLessons. Only the name comes from the course,
	 * and updateCourseInfos has already ensured every id is in orgCourseMap.
	 */
	private List<AddInfoResponseDto> addCourseInfoResult(List<SupplementCourseInfoDto> courseInfos, Map<Long, OrgCourse>  orgCourseMap){
		List<AddInfoResponseDto> result = Lists.newArrayList();
		for(SupplementCourseInfoDto s:courseInfos){
			OrgCourse course = orgCourseMap.get(s.getCourseId());
			AddInfoResponseDto responseDto = new AddInfoResponseDto();
			responseDto.setChargeType(s.getChargeType());
			responseDto.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
			// Unit and mode are both set to the by-times code.
			responseDto.setChargeMode(ChargeUnit.BY_TIMES.getCode());
			responseDto.setCourseId(s.getCourseId());
			responseDto.setPrice(s.getCoursePrice());
			responseDto.setCourseName(course.getName());
			responseDto.setLessonCount(s.getTotalLessons());
			result.add(responseDto);
		}

		return result;
	}
	
	/**
	 * Builds one row per signup record, joined with student, course, lesson progress and refunds.
	 * Lookups are batched: one refund query, one student query, one course query, and one
	 * getAllData call per distinct class id.
	 */
	@Transactional(readOnly = true)
	@Override
	public List<StudentSignupInfoDto> getStudentSignupInfoDtoList
	(Long orgId, Collection<Long> classIds, Collection<Long> userIds, Integer supplement, PageDto pageDto)
	{
	    // Passed to the signup query together with the class, user, supplement and paging filters.
	    List<Long> delUserIds = orgStudentDao.getDelUserIds(orgId);
	    
	    List<OrgSignupCourse> orgSignupCourses = orgSignupCourseDao.
                getByCourseIdsAndStudentIds(delUserIds, orgId, classIds, userIds, supplement, pageDto);
	    
	    log.debug("getStudentSignupInfoDtoList find orgSignupCourses list size:{}", orgSignupCourses.size());
	    
	    Set<Long> resultClassIds = Sets.newHashSet();
	    Set<Long> resultUserIds = Sets.newHashSet();
	    Set<Long> signupPurchaseIds = Sets.newHashSet();
	    
	    for( OrgSignupCourse signupCourse : orgSignupCourses )
	    {
	        // Records without a class are keyed by their course, so the course and lesson lookups
	        // below use the course id in place of the class id.
	        if(signupCourse.getClassId() == Flag.NULL.getLong())
	        {
	            signupCourse.setClassId(signupCourse.getOrgCourseId());
	        }
	        
	        resultClassIds.add(signupCourse.getClassId());
	        resultUserIds.add(signupCourse.getUserId());
	        signupPurchaseIds.add(signupCourse.getSignupPurchaseId());
	    }
	    
	    Map<Long, Long> postRefundMap = new HashMap<>();
        // Skips the refund query when no purchase ids were collected.
        List<OrgSignupRefund> postRefundList = signupPurchaseIds.isEmpty() ? 
                new ArrayList<OrgSignupRefund>() : orgSignupRefundDao.getByPurcahseIds(signupPurchaseIds);
        for( OrgSignupRefund refund : postRefundList )
        {
            Long postRefundPrice = postRefundMap.get(refund.getSignupPurchaseId());
            postRefundPrice = null == postRefundPrice ? 0 : postRefundPrice;
            // Per purchase, sums refundFee plus refundPrice over every refund row. For example,
            // rows (100, 500) and (0, 300) give 900.
            postRefundMap.put(refund.getSignupPurchaseId(), postRefundPrice + refund.getRefundFee() + refund.getRefundPrice());
        }
	    
	    //拿学生信息
	    Map<Long, OrgStudent> studentMap = CollectorUtil.
	            collectMap(orgStudentDao.getStudentByUserIdsAndDelStatus
	                    (orgId, resultUserIds, null, new String[]{"userId", "mobile", "name"} ), 
	            new Function<OrgStudent, Long>(){
                    @Override
                    public Long apply(OrgStudent input)
                    {
                        return input.getUserId();
                    }
	        });
	    
	    //获取operator
        Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
        
        // Keyed by class id, which may be a course id after the substitution above. Only the
        // listed columns are loaded.
        Map<Long, OrgCourse> courseMap = orgCourseDao.getOrgCourseMap(resultClassIds, 
                                                           new String[]
                                                           {"id", "name", "price", "freq", 
                                                            "maxStudent" , "courseType", "chargeType",
                                                            "isClass", "isCourse"});
        // Maps each class id to that class's user-id-keyed progress, fetched with the full user
        // set.
        Map<Long, Map<Long, StudentCourseBase>> baseMap = Maps.newHashMap();
        for(Long classId : resultClassIds)
        {
            baseMap.put(classId, 
                    studentCourseApi.getAllData(new ArrayList<Long>(resultUserIds), classId, orgId));
        }
        
        List<StudentSignupInfoDto> result = Lists.newArrayList();
        //拿报班信息
        for(OrgSignupCourse signupCourse : orgSignupCourses)
        {
            // baseMap has an entry for every collected class id. A user without progress data
            // leaves base null, which counts as 0 lessons below.
            StudentCourseBase base = baseMap.get(signupCourse.getClassId()).get(signupCourse.getUserId());
            OrgCourse course = courseMap.get(signupCourse.getClassId());
            OrgStudent student = studentMap.get(signupCourse.getUserId());
            
            log.debug("signupCourse:{}, base:{}, course:{}, student:{}", signupCourse, base, course, student);
            
            StudentSignupInfoDto dto = new StudentSignupInfoDto();
            dto.setUserId(signupCourse.getUserId());
            // A missing student gets a placeholder text in name and mobile instead of failing the
            // whole list.
            dto.setStudentName(null != student ? student.getName() : "脏数据");
            dto.setMobile(null != student ? student.getMobile() : "脏数据");
            dto.setCourseId(signupCourse.getOrgCourseId());
            dto.setClassId(signupCourse.getClassId());
            dto.setCourseName(course.getName());
            // Converts the price to the smallest currency unit by truncating; 12.5 becomes 1250.
            dto.setOriginalPrice((long)(course.getPrice() * 100));
            dto.setFreq(course.getFreq());
            dto.setMaxStudent(course.getMaxStudent());
            dto.setChargeType(course.getChargeType());
            dto.setArrangedLessonNum(null == base ? 0 : base.getLessonCount());
            dto.setFinishedLessonNum(null == base ? 0 : base.getFinishCount());
            dto.setSignupCourseId(signupCourse.getId().intValue());
            
            //SIGNUP_COURSE
            if(signupCourse.getLessonCount() == Flag.FALSE.getInt() && signupCourse.getKexiaoCascadeId() == Flag.NULL.getInt()) {
                
                dto.setSupplement(SignupSupplementType.OLD.getCode());
                
            } else if(signupCourse.getLessonCount() > Flag.FALSE.getInt() && signupCourse.getKexiaoCascadeId() > Flag.NULL.getInt()) {
                
                dto.setSupplement(SignupSupplementType.OLD_FIXED.getCode());
                
            } else if(signupCourse.getLessonCount() > Flag.FALSE.getInt() && signupCourse.getKexiaoCascadeId() == Flag.NULL.getInt()){
                
                dto.setSupplement(SignupSupplementType.NEW.getCode());
            }
            
            //INIT status means taskGen = TRUE
            dto.setTaskGen(signupCourse.getStatus() == SignupCourseStatus.INIT.getCode() ? Flag.TRUE.getInt()
                    : Flag.FALSE.getInt());
            
            dto.setSignupTime(signupCourse.getCreateTime());
            dto.setPayPrice(signupCourse.getPayPrice());
            Long postRefundPrice = postRefundMap.get(signupCourse.getSignupPurchaseId());
            dto.setPostRefundPrice(postRefundPrice == null ? 0 : postRefundPrice);
            
            //剩余应收 = (应收-退费)/课次数*(课次数-已完成数)
            dto.setStudentPayPrice(signupCourse.getStudentPayPrice());
            // studentPayPrice is added to payPrice before refunds are subtracted. Example:
            // studentPayPrice 0, payPrice 10000, refunds 2000, 10 lessons and 4 finished give 8000
            // / 10 * 6 = 4800, truncated to a long.
            Long remainingPay = 0L;
            if(signupCourse.getLessonCount() > 0)
            {
                remainingPay = (long)((signupCourse.getStudentPayPrice().doubleValue() + signupCourse.getPayPrice().doubleValue() - dto.getPostRefundPrice().doubleValue()) / 
                        signupCourse.getLessonCount() * 
                        (signupCourse.getLessonCount() - dto.getFinishedLessonNum()));
            }
            log.debug("PayPrice:{}, FinishedLessonNum:{}, LessonCount:{}, remainingPay:{}",
                    signupCourse.getPayPrice().doubleValue(),dto.getFinishedLessonNum().doubleValue(),signupCourse.getLessonCount(), remainingPay);
            // A negative result, such as when more lessons are finished than paid for, is reported
            // as 0.
            dto.setRemainingPay(remainingPay > 0 ? remainingPay : 0);
            // Falls back to count when no lesson count has been entered.
            dto.setPaidLessonNum(signupCourse.getLessonCount() == 0 ? signupCourse.getCount()
                    : signupCourse.getLessonCount());
            
            dto.setAddTime(signupCourse.getKexiaoTime());
            // The record's cascade id, widened to Long, picks the operator name from the
            // organization's map.
            dto.setOperator(cascadeMap.get(signupCourse.getKexiaoCascadeId().longValue()));
            dto.setCourseType(course.getCourseType());
            
            result.add(dto);
        }
        
        return result;
	}
	
	/**
	 * Lists courses that have non-NEW signups, highest id first, with student counts, price and
	 * the latest entry time and operator. Paging is applied to the class-id query, so a page holds
	 * only the courses for the ids that query returns.
	 */
	@Transactional(readOnly = true)
	@Override
	public List<CourseSignupInfoDto> getCourseSignupInfoDtoList(Long orgId, Collection<Long> courseNameClassIds, PageDto pageDto)
	{
	    List<Long> delUserIds = orgStudentDao.getDelUserIds(orgId);
	    List<Long> courseIds = orgSignupCourseDao.getClassIds(delUserIds, null, orgId, courseNameClassIds, SignupSupplementType.NOT_NEW.getCode(), pageDto);

        // The ids from getClassIds are loaded here as course rows.
        List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds, new String[]{});
	    
	    //排序
	    Collections.sort(courseList, Ordering.natural().reverse().onResultOf(new Function<OrgCourse, Long>()
        {
            @Override
            public Long apply(OrgCourse input)
            {
                return input.getId();
            }
        }));
	    
	    //组装courseId到老学生数
	    Map<Long, Integer> oldCourseStudentCountMap = orgSignupCourseDao.
	            getCourseStudentCountMap(delUserIds, orgId, courseIds, SignupSupplementType.OLD.getCode());
	    
	    //包括老学生和新录入的新学生
	    Map<Long, Integer> allCourseStudentCountMap = orgSignupCourseDao.
				getCourseStudentCountMap(delUserIds, orgId, courseIds, SignupSupplementType.NOT_NEW.getCode());

		log.info("course signup info: oldCourseStudentCountMap:{}, allCourseStudentCountMap:{}", oldCourseStudentCountMap, allCourseStudentCountMap);

		//获取operator
        Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
	    
	    List<CourseSignupInfoDto> result = Lists.newArrayList();
	    for(OrgCourse course : courseList)
	    {
	    	Integer oldCourseStudentCount = oldCourseStudentCountMap.get(course.getId());
	    	Integer allCourseStudentCount = allCourseStudentCountMap.get(course.getId());

	    	oldCourseStudentCount = null == oldCourseStudentCount ? 0 : oldCourseStudentCount;
	    	allCourseStudentCount = null == allCourseStudentCount ? 0 : allCourseStudentCount;

	        CourseSignupInfoDto dto = new CourseSignupInfoDto();
	        dto.setCourseId(course.getId());
	        dto.setCourseName(course.getName());
			//课程的学生数目是老学生+新学生
	        dto.setStudentNum(allCourseStudentCount);
	        dto.setNoKexiaoInfoStuNum(oldCourseStudentCount);
	        dto.setCreateTime(course.getCreateTime());
	        dto.setStartTime(course.getBeginTime());
	        //统一以分为单位
	        dto.setPrice((long)(course.getPrice() * 100));
	        dto.setChargeType(course.getChargeType());
	        dto.setAddTime(course.getKexiaoTime());
			// Operator name comes from the course's own stored cascade id.
			dto.setOperator(cascadeMap.get(course.getKexiaoCascadeId().longValue()));

	        result.add(dto);
	    }
		return result;
	}

	/**
	 * Runs in one transaction that rolls back on any exception. Only requests whose supplement is
	 * OLD are processed; others are dropped without error.
	 */
	@Transactional(rollbackFor = Exception.class)
    @Override
    public void batchSaveKexiaoInfo(Long orgId, Integer cascadeId, List<StudentKexiaoInfoReq> list)
    {
    	if(CollectionUtils.isEmpty(list)){
    		return;
    	}
    	List<StudentKexiaoInfoReq> updateList = Lists.newArrayList();
    	for(StudentKexiaoInfoReq req : list){
    		if(req.getSupplement().intValue() == SignupSupplementType.OLD.getCode()){
    			updateList.add(req);
    		}
    	}
    	
    	//更新老录入的信息
    	updateOldKexiaoInfo(orgId, cascadeId, updateList);
    }
	
	/**
	 * Loads the signup records matching the requested ids and skips those that already carry a
	 * lesson count. Each remaining record gets price and paid lesson count from its matching
	 * request, plus a new status and sync flag. All remaining records are then written and passed
	 * to the change log.
	 */
	private void updateOldKexiaoInfo(Long orgId, Integer cascadeId, List<StudentKexiaoInfoReq> updateList){
		if(CollectionUtils.isEmpty(updateList)){
    		return;
    	}
		Set<Integer> signupCourseIdSet = Sets.newHashSet();
        Set<Long> courseIdSet = Sets.newHashSet();
        Set<Long> classIdSet = Sets.newHashSet();
        Set<Long> userIdSet = Sets.newHashSet();
        
        Map<String, StudentKexiaoInfoReq> reqMap = Maps.newHashMap();
        
        for(StudentKexiaoInfoReq kexiaoInfo : updateList)
        {
            signupCourseIdSet.add(kexiaoInfo.getSignupCourseId());
            courseIdSet.add(kexiaoInfo.getCourseId());
            classIdSet.add(kexiaoInfo.getClassId());
            userIdSet.add(kexiaoInfo.getUserId());
            // The key joins signup id, course id and user id. A later request with the same three
            // ids replaces an earlier one.
            String key = kexiaoInfo.getSignupCourseId() + "|" + kexiaoInfo.getCourseId() + "|" + kexiaoInfo.getUserId();
            reqMap.put(key, kexiaoInfo);
        }
        
        Map<Long, OrgCourse> courseMap = orgCourseDao.getOrgCourseMap(courseIdSet, new String[]
                                                           {"id", "name", "price", "freq", 
                                                            "maxStudent" , "courseType", "chargeType",
                                                            "isClass", "isCourse"});
        
        // Copied into a LinkedList so records can be removed through the iterator during the walk.
        List<OrgSignupCourse> orgSignupCourses = Lists.newLinkedList(orgSignupCourseDao.
                        getByCourseIdsAndStudentIds( 
                                orgId, signupCourseIdSet, courseIdSet, userIdSet));
        
        Iterator<OrgSignupCourse> iter = orgSignupCourses.iterator();
        while(iter.hasNext())
        {
        	OrgSignupCourse temp = iter.next();
            // Records whose lesson count is above the FALSE flag are removed here, so they are
            // neither updated nor logged.
            if(temp.getLessonCount() > Flag.FALSE.getInt()) {
                iter.remove();
                continue;
            }
            
            // Built from the record's own fields in the same order as the request key, so the
            // record finds the request sent for it.
            String key = temp.getId() + "|" + temp.getOrgCourseId() + "|" + temp.getUserId();
            StudentKexiaoInfoReq kexiaoInfo = reqMap.get(key);
            
            // One timestamp serves as both updateTime and kexiaoTime.
            Date now = new Date();
            OrgCourse course = courseMap.get(temp.getOrgCourseId());
            temp.setUpdateTime(now);
            temp.setKexiaoTime(now);
            temp.setKexiaoCascadeId(null == cascadeId ? 0 : cascadeId);
            temp.setPayPrice(kexiaoInfo.getPayPrice());
            temp.setCount(kexiaoInfo.getPaidLessonNum());
            // count and lessonCount both end up with the request's paid lesson number.
            temp.setLessonCount(temp.getCount());
            // Records that quit the class or the purchase keep their status and are marked for
            // lesson-count sync. All others become HAS_ADD with sync off.
            if(temp.getStatus() != SignupCourseStatus.QUIT_CLASS.getCode() && temp.getStatus() != SignupCourseStatus.QUIT_PURCHASE.getCode()) {
                temp.setStatus(SignupCourseStatus.HAS_ADD.getCode());
                temp.setSyncLessonCount(Flag.FALSE.getInt());
            } else {
                temp.setSyncLessonCount(Flag.TRUE.getInt());
            }
            
            // A request flagged taskGen resets createTime to now; otherwise the original signup
            // time is kept.
            temp.setCreateTime(kexiaoInfo.getTaskGen() == Flag.TRUE.getInt() ? now :
                            temp.getCreateTime()); 
        }
        
        // Writes start only after the loop, so every kept record has been modified before the
        // first update. The change log then receives the same filtered list.
        for(OrgSignupCourse course : orgSignupCourses) {
            orgSignupCourseDao.update(course, new String[]{"updateTime", "kexiaoTime", 
                                                                       "kexiaoCascadeId", "payPrice", 
                                                                       "lessonCount", "count",
                                                                       "status", "createTime", "syncLessonCount"});
        }
        
        //端上老学生补录的特别日志
        changeLogService.addSignUpInfoLog(orgSignupCourses);
	}

}
