/*
 * Handles an organization's student roster work: listing students with their attendance rate,
 * enrolling students in a class course with an optional signup, moving a student between courses,
 * searching students with their progress on one course, and syncing a course's roster to a
 * submitted list. The current cascade id from TianxiaoMContext decides whether a staff member's
 * list is narrowed to their own courses and whether mobiles are masked. Enrollment goes through
 * addOrgCourseStudent, which transferOrgCourseStudent and saveCourseStudents call inside their own
 * transactions, so roster writes and signups made there roll back together on any exception.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.service.ErpStudentService;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.course.dao.TeacherCourseDao;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.solr.dto.StudentDto;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.StudentDao;
import com.ixtavan.tianxiao.dal.user.po.Student;
import com.ixtavan.tianxiao.dto.PersonBaseDto;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.common.api.StudentKexiaoStatisticsApiService;
import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonSignService;
import com.ixtavan.tianxiao.sal.course.util.StudentNameUtil;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.service.SignupService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentListRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoListReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoReponseDto;
import com.ixtavan.tianxiao.sal.student.enums.StudentErrorCode;
import com.ixtavan.tianxiao.sal.teacher.api.OrgTeacherService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.HanZiPinYinUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ErpStudentServiceImpl implements ErpStudentService {
    private static final Logger log = LoggerFactory.getLogger(ErpStudentServiceImpl.class); 
    
    @Resource
    private OrgStudentDao orgStudentDao;

    @Resource
    private OrgStudentCourseDao orgStudentCourseDao;
    
    @Resource
    private SignupService signupService;
    
    @Resource
    private OrgCourseDao orgCourseDao;
    
    @Resource
    private CourseStudentService courseStudentService;
    
    @Resource
    private OrgStudentService orgStudentService;
    
    @Resource
    private OrgLessonSignService orgLessonSignService;
    
    /**
     * Used only to read the account type of the current cascade id, to tell staff accounts from
     * others.
     */
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;
    
    @Resource
    private StudentDao studentDao;
    
    @Resource
    private StorageDao storageDao;
    
    @Resource
    private OrgLessonSignDao orgLessonSignDao;
    
    @Resource
    private OrgAccountDao orgAccountDao;
    
    @Resource
    private OrgStudentApiService studentApiService;
    
    @Resource
    private TxCascadeCredentialService txCascadeCredentialService;
    
    @Resource
    private OrgStudentLessonDao orgStudentLessonDao;
    
    @Resource
    private OrgSignupCourseDao orgSignupCourseDao;
    
    /**
     * Fills per-user course statistics (signup record, left, total and finished class times) into
     * the objects passed in.
     */
    @Resource
    private StudentKexiaoStatisticsApiService studentKexiaoStatisticsApiService;
    
    @Resource
    private OrgTeacherService teacherService;
    
    @Resource
    private TeacherCourseDao teacherCourseDao;
    
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    
    /**
     * Narrows the list only for a staff cascade account; requests with no cascade id or another
     * account type get the unfiltered org list for the page. The attendance rate is then looked up
     * in one batch for the students on the returned page.
     */
    @Override
    public StudentInfoListReponseDto getStudentListWithAttendanceRate(StudentListRequestDto studentListRequestDto,
            Long orgId, PageDto pageDto){
    	boolean needFilter=false;
        List<Long> tempcourseIds=null;
        List<Long> tempstudentIds=null;
        if(TianxiaoMContext.getTXCascadeId()!=null){
              TXCascadeAccount txCascadeAccount=txCascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
              if(txCascadeAccount.getAccountType().intValue()==CascadeType.STAFF.getValue()){
            	  // Starts from the class-type courses bound to this cascade id; courses whose
            	  // lessons the mapped teacher teaches are appended below, so an id may appear
            	  // twice.
            	  tempcourseIds=orgCourseDao.getCourseIdsByCascadeId(TianxiaoMContext.getTXCascadeId(), null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);  
            	  Long teacherId=teacherService.getUserIdByCascadeId(orgId, TianxiaoMContext.getTXCascadeId());
            	  	// The teacher lookup may find no user, so its courses are added only for a
            	  	// positive id.
            	  	if(teacherId!=null&&teacherId>0){
            	  		List<Long>  courseIds=orgClassLessonDao.listCourseIdByTeacherId(teacherId);
                  		if(courseIds!=null&&courseIds.size()>0){
                  			tempcourseIds.addAll(courseIds);  
                  		}
            	  	}
            	  tempstudentIds=orgStudentService.getStudentidsByCourseIds(orgId, tempcourseIds);
            	   // A staff member whose courses have no students gets an empty response right
            	   // away, rather than falling through to the unfiltered list.
            	   if(CollectionUtils.isEmpty(tempstudentIds)){
                		return new StudentInfoListReponseDto();
            	   }
            	   // Selects the getStudentList overload that takes the student id whitelist.
            	   needFilter=true;
               }
        }
        log.debug("tempcourseIds={}", tempcourseIds);
        log.debug("tempstudentIds={}", tempstudentIds);
        StudentInfoListReponseDto studentInfoListReponseDto=null;
          if(needFilter){
        	  studentInfoListReponseDto = orgStudentService.getStudentList(studentListRequestDto,tempstudentIds,orgId, pageDto);
          }else{
        	  studentInfoListReponseDto = orgStudentService.getStudentList(studentListRequestDto, orgId, pageDto);     
          }
        
        
        log.debug("studentInfoListReponseDto={}", studentInfoListReponseDto);
        // 每个学生的课堂出勤率
        List<Long> studentIds = Lists.newArrayList();
        // Ids come from the current page only, so the attendance query covers at most one page of
        // students.
        for (StudentInfoReponseDto stu : studentInfoListReponseDto.getList()) {
            studentIds.add(stu.getStudentId());
        }
        Map<Long, Double> map =
                orgLessonSignService.getAttendanceRateOfStudents(orgId, studentIds);
        log.debug("map={}", map);
        for (StudentInfoReponseDto stu : studentInfoListReponseDto.getList()) {
            Double rate = map.get(stu.getStudentId());
            // A student with no entry in the rate map, for example one with no sign records, is
            // shown with rate 0.
            stu.setAttendanceRate(rate == null ? 0 : rate);
        }
        return studentInfoListReponseDto;
    }
    
    /**
     * Validates the input first: the id list must be non-empty, the course must exist and must not
     * be 1-on-1. Each student returned by getStudentByIds then gets a NORMAL roster row, either a
     * new one or an existing row with its status reset. The signup runs only when doSignup is
     * true.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addOrgCourseStudent(Long orgId, Long courseId, 
    		Collection<Long> studentIds, Collection<Header> headers, boolean doSignup) {
    	if (CollectionUtils.isEmpty(studentIds)) {
    	    log.info("studentIds is empty");
    	    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生ID为空");
    	}
    	OrgCourse orgCourse = orgCourseDao.getByCourseId(courseId);
        if (orgCourse == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "班级不存在");
        }
        if (orgCourse.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "1对1课程不能添加学生");
        }
        List<OrgStudent> orgStudents = orgStudentDao.getStudentByIds(orgId, studentIds);
        for (OrgStudent orgStudent : orgStudents) {
            // The roster row is keyed by the student's userId, not by the org student id passed
            // in.
            OrgStudentCourse osc = orgStudentCourseDao.getStudentCourse(orgId, courseId, orgStudent.getUserId());
            if (osc == null) {
            	OrgStudentCourse orgStudentCourse = new OrgStudentCourse();
            	buildOrgStudentCourse(orgStudentCourse, orgStudent, courseId);
                orgStudentCourse.setStatus(StudentCourseStatus.NORMAL.getCode());
                // A new row gets its status only here, because buildOrgStudentCourse does not set
                // it.
                orgStudentCourseDao.save(orgStudentCourse);
                if(doSignup) {
                	signUp(orgId, orgCourse, orgStudent.getId());
                }
            } else {
            	osc.setStatus(StudentCourseStatus.NORMAL.getCode());
            	// Only the status column is written, so an earlier row, such as a withdrawn one,
            	// keeps its stored name, mobile and course ids.
            	orgStudentCourseDao.update(osc, "status");
                if(doSignup) {
                	signUp(orgId, orgCourse, orgStudent.getId());
                }
            }
        }
    }

    /**
     * Builds a one-course signup request at the course's list price: count 1, discount 100, pay
     * price equal to origin price, no preferential amount, FRONTED signup type. The student is
     * re-read by primary id. A missing or deleted student throws PARAM_ERROR, which aborts the
     * whole enrollment in the caller's transaction.
     */
    private void signUp(Long orgId, OrgCourse orgCourse, Long studentId) {
    	List<SignupCourseInfoDto> courseInfos = Lists.newArrayList();
    	FillCourseInfoRequestDto signUpDto = new FillCourseInfoRequestDto();
    	SignupCourseInfoDto courseInfo = new SignupCourseInfoDto();
    	courseInfo.setCount(1);// 报课时数为1
    	// 折扣为100
    	courseInfo.setDiscount(100);
    	courseInfo.setOrgCourseName(orgCourse.getName());
    	courseInfo.setOrgCourseId(orgCourse.getId());
    	courseInfo.setOrgCourseNumber(orgCourse.getNumber());
    	courseInfo.setOriginPrice(orgCourse.getPrice());
    	courseInfo.setPayPrice(orgCourse.getPrice());
    	courseInfo.setPreferential(0.0);//优惠
    	courseInfos.add(courseInfo);
    	signUpDto.setCourseInfos(courseInfos);
    	signUpDto.setOrgId(orgId);
    	signUpDto.setSignupType(SignupType.FRONTED.getCode());
    	// 查询报名学生
    	OrgStudent student = orgStudentDao.getById(studentId);
    	// Students whose delete status is anything other than NORMAL are refused as well as
    	// missing ones.
    	if(student == null || student.getDelStatus()!=DeleteStatus.NORMAL.getValue()){
    		log.warn("student = null, orgId = {}, studentId = {}", orgId, studentId);
    		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "studentId = " + studentId + " not found!");
    	}
    	signUpDto.setStudentMobile(student.getMobile());
    	// The signup carries the name built by StudentNameUtil and the raw mobile, while the
    	// roster row stores a masked mobile.
    	signUpDto.setStudentName(StudentNameUtil.buildStudentName(student));
    	log.debug("signUpDto = {}", signUpDto);
    	signupService.signUp(signUpDto);
	}

	/**
	 * Copies org, userId, mobile and name from the student onto the row, marks it not deleted, and
	 * sets both courseId and realCourseId to the target course. It throws NullPointerException for
	 * a null courseId before touching the row.
	 */
	private void buildOrgStudentCourse(OrgStudentCourse orgStudentCourse, OrgStudent ttsStudent, @NonNull Long courseId) {
    	if (courseId == null) throw new NullPointerException("courseId");
    	orgStudentCourse.setCourseId(courseId);
        orgStudentCourse.setRealCourseId(courseId);
        orgStudentCourse.setOrgId(ttsStudent.getOrgId());
        orgStudentCourse.setUserId(ttsStudent.getUserId());
        // The roster row stores the mobile only in masked form.
        orgStudentCourse.setStudentMobile(MaskUtil.maskMobile(ttsStudent.getMobile()));
        // A null or empty name is stored as an empty string.
        if (StringUtils.isEmpty(ttsStudent.getName())) {
            orgStudentCourse.setStudentName("");
        } else {
            orgStudentCourse.setStudentName(ttsStudent.getName());
        }
        orgStudentCourse.setDelStatus(DeleteStatus.NORMAL.getValue());
        orgStudentCourse.setRealCourseId(courseId);
	}

    /**
     * Checks every required argument for null, then hands the move to CourseStudentService
     * together with the cause. It then enrolls the student in the target course through
     * addOrgCourseStudent with doSignup false, so no signup is created for the target course here.
     * An exception from that enrollment, for example a 1-on-1 target, rolls back this method's
     * transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void transferOrgCourseStudent(@NonNull Long orgId, @NonNull Long studentId, @NonNull Long fromCourseId, @NonNull Long toCourseId, String cause, @NonNull Collection<Header> headers){
    	if (orgId == null) {throw new NullPointerException("orgId");}
        if (studentId == null) {throw new NullPointerException("studentId");}
        if (fromCourseId == null) {throw new NullPointerException("fromCourseId");}
        if (toCourseId == null) {throw new NullPointerException("toCourseId");}
        if (headers == null) {throw new NullPointerException("headers");}
        
    	courseStudentService.transferOrgCourseStudent(orgId, studentId, fromCourseId, toCourseId, cause);
    	List<Long> studentIds = Lists.newArrayList();
    	// addOrgCourseStudent takes org student ids, so the same studentId is passed on unchanged.
    	studentIds.add(studentId);
        addOrgCourseStudent(orgId, toCourseId, studentIds, headers, false);
    }

    /**
     * Runs read-only: it checks that the org account exists, searches students without class info,
     * and turns each hit into a PersonBaseDto. When a course number is given and matches a course,
     * it adds a per-course class status and finished and total class hours.
     */
    @Override
    @Transactional(readOnly = true)
    public List<PersonBaseDto> searchOrgStudents(Long orgId, Integer studentStatus, Long courseNumber, String searchKey, PageDto page) throws Exception {
        Preconditions.checkArgument(orgId != null, "orgId can not be null");
        
        OrgAccount account = orgAccountDao.getById(orgId);
        if(account == null){
            throw new BussinessException(StudentErrorCode.ORG_NOT_EXIST);
        }
        
        StudentListRequestDto studentListRequestDto = new StudentListRequestDto();
        studentListRequestDto.setStudentStatus(studentStatus);
        studentListRequestDto.setSearchKey(searchKey);
        studentListRequestDto.setNeedClassInfo(false);
        List<StudentDto> searchStudentList = orgStudentService.searchStudentList(studentListRequestDto, orgId, page);
        log.info("searchStudentList is:{} ", searchStudentList);
        
        Map<Long, Integer> studentStatusMap = Maps.newHashMap();
        Map<Long, KexiaoStatisticsSuper> KexiaoStatisticsSupers = Maps.newHashMap();
        
        List<OrgStudent> students = Lists.newArrayList();
		for(StudentDto sd : searchStudentList){
            OrgStudent os = new OrgStudent();
            os.setId(sd.getStudentId());
            os.setWeixin(sd.getWeixin());
            os.setUserId(sd.getUserId());
            os.setAvatar(sd.getAvatar());
            os.setLessonStatus(sd.getStuLessonStatus());
            os.setName(sd.getName());
            os.setMobile(sd.getMobile());
            // Every searched userId starts with status 0, so the status lookup below never returns
            // null for a listed student.
            studentStatusMap.put(sd.getUserId(), 0);
            students.add(os);
		}
    	OrgCourse byCourseNumber = null;
		if(GenericsUtils.notNullAndEmpty(searchStudentList) && courseNumber != null){
			//查询课程id;
			byCourseNumber = orgCourseDao.getByCourseNumber(courseNumber, "id", "chargeUnit");
		}

		// Status codes are computed only when a course number matching a course is given and the
		// search found students. Otherwise every student keeps the default 0.
		if(byCourseNumber != null){
			List<Long> userIds = ListUtil.toKeyList(searchStudentList, "userId", StudentDto.class);
			Long courseId = byCourseNumber.getId();
			//根据userId和courseId 查询出所有的报名信息
	    	List<KexiaoStatisticsSuper> kexiaoSupers = Lists.newArrayList();
	    	for (Long userId : userIds) {
	    		// The same objects go into the list for the batch fill and into the map keyed by
	    		// userId, so values filled in place can be read back per student when the DTOs are
	    		// built.
	    		KexiaoStatisticsSuper kss = KexiaoStatisticsSuper.newInstanceWithUserId();
	    		kss.setUserId(userId);
	    		kss.setCourseId(courseId);
	    		kexiaoSupers.add(kss);
	    		KexiaoStatisticsSupers.put(userId, kss);
			}
		    //批量查询报名信息; 
	    	studentKexiaoStatisticsApiService.fillStudentKeXiaoStatistics(orgId, kexiaoSupers, 3);
	    	//遍历查询状态
	    	for (KexiaoStatisticsSuper kss : kexiaoSupers) {
	    		Long userId = kss.getUserId();
	    		boolean hasSignupRecord = kss.isHasSignupCourseRecord();
	    		Integer leftClassTimes = kss.getLeftClassTimesForKexiaoValue();
	    		Integer totalClassTimes = kss.getTotalClassTimesForKexiaoValue();
	    		
	    		// Without a signup record for this course the status is 0, even if class times are
	    		// present.
	    		if(  !hasSignupRecord ){
			    	studentStatusMap.put(userId, 0); //判断是有报名信息
	    			continue;
	    		}
	    		// Worked example: 4 left of 10 total gives 1, and 10 left of 10 total gives 2. If
	    		// either count is null, the default 0 stays.
	    		if( leftClassTimes!=null && totalClassTimes !=null){
			    	if(leftClassTimes< totalClassTimes){
			    		studentStatusMap.put(userId, 1);
			    	}else{
			    		studentStatusMap.put(userId, 2);
			    	}
	    		}
	    		
	    	}
	    	
		}
		// With no matched course, the charge unit falls back to BY_TIMES, which also decides the
		// zero placeholder below.
		Integer chargeUnit = ChargeUnit.BY_TIMES.getCode(); //默认是按课时
		if(byCourseNumber!=null){
			chargeUnit = byCourseNumber.getChargeUnit();
		}
		
		List<PersonBaseDto> list =  Lists.newArrayList();;
        // An empty search returns an empty list, and the permission and avatar lookups are
        // skipped.
        if (CollectionUtils.isNotEmpty(students)) {//学生信息
        	//获取查看手机号的权限
        	boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
        	//批量获取图片并拼装返回对象
        	Map<Long, String> avatarMap = studentApiService.batchGetStudentAvatarUrl(students);
            for(OrgStudent orgStudent : students){
                PersonBaseDto dto = new PersonBaseDto();
                dto.setId(orgStudent.getId());	
                dto.setName(orgStudent.getName());
                // Adds the lowercase pinyin of the name next to the name itself.
                dto.setPinyinName(HanZiPinYinUtils.getLowerCasePinYin(orgStudent.getName()));
                dto.setAvatarUrl(avatarMap.get(orgStudent.getId()));
                if(!isShowMobile){
                    dto.setMobile(MaskUtil.maskMobile(orgStudent.getMobile()));
                }else {
                	dto.setMobile(orgStudent.getMobile());
                }
                dto.setStudentClassStatus(studentStatusMap.get(orgStudent.getUserId()));
                
				KexiaoStatisticsSuper kexiaoStatisticsSuper = KexiaoStatisticsSupers.get(orgStudent.getUserId());
				dto.setChargeUnit(chargeUnit);
				// Statistics exist only for students of a matched course. Otherwise a placeholder
				// is chosen: "--" for a null or BY_OTHER unit, "0.0" for a time-based unit, "0"
				// for any other unit.
				if(kexiaoStatisticsSuper !=null){
					dto.setFinishClassHourForKexiao(kexiaoStatisticsSuper.getFinishClassTimesForKexiao());
					dto.setTotalClassHourForKexiao(kexiaoStatisticsSuper.getTotalClassTimesForKexiao());
				}else{
					String showZero="0";
					if ( chargeUnit != null && chargeUnit != ChargeUnit.BY_OTHER.getCode() ){
						if (ChargeUnit.isByTime(chargeUnit) ){
							showZero="0.0";
						}
					}else{
						showZero="--";
					}
					dto.setFinishClassHourForKexiao(showZero);
					dto.setTotalClassHourForKexiao(showZero);
				}
                list.add(dto);
            }
        }
        return list;
    }
    
    /**
     * Maps the student's lesson status to the class status shown: 0 not enrolled, 1 studying, 2 finished.
     *
     * @param lessonStatus
     * @param dto
     */
    public void setStudentLessonStatus(Integer lessonStatus, PersonBaseDto dto){
        // A null lesson status is treated as NOT_ENROLL and so maps to 0.
        if(lessonStatus == null){
            lessonStatus = StudentLessonStatus.NOT_ENROLL.getStatus();
        }
        if(StudentLessonStatus.NOT_ENROLL.getStatus() == lessonStatus){
            dto.setStudentClassStatus(0);
        }else if(StudentLessonStatus.STUDYING.getStatus() == lessonStatus || StudentLessonStatus.TO_CHARGE.getStatus() == lessonStatus){
            dto.setStudentClassStatus(1);
        }else if(StudentLessonStatus.PAST.getStatus()== lessonStatus){
            dto.setStudentClassStatus(2);
        }else{
            // Any status not handled above falls back to 0.
            dto.setStudentClassStatus(0);
        }
    }

    /**
     * Resolves avatar URLs for the given userIds: it loads only the userId and avatar columns,
     * batch-loads the referenced storage rows, and builds each URL from fid, mimetype and sn.
     * Users without an avatar get no entry. A user whose storage row is absent maps to null. Empty
     * input returns an empty map without any query.
     */
    private Map<Long, String> getAndCacheStudentAvatar(Collection<Long> usrIds) {
        Map<Long, String> map = Maps.newHashMap();
        
        if (CollectionUtils.isEmpty(usrIds)) {
            return map;
        }
        
        List<Student> students = studentDao.getByUserIds(usrIds, "userId", "avatar");
        Map<Long, Integer> userIdStorageIdMap = Maps.newHashMap();
        Set<Integer> avatarIds = Sets.newHashSet();
        
        for (Student student : students) {
            // Only non-null avatar ids are passed to the storage query.
            if (student.getAvatar() != null) {  //学生头像字段
                avatarIds.add(student.getAvatar());
            }
            userIdStorageIdMap.put(student.getUserId(), student.getAvatar());
        }
        Map<Long, String> storageIdUrlMap = Maps.newHashMap();
        List<Storage> storages = storageDao.getByIds(avatarIds);
        for (Storage storage : storages) {
            storageIdUrlMap.put(storage.getId(), StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn()));
        }
        for (Student student : students) {
            if (student.getAvatar() != null) {
                // The avatar id is an Integer but the storage map is keyed by Long, so it is
                // converted with longValue; an Integer key would never equal a Long key in the
                // HashMap.
                map.put(student.getUserId(), storageIdUrlMap.get(userIdStorageIdMap.get(student.getUserId()).longValue()));
            }
        }
        return map;
    }

    /**
     * Makes the course's active roster match the submitted student ids. Rows present but not
     * submitted are withdrawn, and students submitted but not present are enrolled without signup.
     * Example: current {u1,u2} and submitted {u2,u3} withdraws u1 and adds u3. An empty or null
     * submission withdraws every current student, subject to the lesson check.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveCourseStudents(Long orgId, Long courseId,
                                   Collection<Long> studentIds) {
        Preconditions.checkArgument((orgId != null && orgId > 0), "orgId is illegal");
        Preconditions.checkArgument((courseId != null && courseId > 0), "courseId is illegal");
        // 页面带过来的studentId转为userId
        List<Long> studentUserIds = Lists.newArrayList();
        Map<Long, Long> userIdAndIdMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(studentIds)) {
            // The map is keyed by userId with the org student id as value, so the diff below works
            // on userIds and ids missing from the map drop out.
            userIdAndIdMap = orgStudentDao.getStudentUserIdAndIdMap(studentIds);
            studentUserIds.addAll(userIdAndIdMap.keySet());
        }
        
        // 表里已存在的学生
        Set<Long> existStudents = Sets.newHashSet();
        List<OrgStudentCourse> courseStudents = orgStudentCourseDao.getStudentListByCourseId(orgId, courseId);
        for(OrgStudentCourse orgStudentCourse : courseStudents){
            // Only rows whose status equals 0 count as current members.
            if(orgStudentCourse.getStatus() == 0){
                existStudents.add(orgStudentCourse.getUserId());
            }
        }
        
        // 判断学生的有效性
        Map<Long, Long> existStudentMap = orgStudentDao.getUserIdStudentIdMap(existStudents, orgId, true);
        // Current members are narrowed to the userIds the student DAO returns for this org, and
        // only those can be withdrawn.
        existStudents = existStudentMap.keySet();
        // 要删除的学生（表里已存在的学生-新带过来的学生）
        Set<Long> tempStudents = Sets.newHashSet(existStudents);
        Set<Long> toDelStudents = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(studentUserIds)) {
            tempStudents.removeAll(studentUserIds);
        }
        // 检查已排课的没有
        toDelStudents.addAll(tempStudents);
        List<OrgStudentLesson> lessonStudents = orgStudentLessonDao.getOrgStudentLessonsByCourseIds(Arrays.asList(courseId));
        // UserIds that have any student-lesson row in this course.
        Set<Long> arrangeStudents = BaseUtils.getPropertiesList(lessonStudents, "userId");
        // The check runs before any write, so one such student fails the whole save and leaves the
        // roster unchanged.
        for (Long studentId : toDelStudents) {
            if (arrangeStudents.contains(studentId)) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "已排课的学生无法删除");
            }
        }
        // 删除学生
         if (CollectionUtils.isNotEmpty(toDelStudents)) {
            // Withdrawal is a batch status change to WITHDRAW for the removed userIds.
            orgStudentCourseDao.batchDeleteOrgCourseStudent(orgId, courseId, toDelStudents, StudentCourseStatus.WITHDRAW.getCode());
         }
        // 新增（新带过来的学生-表里已存在的学生）
        studentUserIds.removeAll(existStudents);
        if(CollectionUtils.isNotEmpty(studentUserIds)) {
            Set<Long> toAddStudents = Sets.newHashSet();
            for(Long userId : studentUserIds) {
                // Maps each new userId back to its org student id, because addOrgCourseStudent
                // looks students up by that id.
                toAddStudents.add(userIdAndIdMap.get(userId));
            }
            addOrgCourseStudent(orgId, courseId, toAddStudents, null, false);
        }
    }

}
