/*
 * Builds a student's activity feed for one organization in two passes. getAllFeedsCatalog gathers
 * lightweight entries from lesson signs, lesson comments, growth-record comments and course
 * signups, each holding only an id, a type and a timestamp. It sorts them newest first and appends
 * a welcome notice. getRichFeedsByCatalog takes any list of such entries, groups the ids by type,
 * and batch-loads the records together with the courses, lessons and teacher names they refer to.
 * It turns each entry into a typed feed with display text and keeps the order it was given, so the
 * order is fixed in the catalog pass.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.constant.UCStudentFeedType;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.LessonCommentFeed;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.LessonSignFeed;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.SignupCourseFeed;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.StudentCommentFeed;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.SystemDefaultFeed;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.UCStudentFeed;
import com.ixtavan.tianxiao.biz.erp.service.UCStudentService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherApiService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCommentService;
import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UCStudentServiceImpl implements UCStudentService {

    private static final Logger log = LoggerFactory.getLogger(UCStudentServiceImpl.class);

    @Autowired
    private TxStudentCommentDao txStudentCommentDao;
    @Autowired
    private OrgLessonCommentDao orgLessonCommentDao;
    @Autowired
    private OrgLessonSignDao orgLessonSignDao;
    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgInfoService orgInfoService;
    /**
     * Not required at startup, so Spring leaves this field null if no bean of this type is
     * registered; growth-record feeds are built through it in getGrowthDocFeedMap.
     */
    @Autowired(required = false)
    private OrgStudentCommentService orgStudentCommentService;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;
    @Autowired
    private OrgTeacherApiService orgTeacherApiService;
    @Autowired
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Autowired
    private OrgStudentApiService orgStudentApiService;
    @Autowired
    private OrgStorageDao orgStorageDao;

    /**
     * Filled with the student's display name, the course name joined with a lesson label such as
     * 第3节课, and the outcome phrase chosen from the sign status in getSignFeedMap.
     */
    private static final String SIGN_CONTENT_TEMPLATE = "%s同学，您的【%s】课程%s！";
    /**
     * Filled with the student's display name and the course name, which is an empty string when
     * the course was not found in courseMap.
     */
    private static final String SIGNUP_CONTENT_TEMPLATE = "%s同学，您的【%s】课程报名成功！";
    /**
     * Filled with the student's display name and the organization's short name for the welcome
     * notice.
     */
    private static final String SYSTEM_CONTENT_TEMPLATE = "%s同学，欢迎加入%s！";

    /**
     * The four source queries key on userId, while studentId is used only to load the OrgStudent
     * record for the welcome notice. Each source sets the entry time from updateTime when present
     * and falls back to createTime, so an edited record sorts by its last change.
     */
    @Override
    public List<UCStudentFeed> getAllFeedsCatalog(Long orgId, Long studentId, Long userId) {
        List<UCStudentFeed> result = Lists.newArrayList(); 

        result.addAll(getLessonSignFeedsCatalog(orgId, studentId, userId));
        result.addAll(getLessonCommentFeedsCatalog(orgId, studentId, userId));
        result.addAll(getStudentCommentFeedsCatalog(orgId, studentId, userId));//成长档案
        result.addAll(getSignupCourseFeedsCatalog(orgId, studentId, userId));//报名

        // Sorting runs before the welcome notice is appended, so that notice is always the last
        // entry whatever its time, and the rich pass keeps this order.
        Collections.sort(result, Comparator.comparing(UCStudentFeed::getCreateTime).reversed());

        // Only id and createTime are needed. The notice reuses the student id as its own id, so
        // that id does not point into any of the four source tables.
        OrgStudent orgStudent = orgStudentDao.getById(studentId, "id", "createTime");
        UCStudentFeed feed = new UCStudentFeed();
        feed.setId(orgStudent.getId());
        feed.setCreateTime(orgStudent.getCreateTime());
        feed.setType(UCStudentFeedType.SYSTEM_NOTICE.getType());
        result.add(feed);

        return result;
    }

    /**
     * The course filter is passed as null, so signups for every course whose status is in
     * SignupCourseStatus.VALIDATE_STATS are included.
     */
    private List<UCStudentFeed> getSignupCourseFeedsCatalog(Long orgId, Long studentId, Long userId) {
        List<OrgSignupCourse> signupCourses = orgSignupCourseDao.getByCourseIdAndStudentId(orgId, userId, null, 
                SignupCourseStatus.VALIDATE_STATS);
        List<UCStudentFeed> result = Lists.newArrayList();
        for (OrgSignupCourse signupCourse : signupCourses) {
            UCStudentFeed feed = new UCStudentFeed();
            feed.setId(signupCourse.getId());
            feed.setCreateTime(ObjectUtils.defaultIfNull(signupCourse.getUpdateTime(), signupCourse.getCreateTime()));
            feed.setType(UCStudentFeedType.SIGNUP_COURSE.getType());
            result.add(feed);
        }
        log.info("[UCStudentFeed] find signup course feeds size:{} ", result.size());
        return result;
    }

    private List<UCStudentFeed> getLessonSignFeedsCatalog(Long orgId, Long studentId, Long userId) {
        List<OrgLessonSign> signs = orgLessonSignDao.listByUserAndStatus(orgId, userId, 
                SignStatus.OPERATED_STATUS, null, "id", "updateTime");
        List<UCStudentFeed> result = Lists.newArrayList();
        for (OrgLessonSign sign : signs) {
            UCStudentFeed feed = new UCStudentFeed();
            feed.setId(sign.getId());
            feed.setCreateTime(ObjectUtils.defaultIfNull(sign.getUpdateTime(), sign.getCreateTime()));
            feed.setType(UCStudentFeedType.LESSON_SIGN.getType());
            result.add(feed);
        }
        log.info("[UCStudentFeed] find lesson sign feeds size:{} ", result.size());
        return result;
    }

    /**
     * One table yields two entry kinds. Comments the student wrote become LESSON_SEND_COMMENT, and
     * teacher comments about the student become LESSON_RECIEVE_COMMENT. The rich pass loads both
     * through the same getByIds call and decides the type again from each comment's userRole.
     */
    private List<UCStudentFeed> getLessonCommentFeedsCatalog(Long orgId, Long studentId, Long userId) {
        List<UCStudentFeed> result = Lists.newArrayList();
        List<OrgLessonComment> sendComments = orgLessonCommentDao.getStudentComments(orgId, userId, null, null, 
                "id", "createTime");
        for (OrgLessonComment comment : sendComments) {
            UCStudentFeed feed = new UCStudentFeed();
            feed.setId(comment.getId());
            feed.setCreateTime(ObjectUtils.defaultIfNull(comment.getUpdateTime(), comment.getCreateTime()));
            feed.setType(UCStudentFeedType.LESSON_SEND_COMMENT.getType());
            result.add(feed);
        }
        List<OrgLessonComment> recieveComment = orgLessonCommentDao.getTeacherCommentsOfStudent(orgId, userId, null, 
                null, "id", "createTime");
        for (OrgLessonComment comment : recieveComment) {
            UCStudentFeed feed = new UCStudentFeed();
            feed.setId(comment.getId());
            feed.setCreateTime(ObjectUtils.defaultIfNull(comment.getUpdateTime(), comment.getCreateTime()));
            feed.setType(UCStudentFeedType.LESSON_RECIEVE_COMMENT.getType());
            result.add(feed);
        }
        log.info("[UCStudentFeed] find lesson comment feeds size:{} ", result.size());

        return result;
    }

    private List<UCStudentFeed> getStudentCommentFeedsCatalog(Long orgId, Long studentId, Long userId) {
        List<TxStudentComment> comments = txStudentCommentDao.getCommentList(userId, orgId, 
                StudentType.ORG_STUDENTS.getCode(),  null, Flag.TRUE.getInt(), true, null, "id", "createTime",
                "updateTime", "type", "isSystem");
        //以updateTime 为成长档案展示的时间戳
        List<UCStudentFeed> result = Lists.newArrayList();
        for (TxStudentComment comment : comments) {
            UCStudentFeed feed = new UCStudentFeed();
            feed.setId(comment.getId());
            feed.setCreateTime(ObjectUtils.defaultIfNull(comment.getUpdateTime(), comment.getCreateTime()));
            feed.setType(UCStudentFeedType.STUDENT_COMMENT_GROWTH_DOC.getType());
            result.add(feed);
        }

        log.info("[UCStudentFeed] find student comment feeds size:{} ", result.size());

        return result;
    }

    /**
     * Builds one rich feed per catalog entry, in catalog order. Ids are first split by type so
     * each table is read once with getByIds; courses, lessons and teacher names are then fetched
     * once for all records together. An entry whose record produced no feed, such as a sign whose
     * lesson is not found, adds null at its position. An entry whose type matches no branch is
     * dropped.
     */
    @Override
    public List<UCStudentFeed> getRichFeedsByCatalog(Long orgId, Long studentId, Long userId,
            List<UCStudentFeed> feedsCatalog) {
        // A null or empty catalog returns a new empty list before any query runs.
        if (CollectionUtils.isEmpty(feedsCatalog)) return Lists.newArrayList();

        List<Long> signIds = Lists.newArrayList();
        List<Long> signupIds = Lists.newArrayList();
        List<Long> lessonCommentIds = Lists.newArrayList();
        List<Long> growthDocIds = Lists.newArrayList();
        for (UCStudentFeed feed : feedsCatalog) {
            // SYSTEM_NOTICE entries collect no id here, since that feed is built only from the
            // OrgStudent and organization records.
            UCStudentFeedType type = UCStudentFeedType.getEnumByType(feed.getType());
            if (type == UCStudentFeedType.LESSON_SIGN) {
                signIds.add(feed.getId());
            } else if (type == UCStudentFeedType.SIGNUP_COURSE) {
                signupIds.add(feed.getId());
            } else if (type == UCStudentFeedType.STUDENT_COMMENT_GROWTH_DOC) {
                growthDocIds.add(feed.getId());
            } else if (type == UCStudentFeedType.LESSON_SEND_COMMENT || 
                    type == UCStudentFeedType.LESSON_RECIEVE_COMMENT) {
                lessonCommentIds.add(feed.getId());
            }
        }

        List<OrgLessonSign> signs = orgLessonSignDao.getByIds(signIds);
        List<OrgSignupCourse> signups = orgSignupCourseDao.getByIds(signupIds);
        List<OrgLessonComment> orgLessonComments = orgLessonCommentDao.getByIds(lessonCommentIds);
        List<TxStudentComment> growthDocs = txStudentCommentDao.getByIds(growthDocIds);
        // Loaded once and shared by every builder for the student's name, id and createTime.
        OrgStudent orgStudent = orgStudentDao.getById(studentId);
        OrgInfoSimpleDto orgInfo = orgInfoService.getMOrgInfo(orgId);
        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> lessonIds = Sets.newHashSet();
        Set<Long> teacherUserIds  = Sets.newHashSet();

        //批量出查询需要的课程、课节、机构老师的信息
        signs.stream().forEach(a -> {
            courseIds.add(a.getCourseId());
            lessonIds.add(a.getLessonId());
            // The sign's teacher id is an integer; zero and negative values are skipped and not
            // sent to the teacher lookup.
            if (a.getTeacherId() > 0) {
                teacherUserIds.add(Long.valueOf(a.getTeacherId()));
            }
        });

        signups.stream().forEach(a -> {
            // A signup names its course through classId, and getSignupFeedMap reads courseMap with
            // the same field.
            courseIds.add(a.getClassId());
        });

        orgLessonComments.stream().forEach(a -> {
            courseIds.add(a.getCourseId());
            lessonIds.add(a.getLessonId());
            // Both sender and receiver ids are added because either side may be the teacher;
            // getLessonCommentFeedMap reads only fromId when it resolves a teacher comment.
            teacherUserIds.add(a.getFromId());
            teacherUserIds.add(a.getToId());
        });

        // Maps each lesson id to its teacher's user id. Merging these values into teacherUserIds
        // lets one getNameAndAvatarByUserIds call cover both comment senders and lesson teachers.
        Map<Long, Long> lessonTeacherMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
        teacherUserIds.addAll(lessonTeacherMap.values());

        Map<Long, OrgCourse> courseMap = CollectorUtil.collectMap(orgCourseDao.getByIds(courseIds), 
                course -> course.getId());
        Map<Long, OrgClassLesson> lessonMap = CollectorUtil.collectMap(orgClassLessonDao.getByIds(lessonIds), 
                lesson -> lesson.getId());
        // Each tuple holds the teacher's name first and avatar second, as read by the comment and
        // sign builders.
        Map<Long, TwoTuple<String, String>> teacherMap = orgTeacherApiService.getNameAndAvatarByUserIds(orgId, 
                teacherUserIds);

        Map<Long, UCStudentFeed> growthDocFeedMap = getGrowthDocFeedMap(orgId, growthDocs);
        Map<Long, UCStudentFeed> signFeedMap = getSignFeedMap(orgStudent, orgInfo, signs, courseMap, lessonMap, null, 
                teacherMap, lessonTeacherMap);
        Map<Long, UCStudentFeed> signupFeedMap = getSignupFeedMap(orgStudent, orgInfo, signups, courseMap);
        Map<Long, UCStudentFeed> lessonCommentFeedMap = getLessonCommentFeedMap(orgStudent, orgLessonComments,
                teacherMap, courseMap, lessonMap);

        List<UCStudentFeed> result = Lists.newArrayList();
        for (UCStudentFeed catalog : feedsCatalog) {
            UCStudentFeedType type = UCStudentFeedType.getEnumByType(catalog.getType());
            // Each branch looks the entry up by id in the map built for its type; both comment
            // types share lessonCommentFeedMap.
            if (type == UCStudentFeedType.STUDENT_COMMENT_GROWTH_DOC) {
                result.add(growthDocFeedMap.get(catalog.getId()));
            } else if (type == UCStudentFeedType.LESSON_SIGN) {
                result.add(signFeedMap.get(catalog.getId()));
            } else if (type == UCStudentFeedType.LESSON_RECIEVE_COMMENT || 
                    type == UCStudentFeedType.LESSON_SEND_COMMENT) {
                result.add(lessonCommentFeedMap.get(catalog.getId()));
            } else if (type == UCStudentFeedType.SIGNUP_COURSE) {
                result.add(signupFeedMap.get(catalog.getId()));
            } else if (type == UCStudentFeedType.SYSTEM_NOTICE){
                // The welcome notice is rebuilt here with the organization as speaker. It needs
                // nothing beyond the student and organization records already loaded.
                SystemDefaultFeed feed = new SystemDefaultFeed();
                feed.setId(orgStudent.getId());
                feed.setCreateTime(orgStudent.getCreateTime());
                feed.setType(UCStudentFeedType.SYSTEM_NOTICE.getType());
                SystemDefaultFeed.DefaultData data = new SystemDefaultFeed.DefaultData();
                data.setOpName(orgInfo.getShortName());
                data.setCreateTime(orgStudent.getCreateTime());
                data.setOpAvatar(orgInfo.getLogo());
                data.setContent(String.format(SYSTEM_CONTENT_TEMPLATE, orgStudent.getNotEmptyName(), 
                        orgInfo.getShortName()));

                feed.setData(data);
                result.add(feed);
            }
        } 
        return result;
    }

    /**
     * Builds lesson comment feeds keyed by comment id. The student's avatar is fetched once up
     * front, because every student-written comment shows the same person. A STUDENT role shows the
     * student, and a TEACHER role shows the sender from teacherMap; any other role leaves the type
     * and speaker unset. Feed time is the comment's createTime, not the updateTime-first value the
     * catalog sorted by.
     */
    private Map<Long, UCStudentFeed> getLessonCommentFeedMap(OrgStudent orgStudent,
            List<OrgLessonComment> orgLessonComments, Map<Long, TwoTuple<String, String>> teacherMap, 
            Map<Long, OrgCourse> courseMap, Map<Long, OrgClassLesson> lessonMap) {

        Map<Long, UCStudentFeed> result =  Maps.newHashMap();
        Map<Long, String> studentAvatarMap = orgStudentApiService.batchGetStudentAvatarUrl(Lists.newArrayList(orgStudent));

        for (OrgLessonComment comment : orgLessonComments) {
            LessonCommentFeed feed = new LessonCommentFeed();
            feed.setId(comment.getId());
            feed.setCreateTime(comment.getCreateTime());
            LessonCommentFeed.CommentData data = new LessonCommentFeed.CommentData();
            if (comment.getUserRole() == UserRole.STUDENT.getRole()) {
                feed.setType(UCStudentFeedType.LESSON_SEND_COMMENT.getType());
                data.setOpName(orgStudent.getName());
                data.setOpAvatar(studentAvatarMap.get(orgStudent.getId()));
            } else if (comment.getUserRole() == UserRole.TEACHER.getRole()) {
                feed.setType(UCStudentFeedType.LESSON_RECIEVE_COMMENT.getType());
                // A sender missing from teacherMap leaves opName and opAvatar unset.
                TwoTuple<String, String> teacher = teacherMap.get(comment.getFromId());
                if (null != teacher) {
                    data.setOpName(teacher.getFirst());
                    data.setOpAvatar(teacher.getSecond());
                }
            }

            data.setLessonId(comment.getLessonId());
            data.setCreateTime(comment.getCreateTime());
            data.setContent(comment.getContent());
            data.setCustomFastComment(comment.getCustomFastComment());

            if (StringUtils.isNotBlank(comment.getStorageIds())) {//课程点评图片
                try {
                    // storageIds holds a comma-separated id list, and wrapping it in brackets
                    // makes a JSON array: 12,34 becomes [12,34] and parses to two ids. A parse
                    // failure is logged, and the comment then has no pictures while the rest of
                    // its feed is still built.
                    List<Long> storageIds = JacksonUtil.str2List("[" + comment.getStorageIds() + "]", long.class);
                    Map<Long, OrgStorage> storageMap = orgStorageDao.getOrgStorageMapByIds(storageIds);
                    // Picture URLs are added in the iteration order of the map returned by
                    // getOrgStorageMapByIds.
                    for (Iterator<Long> it = storageMap.keySet().iterator(); it.hasNext(); ) {
                        Long key = it.next();
                        OrgStorage storage = storageMap.get(key);
                        data.getPicUrls().add(StorageUtil.constructUrl(storage.getFid(), storage.getSn(), 
                                storage.getMimeType()));
                    }
                } catch (IOException e) {
                    UCStudentServiceImpl.log.error("error:{} ", e);
                }
            }
            data.setSoundLength(comment.getSoundLength());
            // A null or non-positive soundId means no audio: soundLink stays unset, while
            // soundLength has already been copied.
            if (null != comment.getSoundId() && comment.getSoundId() > 0) { //音频
                OrgStorage orgStorage = orgStorageDao.getById(comment.getSoundId());
                data.setSoundLink(StorageUtil.constructUrl(orgStorage.getFid(), orgStorage.getSn(), 
                        orgStorage.getMimeType()));
            }
            data.setStarScore(comment.getStarScore());

            OrgCourse course = courseMap.get(comment.getCourseId());
            OrgClassLesson lesson = lessonMap.get(comment.getLessonId());
            // With both records found the label reads like CourseName-第3节课, and if either is
            // missing it falls back to a single dash.
            if (null != course && null != lesson) {
                data.setCourseName(course.getName() + String.format("-第%s节课", lesson.getNumber()));
            } else {
                data.setCourseName("-");
            }
            feed.setData(data);
            result.put(feed.getId(), feed);
        }
        return result;
    }

    /**
     * Builds signup feeds keyed by signup id, with the organization's short name and logo as
     * speaker and the signup's createTime as the feed time.
     */
    private Map<Long, UCStudentFeed> getSignupFeedMap(OrgStudent orgStudent, OrgInfoSimpleDto orgInfo, 
            List<OrgSignupCourse> signups, Map<Long, OrgCourse> courseMap) {
        Map<Long, UCStudentFeed> result = Maps.newHashMap();
        for (OrgSignupCourse signupCourse : signups) {
            SignupCourseFeed feed = new SignupCourseFeed();
            feed.setId(signupCourse.getId());
            feed.setType(UCStudentFeedType.SIGNUP_COURSE.getType());
            feed.setCreateTime(signupCourse.getCreateTime());
            SignupCourseFeed.SignupData data = new SignupCourseFeed.SignupData();

            data.setOpName(orgInfo.getShortName());
            data.setOpAvatar(orgInfo.getLogo());
            data.setCreateTime(signupCourse.getCreateTime());

            OrgCourse course = courseMap.get(signupCourse.getClassId());
            data.setCourseName(null != course ? course.getName() : "");
            data.setContent(String.format(SIGNUP_CONTENT_TEMPLATE, orgStudent.getNotEmptyName(), 
                    (null != course ? course.getName() : "")));
            // totalPayPrice is divided by 100 as a double, so 12345 shows as ￥123.45 and 5000 as
            // ￥50.0.
            data.setPrice("￥" + signupCourse.getTotalPayPrice() / 100d);

            // The amount label depends on the charge unit. Times and hours print lessonCount as it
            // is, and the minute and half-hour branches divide lessonCount by 60 and print hours.
            // Any other unit falls back to count.
            if (signupCourse.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) {
                data.setAmount(signupCourse.getLessonCount() + "次");
            } else if (signupCourse.getChargeUnit() == ChargeUnit.BY_HOUR.getCode()) {
                data.setAmount(signupCourse.getLessonCount() + "小时");
            } else if (signupCourse.getChargeUnit() == ChargeUnit.BY_MINUTE.getCode()) {
                // With pattern #.0, 90 prints as 1.5小时. A value under one hour has no leading
                // zero, so 30 prints as .5小时.
                data.setAmount(new DecimalFormat("#.0")
                        .format(signupCourse.getLessonCount() / 60d) + "小时");     
            } else if (signupCourse.getChargeUnit() == ChargeUnit.BY_HALF_HOUR.getCode()) {
                data.setAmount(new DecimalFormat("#.0")
                        .format(signupCourse.getLessonCount() / 60d) + "小时");  
            } else {
                // Any other charge unit shows the raw count with no unit suffix.
                data.setAmount(signupCourse.getCount().toString());
            }
            feed.setData(data);
            result.put(feed.getId(), feed);
        }
        return result;
    }

    /**
     * Builds sign feeds keyed by sign id, with the organization as speaker. Time comes from
     * updateTime alone, with no fallback to createTime. A sign is emitted only if its lesson is in
     * lessonMap, because the start and end times and the lesson number in the content all come
     * from that lesson.
     */
    private Map<Long, UCStudentFeed> getSignFeedMap(OrgStudent orgStudent, OrgInfoSimpleDto orgInfo, 
            List<OrgLessonSign> signs, Map<Long, OrgCourse> courseMap, Map<Long, OrgClassLesson> lessonMap,
            Map<Integer, TXCascadeCredential> cascadeMap, Map<Long, TwoTuple<String, String>> teacherMap,
            Map<Long, Long> lessonTeacherMap) {
        Map<Long, UCStudentFeed> result = Maps.newHashMap();
        for (OrgLessonSign sign : signs) {
            LessonSignFeed feed = new LessonSignFeed();
            feed.setId(sign.getId());
            feed.setCreateTime(sign.getUpdateTime());
            feed.setType(UCStudentFeedType.LESSON_SIGN.getType());
            LessonSignFeed.SignFeedData data = new LessonSignFeed.SignFeedData();
            data.setCreateTime(sign.getUpdateTime());

            data.setOpName(orgInfo.getShortName());
            data.setOpAvatar(orgInfo.getLogo());

            OrgCourse course = courseMap.get(sign.getCourseId());
            // A sign whose course is not in courseMap gets an empty course name.
            data.setCourseName(null != course ? course.getName() : "");

            OrgClassLesson lesson = lessonMap.get(sign.getLessonId());
            if (null != lesson) {
                data.setStartTime(lesson.getStartTime());
                data.setEndTime(lesson.getEndTime());

                // The teacher is found in two steps: lessonTeacherMap turns the lesson id into a
                // user id, then teacherMap turns that user id into a name. A miss at either step
                // gives an empty name.
                TwoTuple<String, String> tuple = teacherMap.get(lessonTeacherMap.get(sign.getLessonId()));
                data.setTeacherName(null != tuple ? tuple.getFirst() : "");
                // SIGNED, LEAVE and ABSENT each pick a different outcome phrase, and any other
                // status leaves content unset while the feed is still added. Example: course
                // Piano, lesson 3 and SIGNED give the student's name, then 【Piano-第3节课】, then
                // 签到成功.
                if (sign.getStatus() == SignStatus.SIGNED.getCode()) {
                    data.setContent(String.format(SIGN_CONTENT_TEMPLATE, orgStudent.getNotEmptyName(), 
                            data.getCourseName() + String.format("-第%s节课", lesson.getNumber()), 
                            "签到成功"));
                } else if (sign.getStatus() == SignStatus.LEAVE.getCode()) {
                    data.setContent(String.format(SIGN_CONTENT_TEMPLATE, orgStudent.getNotEmptyName(), 
                            data.getCourseName() + String.format("-第%s节课", lesson.getNumber()), 
                            "已请假"));
                } else if (sign.getStatus() == SignStatus.ABSENT.getCode()) {
                    data.setContent(String.format(SIGN_CONTENT_TEMPLATE, orgStudent.getNotEmptyName(), 
                            data.getCourseName() + String.format("-第%s节课", lesson.getNumber()), 
                            "未到课"));
                }
                feed.setData(data);
                result.put(feed.getId(), feed);
            }
        }
        return result;
    }

    /**
     * Hands the growth-record rows to orgStudentCommentService for conversion and wraps each
     * returned dto as a feed's data. Each feed is keyed by the dto's comment id, so
     * getRichFeedsByCatalog can match it against the catalog ids.
     */
    private Map<Long, UCStudentFeed> getGrowthDocFeedMap(Long orgId, List<TxStudentComment> growthDocs) {
        List<CommentInfoDto> list = orgStudentCommentService.buildCommentDto(orgId, growthDocs);
        Map<Long, UCStudentFeed> feedMap = Maps.newHashMap();
        for (CommentInfoDto dto : list) {
            StudentCommentFeed feed = new StudentCommentFeed();
            feed.setId(dto.getCommentId());
            feed.setCreateTime(dto.getCreateTime());
            feed.setType(UCStudentFeedType.STUDENT_COMMENT_GROWTH_DOC.getType());

            feed.setData(dto);
            feedMap.put(feed.getId(), feed);
        }
        return feedMap;
    }
}
