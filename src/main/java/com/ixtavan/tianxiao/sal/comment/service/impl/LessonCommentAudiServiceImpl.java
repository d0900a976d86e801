/*
 * Builds comment statistics (comment counts, average scores and score-band rates) per lesson, per
 * teacher, per student group and per org from the stored lesson comments, and rebuilds the per-org
 * audit rows that the org-level read depends on. The read methods fetch raw counts or score totals
 * through orgLessonCommentDao, and the helpers systemFilter and role turn includeAuto and setType
 * into that DAO's filters. toDto, sum and rate then turn the totals into displayed figures.
 * getOrgCommentAudit(orgId, includeAuto) reads the row that syncUpdateOrgCommentAudit writes, so
 * it throws for an org that sync has not stored yet.
 */
package com.ixtavan.tianxiao.sal.comment.service.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.dao.OrgCommentAuditDao;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.CommentAudit;
import com.ixtavan.tianxiao.dal.comment.po.OrgCommentAudit;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.dal.org.dao.AreaDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.Area;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.comment.constant.Biz;
import com.ixtavan.tianxiao.sal.comment.constant.CommentErrorCode;
import com.ixtavan.tianxiao.sal.comment.dto.CommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.dto.OrgCommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.dto.OrgStudentCommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentAudiService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ArithUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Comment audits from tts.org_lesson_comment (scores stored times 100, shown on the 0-5 scale with
 * one decimal). includeAuto TRUE counts the system (default) comments too, otherwise only those
 * people wrote. setType is the writer role (UserRole), students when null. The org audit rows
 * (tts.org_comment_audit) hold per org the average stored score of the comments people wrote
 * (score) and of all comments (scoreAll).
 */
@Service
public class LessonCommentAudiServiceImpl implements LessonCommentAudiService {

    /**
     * The Biz thresholds are multiplied by 100 so they compare directly with stored scores; a Biz
     * value of 3 becomes 300.
     */
    private static final int LOW_SCORE = Biz.LOW_SCORE * 100;
    private static final int HIGH_SCORE = Biz.HIGH_SCORE * 100;

    @Autowired
    private OrgLessonCommentDao orgLessonCommentDao;
    @Autowired
    private OrgCommentAuditDao orgCommentAuditDao;
    @Autowired
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private AreaDao areaDao;

    @Override
    public CommentAuditDto getLessonCommentAudit(Long orgId, Long lessonId) {
        // A missing audit yields a DTO with only the lesson id set.
        return toDto(lessonId, orgLessonCommentDao.getLessonCommentAudit(orgId, lessonId, null));
    }

    @Override
    public CommentAuditDto getTeacherCommentAudit(Long orgId, Long teacherId) {
        // Student-written comments only; a teacher with no comments is absent from the map, so
        // toDto gets null and returns a DTO holding just the id.
        Map<Long, CommentAudit> map = orgLessonCommentDao.getTeacherCommentCountMap(orgId,
                Collections.singletonList(teacherId), UserRole.STUDENT.getRole(), null, null);
        return toDto(teacherId, map.get(teacherId));
    }

    /** One audit per teacher (comments written on the teacher), in the order of teacherIds. */
    @Override
    public List<CommentAuditDto> getTeacherAuditList(Long orgId, Collection<Long> teacherIds, Integer setType,
            Boolean includeAuto) {
        List<CommentAuditDto> result = new ArrayList<>();
        // Null or empty input returns an empty list without querying.
        if (CollectionUtils.isEmpty(teacherIds)) {
            return result;
        }
        Map<Long, CommentAudit> map = orgLessonCommentDao.getTeacherCommentCountMap(orgId, teacherIds, role(setType),
                null, systemFilter(includeAuto));
        // The LinkedHashSet drops repeated ids but keeps first-seen order, so each teacher gets
        // exactly one entry, even one without comments.
        for (Long teacherId : new LinkedHashSet<>(teacherIds)) {
            result.add(toDto(teacherId, map.get(teacherId)));
        }
        return result;
    }

    /** One audit per lesson of the teacher (ids of the lessons), a page of them when page is given. */
    @Override
    public List<CommentAuditDto> getTeacherCourseCommentAudit(Long orgId, Long teacherId, Boolean includeAuto,
            Integer setType, PageDto page) {
        List<Long> lessonIds = orgTeacherLessonDao.listLessonIdByTeacher(orgId, teacherId);
        // Sorts the DAO's list in place, highest lesson id first, so pages are stable and
        // newest-id-first.
        Collections.sort(lessonIds, Collections.reverseOrder());
        if (page != null) {
            // The total is recorded before slicing, so the page count reflects all lessons, not
            // just this page.
            page.setCount(lessonIds.size());
            // from is clamped, so a page past the end gives an empty slice. With 25 lessons,
            // firstNum 20 and size 10, the slice is 20 to 25 and curPageCount is 5.
            int from = Math.min(page.firstNum(), lessonIds.size());
            lessonIds = lessonIds.subList(from, Math.min(from + page.getPageSize(), lessonIds.size()));
            page.setCurPageCount(lessonIds.size());
        }
        // If the DAO returned two audits for one lesson, the later would overwrite the earlier;
        // lessons missing here get a bare DTO.
        Map<Long, CommentAudit> map = new HashMap<>();
        for (CommentAudit audit : orgLessonCommentDao.getLessonsCommentAudit(lessonIds, orgId, role(setType),
                systemFilter(includeAuto))) {
            map.put(audit.getLessonId(), audit);
        }
        List<CommentAuditDto> result = new ArrayList<>();
        for (Long lessonId : lessonIds) {
            result.add(toDto(lessonId, map.get(lessonId)));
        }
        return result;
    }

    /**
     * The org's score (scoreAll with includeAuto TRUE), its rank in its area, the audit date, and
     * the org's comment counts and rates (good = above the low score, low = at most the low score).
     */
    @Override
    public OrgCommentAuditDto getOrgCommentAudit(Long orgId, Boolean includeAuto) {
        // Null counts as false, so only an explicit TRUE selects scoreAll.
        boolean all = Boolean.TRUE.equals(includeAuto);
        OrgCommentAudit audit = orgCommentAuditDao.getCommentAuditByOrgId(orgId);
        // The row exists only after syncUpdateOrgCommentAudit stored it for this org.
        if (audit == null) {
            throw new BussinessException(CommentErrorCode.COMMENT_RANK_NULL);
        }
        OrgCommentAuditDto dto = new OrgCommentAuditDto();
        Double score = all ? audit.getScoreAll() : audit.getScore();
        // The stored average is on the ×100 scale; 420.0 becomes 4.2.
        dto.setOrgScore(score == null ? null : ArithUtil.round(score / 100, 1));
        dto.setRank(orgCommentAuditDao.getRank(orgId, all));
        dto.setDate(DateUtil.getStrByDate(audit.getUpdateTime()));
        if (audit.getAreaId() != null) {
            Area area = areaDao.getById(audit.getAreaId());
            dto.setAreaName(area == null ? null : area.getName());
        }
        Boolean isSystem = systemFilter(includeAuto);
        Map<Integer, Integer> studentScores = orgLessonCommentDao.getCommentCountOfOrg(orgId, isSystem, UserRole.STUDENT.getRole());
        Map<Integer, Integer> teacherScores = orgLessonCommentDao.getCommentCountOfOrg(orgId, isSystem, UserRole.TEACHER.getRole());
        // Full int bounds make sum count every score bucket.
        int studentCount = sum(studentScores, Integer.MIN_VALUE, Integer.MAX_VALUE);
        int teacherCount = sum(teacherScores, Integer.MIN_VALUE, Integer.MAX_VALUE);
        dto.setStudentCommentCount(studentCount);
        dto.setTeacherCommentCount(teacherCount);
        // Good means a stored score strictly above LOW_SCORE, while the low rate below counts
        // scores at or below it, so the two bands cover every score without overlap.
        dto.setStudentCommentRate(rate(sum(studentScores, LOW_SCORE + 1, Integer.MAX_VALUE), studentCount));
        dto.setStudentLowRate(rate(sum(studentScores, Integer.MIN_VALUE, LOW_SCORE), studentCount));
        dto.setTeacherCommentRate(rate(sum(teacherScores, LOW_SCORE + 1, Integer.MAX_VALUE), teacherCount));
        return dto;
    }

    /**
     * Counts of the org's comments of the writer role on the lessons (all when null) about the
     * students (user ids; all when empty): all, low score, with pictures, high score.
     */
    @Override
    public OrgStudentCommentAuditDto getOrgCommentAudit(Long orgId, Collection<Long> studentIds,
            Collection<Long> lessonIds, Boolean includeAuto, Integer setType) {
        // A null setType means students wrote the comments.
        int role = role(setType);
        // The trailing names limit the loaded columns to the four fields read below.
        List<OrgLessonComment> comments = orgLessonCommentDao.getComments(orgId, lessonIds, role, null, null, null,
                null, systemFilter(includeAuto), "fromId", "toId", "score", "storageIds");
        // An empty or null studentIds gives null, which disables the student filter below.
        Set<Long> students = CollectionUtils.isEmpty(studentIds) ? null : new LinkedHashSet<>(studentIds);
        int all = 0, low = 0, pic = 0, high = 0;
        for (OrgLessonComment comment : comments) {
            // For student writers the student is the writer (fromId); for other roles it is the
            // comment's target (toId).
            Long student = role == UserRole.STUDENT.getRole() ? comment.getFromId() : comment.getToId();
            if (students != null && !students.contains(student)) {
                continue;
            }
            all++;
            // A null score is treated as 0, so it always counts as low.
            int score = comment.getScore() == null ? 0 : comment.getScore();
            // Low and high are checked separately, so one comment can add to each band that its
            // score reaches.
            if (score <= LOW_SCORE) {
                low++;
            }
            if (score >= HIGH_SCORE) {
                high++;
            }
            // A comment counts as having pictures when storageIds is non-blank.
            if (StringUtils.isNotBlank(comment.getStorageIds())) {
                pic++;
            }
        }
        OrgStudentCommentAuditDto dto = new OrgStudentCommentAuditDto();
        dto.setAll(all);
        dto.setLowScore(low);
        dto.setWithPic(pic);
        dto.setHighScore(high);
        return dto;
    }

    /**
     * Recomputes the audit row of every org with student comments: averages of the comments people
     * wrote and of all comments, the org's area; new orgs get a row; all get today's audit time.
     */
    @Override
    public void syncUpdateOrgCommentAudit() {
        // One timestamp serves both as the end of the comment range and as the audit time, so all
        // rows written here share it.
        Date now = new Date();
        Map<Long, OrgCommentAudit> audits = new HashMap<>();
        // Null as the third filter includes system comments. These totals fill the "All" fields,
        // and the people-written fields start at zero, so an org with only system comments ends
        // with score 0.
        for (OrgCommentAudit all : orgLessonCommentDao.getOrgCommentAudit(new Date(0), now, null)) {
            OrgCommentAudit audit = new OrgCommentAudit();
            audit.setOrgId(all.getOrgId());
            audit.setScoreAll(all.getScore());
            audit.setTotalScoreAll(all.getTotalScore());
            audit.setCommentCountAll(all.getCommentCount());
            audit.setScore(0D);
            audit.setTotalScore(0L);
            audit.setCommentCount(0L);
            audits.put(all.getOrgId(), audit);
        }
        // No commented orgs means nothing to write.
        if (audits.isEmpty()) {
            return;
        }
        // False limits this pass to people-written comments; each result overwrites the zeros of
        // its org's entry.
        for (OrgCommentAudit real : orgLessonCommentDao.getOrgCommentAudit(new Date(0), now, false)) {
            OrgCommentAudit audit = audits.get(real.getOrgId());
            audit.setScore(real.getScore());
            audit.setTotalScore(real.getTotalScore());
            audit.setCommentCount(real.getCommentCount());
        }
        // OrgInfoDao keys by Integer, so ids are narrowed here and again at the lookup below.
        List<Integer> orgIds = new ArrayList<>();
        for (Long orgId : audits.keySet()) {
            orgIds.add(orgId.intValue());
        }
        Map<Integer, OrgInfo> orgInfos = orgInfoDao.getOrgInfoMap(orgIds, "orgId", "areaId");
        for (OrgCommentAudit audit : audits.values()) {
            OrgInfo info = orgInfos.get(audit.getOrgId().intValue());
            audit.setAreaId(info == null ? null : info.getAreaId());
        }
        // Orgs that already have a row are batch-updated; the rest are inserted one by one with
        // the shared time.
        Map<Long, OrgCommentAudit> existing = orgCommentAuditDao.getCommentAuditMapByOrgIds(audits.keySet(), "orgId");
        List<OrgCommentAudit> updates = new ArrayList<>();
        for (OrgCommentAudit audit : audits.values()) {
            if (existing.containsKey(audit.getOrgId())) {
                updates.add(audit);
            } else {
                audit.setUpdateTime(now);
                orgCommentAuditDao.save(audit);
            }
        }
        orgCommentAuditDao.updateAllByOrgId(updates);
        // Runs after the inserts, so new and existing rows alike get the same audit time.
        orgCommentAuditDao.updateAuditTime(audits.keySet(), now);
    }

    private static Boolean systemFilter(Boolean includeAuto) {
        // TRUE gives null, meaning no system filter; anything else gives FALSE, meaning
        // people-written only.
        return Boolean.TRUE.equals(includeAuto) ? null : Boolean.FALSE;
    }

    private static int role(Integer setType) {
        return setType == null ? UserRole.STUDENT.getRole() : setType;
    }

    private static CommentAuditDto toDto(Long id, CommentAudit audit) {
        CommentAuditDto dto = new CommentAuditDto();
        dto.setId(id);
        // Null or zero num leaves count and score unset, which also avoids dividing by zero.
        if (audit != null && audit.getNum() != null && audit.getNum() > 0) {
            dto.setCommentCount(audit.getNum());
            // Score equals totalScore / 100 / num to one decimal; a total of 1350 over 3 comments
            // gives 4.5.
            dto.setScore(ArithUtil.round(audit.getTotalScore() / 100.0 / audit.getNum(), 1));
        }
        return dto;
    }

    private static int sum(Map<Integer, Integer> countByScore, int minScore, int maxScore) {
        int sum = 0;
        for (Map.Entry<Integer, Integer> entry : countByScore.entrySet()) {
            // Both bounds are inclusive.
            if (entry.getKey() >= minScore && entry.getKey() <= maxScore) {
                sum += entry.getValue();
            }
        }
        return sum;
    }

    private static Double rate(int part, int total) {
        // The result is a percentage with two decimals; 1 of 3 gives 33.33. A zero total gives 0
        // instead of dividing.
        return total == 0 ? 0D : ArithUtil.round(part * 100.0 / total, 2);
    }
}
