package com.ixtavan.tianxiao.biz.erp.service.impl;
import com.ixtavan.tianxiao.biz.erp.dto.request.EditLessonRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.request.ListLessonsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonTimeTableResponseDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.biz.erp.teacherCenter.service.ExcelCourseExportService;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.excel.dto.ExportField;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.comment.constant.CommentErrorCode;
import com.ixtavan.tianxiao.sal.course.dto.HeaderDto;
import com.ixtavan.tianxiao.sal.course.service.CourseStudentService;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonConflictService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import com.ixtavan.tianxiao.sal.room.service.ClassRoomService;
import com.ixtavan.tianxiao.sal.teacher.api.OrgTeacherService;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CourseLessonServiceImpl implements CourseLessonService {
	private static final Logger log = LoggerFactory.getLogger(CourseLessonServiceImpl.class);
	@Resource
	private OrgClassLessonDao orgClassLessonDao;
	@Resource
	private OrgTeacherLessonDao orgTeacherLessonDao;
	@Resource
	private OrgStudentLessonDao orgStudentLessonDao;
	@Resource
	private OrgLessonSignDao orgLessonSignDao;
	@Resource
	private OrgCourseDao orgCourseDao;
	@Resource
	private OrgLessonCommentDao orgLessonCommentDao;
	@Resource
	private CourseStudentService courseStudentService;
	@Resource
	private CourseTeacherService courseTeacherService;
	@Resource
	private ClassRoomService classRoomService;
	@Resource
	private OrgInfoDao orgInfoDao;
	@Autowired
	private TXCascadeAccountDao txCascadeAccountDao;
	@Autowired
	private OrgAccountDao orgAccountDao;
	@Resource
	private OrgLessonConflictService orgLessonConflictService;
	@Resource
	private TXCascadeAccountDao cascadeAccountDao;
	@Resource
	private OrgSignupCourseLessonService signupCourseLessonService;
	@Autowired
	private OrgCourseTeacherDao courseTeacherDao;
	@Autowired
	private OrgTeacherService teacherService;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delLesson(final Long orgId, final Long lessonId) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");
		final OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
		// A lesson from another org gets the same error as a missing one.
		if (lesson == null || !orgId.equals(lesson.getOrgId())) {
			log.warn("lesson id:{} is illegal,query lesson:{}", lessonId, lesson);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课节不存在或已被删除");
		}
		this.hasDeleteLessonPermission(lesson.getCourseId());
        // A lesson that has comments or sign records cannot be deleted. Both checks run before any
        // write, so a rejection leaves the data unchanged.
        if (CollectionUtils.isNotEmpty(orgLessonCommentDao.getLessonComments(lessonId, null, null, "id"))) {
            throw new BussinessException(CommentErrorCode.LESSON_WITH_COMMENT);
        }
        if (CollectionUtils.isNotEmpty(orgLessonSignDao.getLessonSignList(orgId, null, lessonId, null, null, null, false, null, null, "id"))) {
            throw new BussinessException(CommentErrorCode.LESSON_WITH_SIGN);
        }
		// Student and teacher links go first. Passing null appears to target every link on the
		// lesson rather than particular users.
		courseStudentService.deleteStudentFromLesson(orgId, lessonId, null);
        courseTeacherService.delTeacherFromLesson(orgId, lessonId, null);
		final List<Long> lessonIds = Lists.newArrayList();
		lessonIds.add(lessonId);
		// The delete flag is written before renumbering, so resetLessonNumber reads the course
		// after this lesson has been marked.
		orgClassLessonDao.updateDelByLessonIds(orgId, lessonIds);
		this.resetLessonNumber(orgId, lesson.getCourseId());
        // Signup-lesson and conflict records for the lesson are removed in the same transaction,
        // so any exception rolls back the whole delete.
        signupCourseLessonService.deleteClassLessons(orgId, lessonIds);
        orgLessonConflictService.delByLessonIds(orgId, lessonIds);
	}

    /**
     * Only staff sub-accounts are restricted. A request with no cascade id, or from another
     * account type, passes. Staff may delete only lessons of class-type courses linked to their
     * cascade id.
     */
    void hasDeleteLessonPermission(final Long courseId) {
        if (TianxiaoMContext.getTXCascadeId() != null) {
			final TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
			if (txCascadeAccount == null) {
				throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
			}
			if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
				List<Long> tempIds = orgCourseDao.getCourseIdsByCascadeId(TianxiaoMContext.getTXCascadeId(), null,
						CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
				if (CollectionUtils.isEmpty(tempIds) || !tempIds.contains(courseId)){
					throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "无权操作");
				}
			}
		}
    }

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void editLesson(final Long orgId, final EditLessonRequestDto editDto) {
		Preconditions.checkNotNull(editDto, "param can not be null");
		editDto.validate();
		final OrgClassLesson lesson = this.orgClassLessonDao.getById(editDto.getLessonId());
		if (lesson == null || !orgId.equals(lesson.getOrgId())) {
			log.warn("lesson id:{} is illegal,query lesson:{}", editDto.getLessonId(), lesson);
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课节ID不正确");
		}
        editValidate(orgId, lesson.getCourseId());
        // Saving an edit always sets the lesson back to normal status.
        lesson.setDelStatus(DataStatus.NORMAL.getValue());
		boolean needRearrange = false;
		// Renumbering and duration updates run only when the start or end time actually changes.
		if (!editDto.getEndTime().equals(lesson.getEndTime()) || !editDto.getStartTime().equals(lesson.getStartTime())) {
			lesson.setEndTime(editDto.getEndTime());
			lesson.setStartTime(editDto.getStartTime());
			needRearrange = true;
		}
		List<Long> teacherIds = Lists.newArrayList();
		// A null room or teacher becomes 0, so the conflict record below gets 0 instead of null.
		// With no teacher, teacherIds stays empty.
		if (editDto.getRoomId() == null) {
			editDto.setRoomId(0l);
		}
		if (editDto.getTeacherId() == null) {
			editDto.setTeacherId(0l);
		} else {
			teacherIds.add(editDto.getTeacherId());
		}
		lesson.setRoomId(editDto.getRoomId());
		lesson.setUpdateTime(new Date());
		lesson.setName(editDto.getLessonName());
		this.orgClassLessonDao.update(lesson);
		if (needRearrange) {
			this.resetLessonNumber(orgId, lesson.getCourseId());
            // The duration is in minutes: 09:00 to 10:30 gives 90. It is copied to each student's
            // lesson row and to the signup lesson records.
            Integer duration = DateUtil.getMinuteDiff(lesson.getStartTime(), lesson.getEndTime());
            List<Long> userIds = orgStudentLessonDao.getUserIds(editDto.getLessonId(), orgId);
            orgStudentLessonDao.batchUpdateLessonDuration(userIds, duration, editDto.getLessonId());
            signupCourseLessonService.updateLessonDuration(orgId, lesson);
        }
		Set<Long> roomIds = Sets.newHashSet();
		// roomId is already non-null here, so the set always holds exactly one id, which may be 0.
		roomIds.add(editDto.getRoomId() != null ? editDto.getRoomId() : 0L);
		this.classRoomService.addClassRoomCourse(orgId, lesson.getCourseId(), roomIds);
		// The lesson's teachers are replaced with teacherIds. An empty list passes no teacher.
		this.courseTeacherService.resetLessonTeacher(orgId, lesson.getCourseId(), lesson.getId(), teacherIds);
        // The conflict record is rebuilt from the request values, not the saved lesson, and is
        // force-updated.
        OrgLessonConflict conflict = new OrgLessonConflict();
        conflict.setOrgId(orgId);
        conflict.setTeacherId(editDto.getTeacherId());
        conflict.setRoomId(editDto.getRoomId());
        conflict.setLessonId(editDto.getLessonId());
        conflict.setStartTime(editDto.getStartTime());
        conflict.setEndTime(editDto.getEndTime());
        conflict.setDelStatus(DataStatus.NORMAL.getValue());
        orgLessonConflictService.updateOrgLessonConflictsForce(conflict);
	}

	/**
	 * This check is wider than the delete check. Staff may edit lessons of any course type linked
	 * to their cascade id, plus courses taught by the teacher tied to that cascade id. A missing
	 * teacher adds nothing.
	 */
	void editValidate(Long orgId, Long courseId) {
		if (TianxiaoMContext.getTXCascadeId() != null) {
			final TXCascadeAccount txCascadeAccount = cascadeAccountDao.getById(TianxiaoMContext.getTXCascadeId());
			if (txCascadeAccount == null) {
				throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "子帐号不存在");
			}
			if (txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                List<Long> courseIds = new ArrayList<>();
                List<Long> tempIds = orgCourseDao.getCourseIdsByCascadeId(TianxiaoMContext.getTXCascadeId(), null, null, null);
				courseIds.addAll(tempIds);
                Long teacherId = teacherService.getUserIdByCascadeId(orgId, TianxiaoMContext.getTXCascadeId());
                List<Long> teacherCourseIds = null;
                if (teacherId != null) {
                    teacherCourseIds = courseTeacherDao.getCourseIdByTeacherId(teacherId);
                }
                if (teacherCourseIds != null && teacherCourseIds.size() > 0) courseIds.addAll(teacherCourseIds);
				if (CollectionUtils.isEmpty(courseIds) || !courseIds.contains(courseId)) {
                    throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "无权操作不属于您的课节");
				}
			}
		}
	}

	/**
	 * Renumbers every lesson of the course as 1..n, in the order queryLessons returns them for the
	 * "id" argument. For example, if a course has lessons numbered 1, 2 and 3 and the second is
	 * deleted, the remaining two should come back as 1 and 2, provided queryLessons leaves the
	 * deleted row out. An empty result updates nothing.
	 */
	private void resetLessonNumber(final Long orgId, final Long courseId) {
		final List<OrgClassLesson> lessons = this.orgClassLessonDao.queryLessons(orgId, Lists.newArrayList(courseId),
				null, null, null, null, null, null, "id");
		if (CollectionUtils.isNotEmpty(lessons)) {
			int index = 1;
			@SuppressWarnings("unchecked")
			final Map<String, Number>[] params = new Map[lessons.size()];
			for (final OrgClassLesson lesson : lessons) {
				final Map<String, Number> param = new HashMap<String, Number>();
				param.put("id", lesson.getId());
				param.put("number", index);
				params[index - 1] = param;
				index++;
			}
			this.orgClassLessonDao.batchUpdateLessonNumber(params);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public Long getTeacherId(final Long orgId, final Long lessonId) {
		// Returns null when the lesson has no teacher row.
		final OrgTeacherLesson teacherLesson = this.orgTeacherLessonDao.getByLessonId(orgId, lessonId);
		if (teacherLesson != null) {
			return teacherLesson.getTeacherId();
		}
		return null;
	}

	@Override
	@Transactional(readOnly = true)
	public List<Long> getLessonStudentUserIds(final Long orgId, final Collection<Long> lessonIds) {
		// Null or empty input returns a new empty list without querying.
		if (CollectionUtils.isEmpty(lessonIds)) {
			return Lists.newArrayList();
		}
        return orgStudentLessonDao.getUserIdsByLessonIds(orgId, lessonIds);
	}

	@Override
	public void export(HttpServletResponse response, Long orgId, ListLessonsRequestDto param,
                       List<LessonTimeTableResponseDto> dtoList) {
		Preconditions.checkArgument(param.getStartTime() != null, "开始日期不能为空");
		Preconditions.checkArgument(param.getEndTime() != null, "结束日期不能为空");
		Preconditions.checkArgument(orgId != null && orgId > 0, "机构ID不能为空");
		String orgName = orgInfoDao.getOrgShortNameByOrgId(orgId.intValue());
		String startTimeStr = TianXiaoConstant.DAY_FORMAT.format(param.getStartTime());
		String endTimeStr = TianXiaoConstant.DAY_FORMAT.format(param.getEndTime());
		String fileName = orgName + "-课表统计-" + startTimeStr + "~" + endTimeStr + ".xlsx";
		SXSSFWorkbook workbook = null;
		// There is one date per day from start to end, which gives one column per day after the
		// leading label column. A 7-day range makes 8 columns.
		final List<Date> dates = DateUtil.getDateBetween(param.getStartTime(), param.getEndTime());
		try {
			// SXSSF keeps only the last 200 rows in memory and flushes earlier rows to temporary
			// files. close() releases the workbook's resources.
			workbook = new SXSSFWorkbook(200);
			Map cellStyleMap = new HashMap();
			List<ExportField> summaryFields = Lists.newArrayList();
			summaryFields.add(new ExportField(" ", "@", 5620));
			for (final Date date : dates) {
				summaryFields.add(new ExportField("周" + DateUtil.getChineseWeekDay(date) + "("
						+ DateUtil.getDayStr(date) + ")", "@", 5120));
			}
			List<String> titles = Lists.newArrayList();
			titles.add(startTimeStr + "~" + endTimeStr + "课表统计");
			ExcelCourseExportService.createSheet(workbook, "课表统计", titles, cellStyleMap, summaryFields, dtoList,
					param.getStartTime());
			ExcelCourseExportService.exportExcel(response, workbook, fileName);
			log.debug("course lesson export success");
		} catch (Exception e) {
			log.error("export catch exception:", e);
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "导出数据处理异常");
		} finally {
			try {
				workbook.close();
			} catch (IOException e) {
				log.error("close workbook catch error:", e);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		String json = FileUtils.readFileToString(new File("/Users/sampleuser/Downloads/response.json"));
		List<LessonTimeTableResponseDto> dtoList = JacksonUtil.str2List(json, LessonTimeTableResponseDto.class);
		Date startDate = new Date(1465747200682l);
		Date endDate = new Date(1466351999682l);
		System.out.println(DateUtil.getDateDiff(startDate, endDate));
		final List<Date> dates = DateUtil.getDateBetween(startDate, endDate);
		SXSSFWorkbook workbook = new SXSSFWorkbook(200);
		Map cellStyleMap = new HashMap();
		List<ExportField> summaryFields = Lists.newArrayList();
		summaryFields.add(new ExportField("", "@", 5620));
		for (final Date date : dates) {
			summaryFields.add(new ExportField("周" + DateUtil.getChineseWeekDay(date) + "(" + DateUtil.getDayStr(date)
					+ ")", "@", 5120));
		}
		List<String> titles = Lists.newArrayList();
		titles.add("课节汇总表");
		ExcelCourseExportService.createSheet(workbook, "课节汇总", titles, cellStyleMap, summaryFields, dtoList, startDate);
		File excelFile = new File("/Users/sampleuser/Documents/test1.xlsx");
		workbook.write(new FileOutputStream(excelFile));
	}

	/**
	 * Without a cascade id, this returns an empty header. Staff accounts count their own
	 * class-type courses, and the lesson count is queried only when they have some. Managers count
	 * every class-type course of the org, looked up by the account number.
	 */
	@Override
	public HeaderDto getHeaderInfo() {
		HeaderDto dto= new HeaderDto();
        Integer txCascadeAccountId = TianxiaoMContext.getTXCascadeId();
        if(txCascadeAccountId == null) {
            return dto;
        }
        // The org account is looked up by the org id from the request context. A missing account
        // or sub-account is refused with the same message.
        OrgAccount orgAccount = orgAccountDao.getAccountById(TianxiaoMContext.getOrgId());
        if(orgAccount == null){
            log.info("orgAccount doesn't exist! orgAccountId:{}", TianxiaoMContext.getOrgId());
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "您无权使用此功能");
        }

        TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(txCascadeAccountId);
        if(txCascadeAccount == null){
            log.info("txCascadeAccount doesn't exist! txCascadeAccountId:{}", txCascadeAccountId);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "您无权使用此功能");
        }

        List<Long> courseIds = Lists.newArrayList();
        Integer notSignCount = 0;
        if(txCascadeAccount.getAccountType() == CascadeType.STAFF.getValue()){
            // 获取员工创建的班级
            courseIds = orgCourseDao.getCourseIdsByCascadeId(txCascadeAccountId, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
            if(CollectionUtils.isNotEmpty(courseIds)){
                notSignCount = orgClassLessonDao.getLessonCount(orgAccount.getId(), courseIds, new Date());
            }
        }
        if(txCascadeAccount.getAccountType() == CascadeType.MANAGER.getValue()){
            notSignCount = orgClassLessonDao.getLessonCount(orgAccount.getId(), courseIds, new Date());
            courseIds  = orgCourseDao.getCourseIds(orgAccount.getNumber().longValue(), null, null, CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
        }

        Integer totalCount = courseIds.size();
        dto.setClassCount(totalCount);
        dto.setSignCount(notSignCount);
		return dto;
	}

}
