package com.ixtavan.tianxiao.biz.erp.service.impl;
import com.ixtavan.tianxiao.biz.erp.constant.StudentStatus;
import com.ixtavan.tianxiao.biz.erp.dto.response.LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.ListLessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.DayScheduleDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.LessonScheduleDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.LessonBaseInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.LessonScheduleInfoDto;
import com.ixtavan.tianxiao.biz.erp.service.CourseLessonService;
import com.ixtavan.tianxiao.biz.erp.teacherCenter.service.ExcelCourseExportService;
import com.ixtavan.tianxiao.constant.LessonStatus;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dto.TimeTableRequestDto;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.excel.dto.ExportField;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CourseLessonServiceImpl implements CourseLessonService {

	private static final Logger log = LoggerFactory.getLogger(CourseLessonServiceImpl.class);

	@Resource
	private OrgClassLessonDao orgClassLessonDao;

	@Resource
	private OrgTeacherLessonDao orgTeacherLessonDao;

	@Resource
	private OrgCourseDao orgCourseDao;

	@Resource
	private OrgClassRoomDao orgClassRoomDao;

	@Resource
	private OrgStudentCourseDao orgStudentCourseDao;

	@Override
	public LessonScheduleInfoDto lessonDetail(Long orgId, Long lessonId) {
		OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);

		if (lesson == null) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课节不存在或已被删除");
		}

		if (lesson.getDelStatus() == 1) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课节不存在或已被删除");
		}
		List<OrgClassLesson> lessons = Lists.newArrayList(lesson);
		List<LessonScheduleInfoDto> data = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(lessons)) {
			ListLessonResponseDto ret = wrap(orgId, lessons);
			List<LessonResponseDto> result = ret.getList();
			LessonScheduleInfoDto item = null;
			if (CollectionUtils.isNotEmpty(result)) {
				Set<Long> roomIds = BaseUtils.getPropertiesList(result, "roomId");
				Map<Long, OrgClassRoom> roomCache = getAndCachedClassRoom(roomIds);
				Date now = new Date();
				Set<Long> courseIds = BaseUtils.getPropertiesList(result, "courseId");
				Map<Long, Integer> cache = getAndCachedFinishedLessonCount(orgId, courseIds);

				List<Long> recycleClassRoomIds = orgClassRoomDao.getRecycleRoomId(orgId, roomIds);
				log.debug("[all class room id]={}", roomIds);
				log.debug("[deleted class room id]={}", recycleClassRoomIds);
				for (LessonResponseDto dto : result) {
					Long courseId = dto.getCourseId();
					item = new LessonScheduleInfoDto();
					item.setEndTime(dto.getLessonEndTime().getTime());
					item.setStartTime(dto.getLessonStartTime().getTime());

					item.setLessonId(dto.getLessonId());
					item.setLessonName(dto.getLessonName());

					if (recycleClassRoomIds.contains(dto.getRoomId())) {
						if (DateUtil.compare(lesson.getStartTime(), new Date())) {
							item.setRoomId(dto.getRoomId());
							item.setRoomName(dto.getRoomName());
						} else {
							item.setRoomId(null);
							item.setRoomName(null);
						}
					} else {
						item.setRoomId(dto.getRoomId());
						item.setRoomName(dto.getRoomName());
					}
					item.setStudentCount(dto.getStudentCount());
					item.setTeacherId(dto.getTeacherId());
					item.setTeacherName(dto.getTeacherName());
					item.setCourseId(courseId);
					item.setCourseName(dto.getCourseName());
					item.setTotalStudents(dto.getStudentCount());
					item.setIndex(dto.getIndex());
					item.setCourseType(dto.getCourseType() == null ? 0 : dto.getCourseType());
					item.setLessonStatus(now.before(dto.getLessonStartTime()) ? LessonStatus.UN_START.getStatus() : (now.before(dto.getLessonEndTime()) ? LessonStatus.ONGOING.getStatus() : LessonStatus.FINISHED.getStatus()));
					if (cache.containsKey(courseId)) {
						item.setFinishedLessons(cache.get(courseId));
					}
					long roomId = dto.getRoomId();
					if (roomCache.containsKey(dto.getRoomId())) {
						item.setRoomCapacity(roomCache.containsKey(roomId) ? roomCache.get(roomId).getRoomSize() : 0);
					}
					OrgCourse course = orgCourseDao.getById(courseId);
					if (course.getCourseType() == CourseTypeEnum.COURSE_TYPE_1v1.getCode()) { // 仅当一对一课程时
						List<Long> scount = orgStudentCourseDao.getStudents(orgId, courseId, 0);
						item.setStudentStatus(CollectionUtils.isEmpty(scount) ? StudentStatus.YES.getCode() : StudentStatus.NO.getCode());
					}

					wrapConflictInfo(orgId, item);
					data.add(item);
				}

				return data.get(0);
			}
		}

		return null;
	}

	LessonBaseInfoDto wrap(Long orgId, OrgClassLesson lesson) {
		Long lessonId = lesson.getId();
		LessonBaseInfoDto result = new LessonBaseInfoDto();
		Long courseId = lesson.getCourseId();
		Long roomId = lesson.getRoomId();

		OrgTeacherLesson teacherLesson = orgTeacherLessonDao.getByLessonId(orgId, lessonId);

		getAndSetCourseInfo(courseId, result);
		getAndSetRoomInfo(roomId, result);

		result.setEndTime(lesson.getEndTime().getTime());
		result.setEndTimeStr(BaseUtils.getFormatTime(lesson.getEndTime(), "HH:mm"));
		result.setLessonId(lessonId);
		result.setStartTime(lesson.getStartTime().getTime());
		result.setStartTimeStr(BaseUtils.getFormatTime(lesson.getStartTime(), "HH:mm"));

		result.setTeacherId(teacherLesson.getTeacherId());
		result.setTeacherName(teacherLesson.getTeacherName());

		result.setDayOfWeek(DateUtil.getWeekDay(lesson.getStartTime()));
		result.setDuration(calculateDuration(lesson.getStartTime(), lesson.getEndTime()));
		result.setTime(getLessonStartTime(lesson.getStartTime()));

		return result;
	}

	/**
	 * 将Date转换成类似7月1日 星期三的格式
	 */
	String getLessonStartTime(Date date) {
		StringBuffer sb = new StringBuffer();

		SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
		String time = sdf.format(date);

		String weekDay = DateUtil.getChineseWeekDay(date);

		sb.append(time).append(" ").append("星期").append(weekDay);

		return sb.toString();
	}

	/**
	 * 计算时长
	 */
	String calculateDuration(Date startTime, Date endTime) {
		long interval = (endTime.getTime() - startTime.getTime()) / (60 * 1000);

		String duration = "";
		if (interval > 60) {
			BigDecimal bg1 = new BigDecimal(interval);
			BigDecimal bg2 = new BigDecimal(60);
			duration = bg1.divide(bg2, 1, RoundingMode.HALF_DOWN).toString() + "小时";
		} else {
			duration = interval + "分钟";
		}

		return duration;
	}

	void getAndSetCourseInfo(Long courseId, LessonBaseInfoDto result) {
		OrgCourse course = orgCourseDao.getById(courseId, new String[] { "id", "name" });
		if (course != null) {
			result.setCourseId(course.getId());
			result.setCourseName(course.getName());
		}
	}

	void getAndSetRoomInfo(Long roomId, LessonBaseInfoDto result) {
		OrgClassRoom room = orgClassRoomDao.getById(roomId, new String[] { "id", "roomName" });
		if (room != null) {
			result.setRoomName(room.getRoomName());
			result.setRoomId(room.getId());
		}
	}

	@Override
	public List<DayScheduleDto> getExportSchedule(Long orgId, TimeTableRequestDto params) {
		List<DayScheduleDto> data = DayScheduleDto.getWeekList(params.getStartTime());

		List<LessonScheduleInfoDto> lessonScheduleList = queryCourseLessonsByParams(orgId, params, null);
		if (CollectionUtils.isNotEmpty(lessonScheduleList)) {
			for (LessonScheduleInfoDto lessonInfo : lessonScheduleList) {
				LessonScheduleDto lessonDto = new LessonScheduleDto();
				lessonDto.setCourseId(lessonInfo.getCourseId());
				lessonDto.setLessonId(lessonInfo.getLessonId());
				lessonDto.setStart(lessonInfo.getStartTime());
				lessonDto.setEnd(lessonInfo.getEndTime());

				lessonDto.setCourseName(lessonInfo.getCourseName(), lessonInfo.getCourseType());
				lessonDto.setTeacherName(lessonInfo.getTeacherName());
				lessonDto.setTimeRange(lessonInfo.getStartTime(), lessonInfo.getEndTime());
				lessonDto.setClassRoom(lessonInfo.getRoomName());
				lessonDto.setStudentCount(lessonInfo.getStudentCount());

				Integer weekDay = DateUtil.getWeekDay(new Date(lessonInfo.getStartTime()));

				int index = (weekDay == 0) ? 7 : weekDay;
				DayScheduleDto dayScheduleDto = data.get(index - 1);
				dayScheduleDto.getLessons().add(lessonDto);

			}

			for (DayScheduleDto daySchedule : data) {
				List<LessonScheduleDto> lessons = daySchedule.getLessons();
				if (CollectionUtils.isNotEmpty(lessons)) {
					daySchedule.setLessonCount(lessons.size());

					// 排序
					Collections.sort(lessons, new Comparator<LessonScheduleDto>() {

						@Override
						public int compare(LessonScheduleDto o1, LessonScheduleDto o2) {
							int startDiff = new Long(o1.getStart() - o2.getStart()).intValue();

							if (startDiff >= 0 && startDiff <= 0) {
								int endDiff = new Long(o1.getEnd() - o2.getEnd()).intValue();
								return endDiff;
							} else {
								return startDiff;
							}

						}
					});
				}
			}

		}

		return data;
	}

	@Override
	public void exportSchedule(HttpServletRequest request, HttpServletResponse response, Long orgId, TimeTableRequestDto params) {
		List<DayScheduleDto> data = getExportSchedule(orgId, params);
		String fileName = data.get(0).getDate() + "~" + data.get(data.size() - 1).getDate() + "课表.xlsx";

		SXSSFWorkbook workbook = null;
		try {
			workbook = new SXSSFWorkbook(200);
			HashMap cellStyleMap = new HashMap<>();
			List<ExportField> exportFields = Lists.newArrayList();
			for (DayScheduleDto dayScheduleDto : data) {
				exportFields.add(new ExportField(dayScheduleDto.getHeader(), "@", 5500));
			}

			ExcelCourseExportService.createScheduleSheet(workbook, "课表", cellStyleMap, exportFields, data);
			ExcelCourseExportService.exportExcel(request, response, workbook, fileName);

			log.debug("course lesson export success");
		} catch (Exception e) {
			log.error("export catch exception:", e);
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "导出数据处理异常");
		} finally {
			try {
				workbook.close();
			} catch (IOException closeException) {
				log.error("close workbook catch error:", closeException);
			}
		}

	}

}
