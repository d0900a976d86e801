/*
 * Handles sign-ins made by scanning an organization's 次卡 (times cards). qrSign checks a paid card
 * and saves an unbound TxCardSign in INIT status with zero class, lesson and student-lesson ids.
 * It can then bind that record to a class lesson through bindStudentLessonSign, raise the card's
 * sign-in count and notify the student. qrSignBindStudentLessonSign later binds batches of such
 * unbound records the same way. Binding creates a NORMAL student lesson or upgrades a FREE one,
 * then marks or creates a QR_SCAN lesson sign. list and getCardInfo are read-only views, and
 * teacher names for listing and notices come from getTeachersOfCourses.
 */
package com.ixtavan.tianxiao.sal.card.service.impl;

import static com.ixtavan.tianxiao.dal.org.constant.DeleteStatus.NORMAL;
import static com.ixtavan.tianxiao.util.collection.CollectorUtil.collectMap;
import static com.ixtavan.tianxiao.util.date.DateUtil.addDay;
import static com.ixtavan.tianxiao.util.date.DateUtil.getMinuteDiff;
import static com.google.common.base.Preconditions.checkArgument;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.constant.OrgLessonSignSourceEnum;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constant.finance.PurchaseTimescardStatus;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.card.dao.TxCardSignDao;
import com.ixtavan.tianxiao.dal.card.enums.TxCardSignStatus;
import com.ixtavan.tianxiao.dal.card.po.TxCardSign;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseTimescardDao;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescard;
import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.enums.ErpErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.card.dto.TimesCardDto;
import com.ixtavan.tianxiao.sal.card.dto.TxCardSignDto;
import com.ixtavan.tianxiao.sal.card.service.TxCardSignService;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.common.dto.msg.SendMsgRequest;
import com.ixtavan.tianxiao.sal.common.dto.wechatMsgRequest.SignWechatTemplateMsg;
import com.ixtavan.tianxiao.sal.common.utils.WechatTemplateMsgHelper;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.service.CourseTeacherService;
import com.ixtavan.tianxiao.sal.course.util.ErpUtils;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.SmsContentHelper;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 次卡签到api
 */
@Service
public class TxCardSignServiceImpl implements TxCardSignService {

    private static final Logger log = LoggerFactory.getLogger(TxCardSignServiceImpl.class);

    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private TxCardSignDao txCardSignDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private OrgCourseTeacherDao orgCourseTeacherDao;
    @Autowired
    private CourseTeacherService courseTeacherService;

    /**
     * Card purchases are looked up by card id within an org, and after a successful scan the
     * card's sign-in counter is raised through this DAO.
     */
    @Autowired
    private TxPurchaseTimescardDao txPurchaseTimescardDao;

    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgStudentLessonDao orgStudentLessonDao;
    @Autowired
    private OrgLessonSignDao orgLessonSignDao;

    @Autowired
    private CommonMsgService commonMsgService;

    @Autowired
    private OrgStudentApiService studentApiService;

    /**
     * 机构获取次卡签到记录
     *
     * @param courseIds 课程
     * @param start 开始时间
     * @param end 结束时间
     * @param noLesson true 还没移到正价课
     */
    @Override
    @Transactional(readOnly = true)
    public List<TxCardSignDto> list(@NonNull Long orgId, List<Long> courseIds, String courseName,
                                    String studentName, String studentMobile,
                                    Date start, Date end, boolean noLesson, @NonNull PageDto pageDto) {
        // A HashSet, so course ids found by name and ids passed in courseIds merge without
        // duplicates; it may reach the DAO empty when neither filter is given.
        Collection<Long> classIds = Sets.newHashSet();
        if (StringUtils.isNotEmpty(courseName)) {
            // The course-name search is keyed by the org account's number rather than by orgId, so
            // only that column is loaded.
            Integer number = orgAccountDao.getById(orgId, "number").getNumber();
            classIds.addAll(orgCourseDao.getCourseIdsByOrgNumberAndCourseName(number.longValue(), courseName, null,
                    CourseTypeEnum.IS_COURSE_TRUE.getCode(),
                    CourseTypeEnum.IS_CLASS_TRUE.getCode(),
                    CourseTypeEnum.COURSE_TYPE_CLASS.getCode()));
            // A course name that matches no course can match no sign record, so the method returns
            // an empty list without querying card signs.
            if (CollectionUtils.isEmpty(classIds)) {
                return Collections.EMPTY_LIST;
            }
        }
        // Stays null when neither student name nor mobile is given; otherwise it holds the ids of
        // NORMAL (not deleted) students from a like search on name and mobile.
        Collection<Long> studentIds = null;
        if (StringUtils.isNotEmpty(studentName) || StringUtils.isNotEmpty(studentMobile)) {
            studentIds = orgStudentDao.searchStudentByLike(orgId, studentMobile, NORMAL.getValue(), studentName, "id")
                    .stream().map(value -> value.getId()).collect(Collectors.toList());
            // No matching student means no record can match, so return empty before the card sign
            // query.
            if (CollectionUtils.isEmpty(studentIds)) {
                return Collections.EMPTY_LIST;
            }
        }
        // Explicit course ids go into the same set as the name matches, so together the two
        // filters widen one id set instead of intersecting.
        if(CollectionUtils.isNotEmpty(courseIds)){
            classIds.addAll(courseIds);
        }
        // Paging, the date range and the noLesson flag are passed to the DAO, and names, lessons
        // and teachers are joined in memory by fillDetail.
        List<TxCardSign> cardSigns = txCardSignDao.list(orgId, studentIds,
                classIds, start, end, noLesson, pageDto);
        return fillDetail(orgId, cardSigns);
    }

    /**
     * Turns sign records into DTOs with batch lookups: one query each for students, course names,
     * lessons and teachers, then per-record map reads. An empty or null input gives an empty list.
     */
    private List<TxCardSignDto> fillDetail(Long orgId, List<TxCardSign> cardSigns) {
        List<TxCardSignDto> result = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(cardSigns)) {
            List<Long> classIds = Lists.newArrayList();
            List<Long> studentIds = Lists.newArrayList();
            List<Long> lessonIds = Lists.newArrayList();
            // Student ids come from every record, but class and lesson ids only from records bound
            // to a student lesson (studentLessonId > 0); records saved by qrSign and not yet bound
            // carry zeros there.
            cardSigns.stream().forEach(txCardSign -> {
                studentIds.add(txCardSign.getStudentId());
                if (txCardSign.getStudentLessonId() > 0) {
                    classIds.add(txCardSign.getClassId());
                    lessonIds.add(txCardSign.getLessonId());
                }
            });
            // Only the columns used for name, mobile and gender are loaded.
            List<OrgStudent> studentList = orgStudentDao.getByIds(studentIds, "id", "name", "nickName", "mobile", "gender");
            log.debug("query students by:{}, result:{}", studentIds, studentList);
            Map<Long, String> classNameMap = orgCourseDao.getCourseNameMap(classIds);
            Map<Long, String> studentNameMap = collectMap(studentList,
                    OrgStudent::getId, OrgStudent::getNotEmptyName);
            Map<Long, String> studentMobileMap = collectMap(studentList,
                    OrgStudent::getId, OrgStudent::getMobile);
            Map<Long, Integer> studentGenderMap = collectMap(studentList,
                    OrgStudent::getId, OrgStudent::getGender);
            // Lessons are keyed by id and need only number and times to build the lesson label.
            Map<Long, OrgClassLesson> lessonMap = collectMap(orgClassLessonDao.getByIds(lessonIds, "id", "number", "startTime",
                    "endTime"), OrgClassLesson::getId);
            // 老师
            Map<Long, String> teacherNameMap = getTeachersOfCourses(orgId, classIds);
            cardSigns.stream().forEach(txCardSign -> {
                TxCardSignDto dto = new TxCardSignDto();
                dto.setId(txCardSign.getId());
                dto.setStudentId(txCardSign.getStudentId());
                dto.setUserId(txCardSign.getUserId());
                dto.setStudentLessonId(txCardSign.getStudentLessonId());
                dto.setStudentName(studentNameMap.get(txCardSign.getStudentId()));
                dto.setStudentGender(studentGenderMap.get(txCardSign.getStudentId()));
                dto.setStudentMobile(studentMobileMap.get(txCardSign.getStudentId()));
                // Unbound records have no entry in lessonMap, so they get the 无课程信息 label and null
                // times. A bound record in course Math with lesson number 3 reads Math-第3节.
                OrgClassLesson lesson = lessonMap.get(txCardSign.getLessonId());
                dto.setLessonName(null == lesson ? "无课程信息" : (classNameMap.get(txCardSign.getClassId()) +
                        String.format("-第%s节", lesson.getNumber())));
                dto.setStartTime(null == lesson ? null : lesson.getStartTime());
                dto.setEndTime(null == lesson ? null : lesson.getEndTime());
                // Courses with no teacher ids are left out of teacherNameMap, and unbound records'
                // class ids were never looked up, so both show 无.
                dto.setTeacherName(teacherNameMap.getOrDefault(txCardSign.getClassId(), "无"));
                dto.setSignTime(txCardSign.getCreateTime());
                dto.setRemark(txCardSign.getRemark());
                result.add(dto);
            });
        }
        return result;
    }

    /**
     * 获取老师们
     */
    private Map<Long, String> getTeachersOfCourses(Long orgId, Collection<Long> courseIds) {
        // Maps each course id to its teachers' names joined by commas, using one teacher-service
        // call for all courses. An empty or null id collection returns an empty map.
        log.info("orgId={},courseIds={}", orgId, courseIds);
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        Map<Long, String> resultMap = Maps.newHashMap();
        Map<Long, List<Long>> courseTeachersMap = orgCourseTeacherDao.getTeacherMap(courseIds);
        Set<Long> teacherIdsSet = Sets.newHashSet();
        // Gathers the distinct teacher ids of all courses so one getTeachers call covers every
        // course.
        for (Long key: courseTeachersMap.keySet()) {
            List<Long> list = courseTeachersMap.get(key);
            teacherIdsSet.addAll(list);
        }

        List<TeacherResponseDto> teacherDtoList = courseTeacherService.getTeachers(teacherIdsSet, orgId);
        Map<Long, String> teacherMap = CollectorUtil.collectMap(teacherDtoList, TeacherResponseDto::getTeacherId, TeacherResponseDto::getTeacherName);
        // Courses without teacher ids get no entry, so callers supply their own default through
        // getOrDefault.
        for(Long courseId : courseIds) {
            List<Long> teacherIds = courseTeachersMap.get(courseId);
            List<String> teacherList = Lists.newArrayList();
            if(CollectionUtils.isNotEmpty(teacherIds)) {
                for (Long tid :teacherIds){
                    teacherList.add(teacherMap.get(tid));
                }
                // Names not returned by the teacher service are dropped. For teachers [11, 12]
                // where only 11 resolves to Wang, the value is Wang; if none resolve it is an
                // empty string.
                resultMap.put(courseId, teacherList.stream().filter(s -> s != null).reduce((s, s2) ->s + "," + s2).orElse(""));
            }
        }
        return resultMap;
    }

    /**
     * 查询次卡
     */
    @Override
    @Transactional(readOnly = true)
    public TimesCardDto getCardInfo(Long orgId, Long cardId) {
        // 次卡
        TxPurchaseTimescard timescard = txPurchaseTimescardDao.getByCardId(orgId, cardId, null);
        //检查次卡是否存在
        checkArgument(null != timescard, "您扫描的次卡不存在");
        //检查是否是同一个机构的次卡
        checkArgument(orgId.longValue() == timescard.getOrgId().longValue(), "您扫描的次卡不属于您的机构");
        // INIT and CANCEL both count as unpaid. Any other status, including refunded or expired
        // ones, passes this check, unlike in qrSign.
        checkArgument(timescard.getStatus() != PurchaseTimescardStatus.INIT.getCode() && timescard.getStatus() != PurchaseTimescardStatus.CANCEL.getCode(), "您扫描的次卡未支付");
        // 学生
        OrgStudent orgStudent = orgStudentDao.getById(timescard.getStudentId());
        checkArgument(null != orgStudent, "学生不存在");
        // A negative lessonCount means no limit. Otherwise at least one use must remain:
        // lessonCount 10 with 9 sign-ins passes, and with 10 it fails.
        checkArgument(timescard.getLessonCount()<0 ||  timescard.getLessonCount() > txCardSignDao.getSignTimes(cardId), "次卡使用次数已经达到上限!");

        TimesCardDto timesCardDto = new TimesCardDto();
        timesCardDto.setId(timescard.getId());
        timesCardDto.setSignupPurchaseId(timescard.getSignupPurchaseId());
        timesCardDto.setCardNumber(timescard.getCardNumber());
        // The sign count is read again here, not reused from the check above.
        timesCardDto.setSignInTimes(txCardSignDao.getSignTimes(cardId));
        timesCardDto.setLessonCount(timescard.getLessonCount());
        timesCardDto.setCardRemark(timescard.getRemark());
        timesCardDto.setStartTime(timescard.getStartTime());
        timesCardDto.setEndTime(timescard.getEndTime());
        timesCardDto.setStudentId(timescard.getStudentId());
        timesCardDto.setUserId(timescard.getUserId());
        timesCardDto.setStudentName(orgStudent.getName());
        // The avatar service works in batches keyed by student id, so the single student is
        // wrapped in a list and its own id read back.
        timesCardDto.setStudentAvatar(studentApiService.batchGetStudentAvatarUrl(Arrays.asList(orgStudent)).get(timescard.getStudentId()));
        return timesCardDto;
    }

    /**
     * 为了处理扫描过的次卡签到，补充填充正价课信息
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<OrgLessonSign> qrSignBindStudentLessonSign(@NonNull Long orgId, Long cascadeId,
                                                           List<Long> cardSignIds, @NonNull Long lessonId, boolean commit) {
        // Binds sign records created earlier by scans to a lesson. Every record must still be in
        // the unbound state that qrSign writes.
        List<TxCardSign> cardSigns = txCardSignDao.getByIds(cardSignIds);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(cardSigns), "TxCardSign list is empty!");
        // Deleted records are refused outright, never skipped, so one deleted id fails the whole
        // batch.
        Preconditions.checkArgument(cardSigns.stream().allMatch(txCardSign -> txCardSign.getIsdel() == NORMAL.getValue()),
                "TxCardSign list can not contains deleted ones");
        // Class, lesson and student-lesson ids must all equal Flag.FALSE's int value and status
        // must be INIT. A record bound before would otherwise get a second student lesson or sign.
        Preconditions.checkArgument(cardSigns.stream().allMatch(txCardSign ->
                        txCardSign.getStatus() == TxCardSignStatus.INIT.getCode() &&
                                txCardSign.getClassId()==Flag.FALSE.getInt()&&txCardSign.getLessonId()==Flag.FALSE.getInt()&&
                                txCardSign.getStudentLessonId()==Flag.FALSE.getInt()),
                "数据不一致! 列表包含已经补充过的扫码签到!");
        // The commit flag is passed through unchanged. When true, students who conflict with the
        // lesson are skipped instead of failing the call.
        return bindStudentLessonSign(orgId, cascadeId, cardSigns, lessonId, commit);
    }

    /**
     * 批量处理扫描过的次卡签到，补充填充正价课信息
     */
    @Transactional(rollbackFor = Exception.class)
    private List<OrgLessonSign> bindStudentLessonSign(@NonNull Long orgId, Long cascadeId,
                                                      @NonNull List<TxCardSign> txCardSigns, @NonNull Long lessonId, boolean commit) {
        // Binds each card sign to the given lesson for its user and returns the lesson signs
        // touched, either updated existing ones or newly created ones. An empty input returns an
        // empty list.
        if (CollectionUtils.isEmpty(txCardSigns)) {
            return Collections.EMPTY_LIST;
        }
        //检测课程
        OrgClassLesson classLesson = orgClassLessonDao.getById(lessonId);
        // The lesson must exist and be NORMAL, and it and every card sign must belong to orgId, so
        // no record is bound across organizations.
        checkArgument(null != classLesson && classLesson.getDelStatus() == NORMAL.getValue(), "课节被删除了!");
        checkArgument(txCardSigns.stream().allMatch(txCardSign -> orgId.longValue() == txCardSign.getOrgId().longValue())
                && orgId.longValue() == classLesson.getOrgId().longValue(), "orgId不一致!");
        //检查用户
        Map<Long, TxCardSign> txCardSignMap = collectMap(txCardSigns, TxCardSign::getUserId);
        Set<Long> userIds = txCardSignMap.keySet();
        // A repeated user makes the distinct user count smaller than the record count, and the
        // batch is refused.
        checkArgument(userIds.size() == txCardSigns.size(), "一次操作中不能有重复学员");
        // 已有正价课
        Map<Long, OrgStudentLesson> studentLessonMap = collectMap(orgStudentLessonDao.getByLessonIdsStudentIds(
                Lists.newArrayList(lessonId), userIds), OrgStudentLesson::getUserId);
        // 已有签到记录
        Map<Long, OrgLessonSign> studentSignMap = collectMap(orgLessonSignDao.getByOrgIdCourseIdLessonIdsStudentIds(
                orgId, classLesson.getCourseId(), Lists.newArrayList(lessonId), userIds), OrgLessonSign::getUserId);

        // A user is blocked when they already hold a non-FREE student lesson on this lesson. If
        // not, they are blocked when their lesson sign for it has any status other than UNSIGN.
        // Each blocked user is counted in one set only.
        Set<Long> alreadyHasNormalLessonUserIds = Sets.newHashSet();
        Set<Long> alreadyHasLessonSignUserIds = Sets.newHashSet();
        for (Long userId : userIds) {
            OrgStudentLesson orgStudentLesson = studentLessonMap.get(userId);
            OrgLessonSign orgLessonSign = studentSignMap.get(userId);
            if (null != orgStudentLesson && orgStudentLesson.getLessonType() != LessonType.FREE.getCode()) {
                alreadyHasNormalLessonUserIds.add(userId);
                log.info("[bindStudentLessonSign] userId:{}, 正价课:{}", userId, orgStudentLesson);
            } else if (null != orgLessonSign && orgLessonSign.getStatus() != SignStatus.UNSIGN.getCode()) {
                alreadyHasLessonSignUserIds.add(userId);
                log.info("[bindStudentLessonSign] userId:{}, 签到:{}", userId, orgLessonSign);
            }
        }
        //异常提示
        StringBuilder exceptionStr = new StringBuilder();
        boolean throwErr = false;
        // Blocked users are removed from userIds, and the message reports each group's size. With
        // three users, one on a paid lesson and one already signed, it reports 1 and 1, and only
        // the third user remains.
        if (CollectionUtils.isNotEmpty(alreadyHasNormalLessonUserIds)) {
            exceptionStr.append(String.format("已经有%s个学生在该课节绑定正价课 ", alreadyHasNormalLessonUserIds.size()));
            userIds.removeAll(alreadyHasNormalLessonUserIds);
            throwErr = true;
        }
        if (CollectionUtils.isNotEmpty(alreadyHasLessonSignUserIds)) {
            exceptionStr.append(String.format("已经有%s个学生在该课节有签到状态", alreadyHasLessonSignUserIds.size()));
            userIds.removeAll(alreadyHasLessonSignUserIds);
            throwErr = true;
        }
        // With commit false any conflict aborts the whole call. With commit true the blocked users
        // were already removed and the rest are bound without error.
        if(!commit && throwErr) {
            throw new BussinessException(ErpErrorCode.QR_SIGN_CANNOT_BIND_LESSON, exceptionStr.toString());
        }
        //补充签到记录和正价课信息
        List<OrgLessonSign> result = Lists.newArrayList();
        for (Long userId : userIds) {
            OrgStudentLesson orgStudentLesson = studentLessonMap.get(userId);
            OrgLessonSign orgLessonSign = studentSignMap.get(userId);
            TxCardSign cardSign = txCardSignMap.get(userId);
            // No student lesson yet: create a NORMAL one, then point the card sign at it with
            // status NEW_LESSON.
            if (null == orgStudentLesson) {   //无正价课  补充签到+创建正价课
                orgStudentLesson = new OrgStudentLesson();
                orgStudentLesson.setOrgId(orgId);
                orgStudentLesson.setLessonId(classLesson.getId());
                orgStudentLesson.setUserId(userId);
                orgStudentLesson.setCourseId(classLesson.getCourseId());
                orgStudentLesson.setCreateTime(new Date());
                orgStudentLesson.setUpdateTime(new Date());
                orgStudentLesson.setDelStatus(NORMAL.getValue());
                orgStudentLesson.setLessonType(LessonType.NORMAL.getCode());
                // The duration is the minute difference between the lesson's start and end times.
                orgStudentLesson.setLessonDuration(getMinuteDiff(classLesson.getStartTime(), classLesson.getEndTime()));
                orgStudentLessonDao.save(orgStudentLesson, "orgId", "lessonId", "userId", "courseId", "createTime", "updateTime", "delStatus", "lessonType", "lessonDuration");
                // The card sign's classId holds the course id, the same key fillDetail uses for
                // course and teacher lookups.
                cardSign.setClassId(classLesson.getCourseId());
                cardSign.setLessonId(classLesson.getId());
                cardSign.setStudentLessonId(orgStudentLesson.getId());
                cardSign.setUpdateTime(new Date());
                cardSign.setStatus(TxCardSignStatus.NEW_LESSON.getCode());
                txCardSignDao.update(cardSign, "classId", "lessonId", "studentLessonId", "updateTime", "status");
            } else if (orgStudentLesson.getLessonType() == LessonType.FREE.getCode() &&
                    (orgLessonSign == null || orgLessonSign.getStatus() == SignStatus.UNSIGN.getCode())) {
                //有试听课  转化成正价课
                orgStudentLesson.setLessonType(LessonType.NORMAL.getCode());
                // An existing FREE (trial) lesson whose sign is missing or UNSIGN is changed in
                // place to NORMAL, and the card sign is marked UPGRADE_TO_PAY_LESSON.
                orgStudentLesson.setUpdateTime(new Date());
                orgStudentLessonDao.update(orgStudentLesson, "lessonType", "updateTime");
                cardSign.setClassId(classLesson.getCourseId());
                cardSign.setLessonId(classLesson.getId());
                cardSign.setStudentLessonId(orgStudentLesson.getId());
                cardSign.setUpdateTime(new Date());
                cardSign.setStatus(TxCardSignStatus.UPGRADE_TO_PAY_LESSON.getCode());
                txCardSignDao.update(cardSign, "classId", "lessonId", "studentLessonId", "updateTime", "status");
            } else {
                continue;
            }
            // A sign row that already exists for the user is set to SIGNED with the QR_SCAN source
            // by a batch edit. The object added to the result is the one loaded earlier, so its
            // in-memory status still holds the value read before the edit.
            if (null != orgLessonSign) {  // 有无卡签到记录   更新签到记录为已签到  状态更新为正常签到
                orgLessonSignDao.orgLessonSignBatchEdit(orgId, lessonId, Lists.newArrayList(userId),
                        SignStatus.SIGNED.getCode(), cascadeId, OrgLessonSignSourceEnum.QR_SCAN.getValue());
                result.add(orgLessonSign);
            } else { // 创建签到记录
                // No sign row yet: create one as a SIGNED student sign from a QR scan, carrying
                // the caller's cascadeId.
                OrgLessonSign lessonSign = new OrgLessonSign();
                lessonSign.setCourseId(classLesson.getCourseId());
                lessonSign.setCreateTime(new Date());
                lessonSign.setLessonId(lessonId);
                lessonSign.setOrgId(orgId);
                lessonSign.setStatus(SignStatus.SIGNED.getCode());
                lessonSign.setUserId(userId);
                lessonSign.setUpdateTime(new Date());
                lessonSign.setUserRole(UserRole.STUDENT.getRole());
                lessonSign.setCascadeId(cascadeId);
                // No teacher is tied to a scan sign, so teacherId is set to 0.
                lessonSign.setTeacherId(0);
                lessonSign.setSource(OrgLessonSignSourceEnum.QR_SCAN.getValue());
                orgLessonSignDao.save(lessonSign, false, "courseId", "createTime", "lessonId", "orgId", "status", "userId",
                        "updateTime", "userRole", "cascadeId",  "source", "teacherId");
                result.add(lessonSign);
            }
        }
        return result;
    }

    /**
     * 机构次卡扫描签到
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void qrSign(@NonNull Long orgId, Long cascadeId, @NonNull Long cardId, Long lessonId, String remark) {
        // 次卡
        TxPurchaseTimescard timescard = txPurchaseTimescardDao.getByCardId(orgId, cardId, null);
        //检查次卡是否存在且属于本机构
        checkArgument(null != timescard && orgId.longValue() == timescard.getOrgId().longValue(), "您扫描的次卡不存在");
        // Non-SUCCESS statuses are checked one by one only to give a specific message: unpaid,
        // refunded or expired.
        if (timescard.getStatus() != PurchaseTimescardStatus.SUCCESS.getCode()) {
            checkArgument(timescard.getStatus() != PurchaseTimescardStatus.INIT.getCode() && timescard.getStatus() != PurchaseTimescardStatus.CANCEL.getCode(), "您扫描的次卡未支付");
            checkArgument(timescard.getStatus() != PurchaseTimescardStatus.REFUND.getCode(), "您扫描的次卡已经退卡，无法签到");
            checkArgument(timescard.getStatus() != PurchaseTimescardStatus.ECPIRE.getCode(), "您扫描的次卡已经过期失效，无法签到");
        }
        // The card's start time must already have passed.
        checkArgument(timescard.getStartTime().before(new Date()), "您的次卡未到开始使用时间，无法签到");
        // A null end time never expires. Otherwise the deadline is one day after
        // DateUtil.getStartOfDay of the end time, so signing stays open past the end time's clock
        // time on that day.
        checkArgument(null == timescard.getEndTime() || addDay(DateUtil.getStartOfDay(timescard.getEndTime()), 1).after(new Date()),
                "您扫描的次卡已经过期失效，无法签到");
        //检查签到总次数 负数代表不限制
        Integer totalSignTimes = txCardSignDao.getSignTimes(cardId);
        // The count is read before this scan is saved, so lessonCount 10 allows the scan while at
        // most 9 sign-ins exist.
        checkArgument(timescard.getLessonCount() < 0 || timescard.getLessonCount() > totalSignTimes, "次卡使用次数已经达到上限!");

        // Final guard that any status not caught above still stops the scan unless it is SUCCESS.
        checkArgument(timescard.getStatus() == PurchaseTimescardStatus.SUCCESS.getCode());
        //创建次卡签到记录
        TxCardSign txCardSign = new TxCardSign();
        // The record starts unbound: INIT status and zero class, lesson and student-lesson ids,
        // the state qrSignBindStudentLessonSign later requires.
        txCardSign.setOrgId(orgId);
        txCardSign.setStudentId(timescard.getStudentId());
        txCardSign.setUserId(timescard.getUserId());
        txCardSign.setCardId(cardId);
        txCardSign.setStatus(TxCardSignStatus.INIT.getCode());
        txCardSign.setRemark(StringUtils.defaultString(remark, ""));
        txCardSign.setClassId(0L);
        txCardSign.setLessonId(0L);
        txCardSign.setStudentLessonId(0L);
        txCardSign.setCreateTime(new Date());
        txCardSign.setUpdateTime(txCardSign.getCreateTime());
        txCardSign.setIsdel(DeleteStatus.NORMAL.getValue());
        // Saved before binding so bindStudentLessonSign can update this same record. With
        // rollbackFor Exception, a failed bind also rolls back this insert.
        txCardSignDao.save(txCardSign);
        //更新机构签到记录
        List<OrgLessonSign> signs = null;
        // Binding is optional and runs with commit false, so a student already on a paid lesson or
        // already signed makes the whole scan fail.
        if(null != lessonId) {
            try {
                signs = bindStudentLessonSign(orgId, cascadeId, Lists.newArrayList(txCardSign), lessonId, false);
            } catch (BussinessException e) {
                // The batch-count message is replaced with a single-student one; other business
                // errors are rethrown unchanged.
                if (e.getErrorCode() == ErpErrorCode.QR_SIGN_CANNOT_BIND_LESSON) {
                    throw new BussinessException(ErpErrorCode.QR_SIGN_CANNOT_BIND_LESSON, "该学员在该课节上是正价课或已有签到状态");
                }
                throw e;
            }
        }
        //累计次卡signCount
        txPurchaseTimescardDao.increaseSignInCount(cardId);

        //发消息通知
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
        OrgStudent orgStudent = orgStudentDao.getById(timescard.getStudentId());
        String courseName = null;
        String teacherName = null;
        OrgClassLesson lesson = null;
        // Course, lesson and teacher details come from the first returned sign only when a lesson
        // was bound. Without one, the notice goes out with null course and lesson and a default
        // teacher name.
        if(CollectionUtils.isNotEmpty(signs)) {
            OrgLessonSign sign = signs.get(0);
            courseName = orgCourseDao.getById(sign.getCourseId(), "name").getName();
            lesson = orgClassLessonDao.getById(sign.getLessonId());
            teacherName = getTeachersOfCourses(orgId, Lists.newArrayList(sign.getCourseId())).getOrDefault(sign.getCourseId(), "-");
        }
        signSendMsg(orgInfo, orgStudent, teacherName, lesson, courseName, txCardSign.getCreateTime().getTime());
        //消息通知-次卡耗尽
        if (timescard.getLessonCount() > 0 && timescard.getLessonCount() <= (totalSignTimes + 1)) {
            // Sent once, by the scan that brings the sign count up to lessonCount: with
            // lessonCount 10 and 9 earlier scans, 10 <= 10 triggers the SMS. Unlimited cards
            // (negative counts) and zero counts never trigger it.
            commonMsgService.sendTxSms(orgId, orgId, UserRole.ORGANIZATION.getRole(), null, null,
                    TxSmsCodeType.TIMECARD_EXHAUSTED, null, orgStudent.getMobile(),
                    SmsContentHelper.createTimescardExhausted(orgInfo.getShortName()));
        }
    }

    /**
     * Sends the sign-in notice as SIGN_NOTIFY_PRESENT. Any exception is logged and swallowed, so a
     * messaging failure never rolls back or fails the sign-in.
     */
    private void signSendMsg(OrgInfo orgInfo, OrgStudent student, String teacherName, OrgClassLesson lesson, String courseName, Long signTime) {
        try {
            SendMsgRequest sendMsgRequest = getSendMsgRequest(orgInfo, student, teacherName, lesson, courseName, signTime);
            log.info("sendMsgRequest is:{}", sendMsgRequest);
            sendMsgRequest.setSmsCodeType(TxSmsCodeType.SIGN_NOTIFY_PRESENT);
            commonMsgService.sendMsg(sendMsgRequest);
        } catch (Exception e) {
            log.error("error : {} ", e);
            log.warn(e.getMessage());
        }
    }

    /**
     * Builds one request carrying both the SMS text and the WeChat template for the student,
     * always with SIGNED status. A null lesson leaves the template's lesson start and end times
     * null.
     */
    private SendMsgRequest getSendMsgRequest(OrgInfo orgInfo, OrgStudent student, String teacherName, OrgClassLesson lesson, String courseName, Long signTime) {
        // A blank student name or teacher name becomes "-" in both texts.
        String studentName = StringUtils.defaultIfBlank(student.getNotEmptyName(), "-");
        String orgName = orgInfo.getShortName();
        String extention = orgInfo.getExtension();
        teacherName = StringUtils.defaultIfBlank(teacherName, "-");
        // courseName goes into the SMS text without the "-" default that the WeChat template gets
        // below, so it may be null here when no lesson was bound.
        String smsContent = SmsContentHelper.createSignRecordSmsMsg(SignStatus.SIGNED.getCode(), studentName, signTime, courseName, orgName);
        String url = ErpUtils.createClassSchedule(orgInfo.getOrgId().longValue(), student.getId());
        // The link points to this student's class schedule in the organization given by orgInfo.
        SignWechatTemplateMsg msg = SignWechatTemplateMsg.newInstance(studentName, orgName, SignStatus.SIGNED.getCode(),
                StringUtils.defaultIfBlank(courseName, "-"),
                lesson == null ? null : lesson.getStartTime().getTime(),
                lesson == null ? null : lesson.getEndTime().getTime(),
                signTime, teacherName, extention, url);
        SendMsgRequest createSendMsgRequestToStu = WechatTemplateMsgHelper.createSendMsgRequestToStu(
                orgInfo.getOrgId().longValue(), student.getMobile(), student.getId()
                , student.getWeixin(), smsContent, WechateTemplateMsgType.COURSE_SIGNIN_TO_STU, msg);
        return createSendMsgRequestToStu;
    }

}
