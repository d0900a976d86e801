/*
 * Turns events on consult users (clues) and students, such as activity sign-ups, 400 calls, online
 * consults, pool moves, edits, merges, backlog changes, purchases and finance records, into system
 * comments and saves each one through a single path. Each event method builds its text and passes
 * it to consultComment or studentComment, which both start from systemComment and then set the
 * owner fields. The method then adds its own fields (origin, call data, creator cascade id, create
 * time) and hands the entity to saveTxStudentComment, which fills the times and the deleted flag
 * before the DAO save. The rename and mobile-change methods skip the save and return null when the
 * value did not change. Participant names for backlog texts come from the account service, a
 * finance record reads its org from the signup order, and getCommentTotal only forwards to the
 * DAO.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.dal.callservice.constant.OrgCallStatus;
import com.ixtavan.tianxiao.dal.callservice.po.OrgPushCallInfo;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.constant.AddType;
import com.ixtavan.tianxiao.dal.roster.constant.DownLoadStatus;
import com.ixtavan.tianxiao.dal.roster.constant.MobileStatus;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklog;
import com.ixtavan.tianxiao.dal.todo.po.TxbacklogParticipant;
import com.ixtavan.tianxiao.sal.common.api.AccountApiService;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The timeline of a consult user (clue) or student: each event becomes a system comment (is_system 1) owned by the
 * consult user (consult_user_id, type 1) or by the student (user_id, type 2).
 */
@Service
public class TXStudentCommentAPIServiceImpl implements TXStudentCommentAPIService {

    /**
     * Minute precision with no seconds, shared by purchase record times and backlog remind times.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Target of every save, and the source of the totals.
     */
    @Autowired
    private TxStudentCommentDao commentDao;
    /**
     * Read only by batchSaveByRelease, to load the released users by id.
     */
    @Autowired
    private TxConsultUserDao consultUserDao;
    /**
     * Maps backlog participants' cascade ids to account names in describe.
     */
    @Autowired
    private AccountApiService accountApiService;
    /**
     * Read only by saveByStudentFinanceRecord, for the order's org id.
     */
    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;

    /** Saves the comment as given; times default to now, not deleted. */
    @Override
    public TxStudentComment saveTxStudentComment(TxStudentComment comment) {
        // Both fields take one timestamp, so a fresh comment gets equal create and update times. A
        // create time the caller already set (saveByAddStudent and the course-map signup overload
        // set one) is kept, but a null one becomes now.
        Date now = new Date();
        if (comment.getCreateTime() == null) {
            comment.setCreateTime(now);
        }
        comment.setUpdateTime(now);
        // Only a null flag is defaulted, so a value the caller set passes through.
        if (comment.getIsdel() == null) {
            comment.setIsdel(0);
        }
        // The entity itself is returned after the save, so callers receive the same object they
        // passed in.
        commentDao.save(comment);
        return comment;
    }

    /**
     * The consult user owns the comment: its id goes into consultUserId, and its user id into
     * userId, or 0 when it has none, so userId is never null on this path.
     */
    private TxStudentComment consultComment(TxConsultUser user, String content) {
        TxStudentComment comment = systemComment(user.getOrgId(), content);
        comment.setType(StudentType.CONSULT_USER.getCode());
        comment.setConsultUserId(user.getId());
        comment.setUserId(user.getUserId() == null ? 0L : user.getUserId());
        return comment;
    }

    /**
     * The student owns the comment: consultUserId is fixed at 0 and userId is stored as given,
     * null included.
     */
    private TxStudentComment studentComment(Long orgId, Long userId, String content) {
        TxStudentComment comment = systemComment(orgId, content);
        comment.setType(StudentType.ORG_STUDENTS.getCode());
        comment.setUserId(userId);
        comment.setConsultUserId(0L);
        return comment;
    }

    /**
     * This is the common base: org, text, the system flag and origin 0. Event methods overwrite
     * origin when they have a source.
     */
    private static TxStudentComment systemComment(Long orgId, String content) {
        TxStudentComment comment = new TxStudentComment();
        comment.setOrgId(orgId);
        comment.setContent(content);
        comment.setIsSystem(AddType.SYSTEM.getCode());
        comment.setOrigin(0);
        return comment;
    }

    /**
     * This is the display name used in every consult-user text, so a blank name never prints as
     * empty or "null".
     */
    private static String name(TxConsultUser user) {
        return StringUtils.defaultIfBlank(user.getName(), "访客");
    }

    @Override
    public TxStudentComment saveByOrgActivitySignUp(TxConsultUser student, String activityName, String phase,
        String startTime, String signUpTime) {
        // The phase shows in brackets only when it is not blank. For example, phase "第二期" gives
        // "…活动「X」(第二期),活动时间: …", and a blank phase puts the comma straight after the closing
        // bracket.
        TxStudentComment comment = consultComment(student, String.format("%s 报名了活动「%s」%s,活动时间: %s", signUpTime,
            activityName, StringUtils.isBlank(phase) ? "" : "(" + phase + ")", startTime));
        // Overrides the origin 0 set by systemComment, so the entry is marked as coming from a
        // sign-up.
        comment.setOrigin(MessageSource.SIGNUP.getValue());
        return saveTxStudentComment(comment);
    }

    /**
     * A 400 call: connected calls keep the recording (the stored file when there is one, else the call id, to be
     * fetched) and the duration; a new consult user gets the text "系统添加了客户: name".
     */
    @Override
    public TxStudentComment saveByOrgCall400(TxConsultUser student, OrgPushCallInfo data, boolean ifNew) {
        // For an existing user the text is empty, and the call fields below carry the event.
        TxStudentComment comment = consultComment(student, ifNew ? "系统添加了客户: " + name(student) + "\n" : "");
        // The null check comes first because the status is unboxed for the comparison. A missing
        // or unconnected status stores no recording or duration.
        if (data.getStatus() != null && data.getStatus() == OrgCallStatus.CONNECTED.getCode()) {
            // A storage id of zero or below counts as no stored file.
            if (data.getStorageId() != null && data.getStorageId() > 0) {
                comment.setSoundId(data.getStorageId());
                comment.setDownStatus(DownLoadStatus.FINISH.getCode());
            } else {
                comment.setSoundId(data.getId());
                comment.setDownStatus(DownLoadStatus.UNFINISH.getCode());
            }
            // Duration is stored only for connected calls.
            comment.setSeconds(data.getDuringTime());
        }
        // The status is written for every call, connected or not, null included.
        comment.setCallStatus(data.getStatus());
        comment.setIsMobile(MobileStatus.IS_400_CALL.getCode());
        comment.setOrigin(MessageSource.TELEPHONE.getValue());
        return saveTxStudentComment(comment);
    }

    @Override
    public TxStudentComment saveByAdvisory(TxConsultUser student, Long advisoryId, String remark, boolean isNew) {
        // New users get the "added through online consult" text and others the "started an online
        // consult" text. A remark that is not blank follows on its own line.
        String content = (isNew ? "通过在线咨询添加了客户: " + name(student) : "客户发起了在线咨询")
            + (StringUtils.isBlank(remark) ? "" : "\n" + remark);
        TxStudentComment comment = consultComment(student, content);
        comment.setOrigin(MessageSource.ONLINE_IM.getValue());
        return saveTxStudentComment(comment);
    }

    @Override
    public TxStudentComment saveByConsultUserManualAdd(TxConsultUser student) {
        return saveTxStudentComment(consultComment(student, "手动添加了客户: " + name(student)));
    }

    @Override
    public TxStudentComment saveByConsultUserDel(TxConsultUser student) {
        return saveTxStudentComment(consultComment(student, "删除了客户: " + name(student)));
    }

    @Override
    public TxStudentComment saveByConsultUserAssign(TxConsultUser student, String whoseName) {
        // A null name becomes empty, so the text is still saved, just without a name. The pull and
        // push methods below do the same.
        return saveTxStudentComment(consultComment(student, "客户被分配给: " + StringUtils.defaultString(whoseName)));
    }

    @Override
    public TxStudentComment saveByConsultUserPull(TxConsultUser student, String whoseName) {
        return saveTxStudentComment(consultComment(student, StringUtils.defaultString(whoseName) + " 领取了客户"));
    }

    @Override
    public TxStudentComment saveByConsultUserUpdate(TxConsultUser student) {
        return saveTxStudentComment(consultComment(student, "修改了客户信息"));
    }

    @Override
    public TxStudentComment saveByConsultUserPush(TxConsultUser student, String whoseName) {
        return saveTxStudentComment(consultComment(student, StringUtils.defaultString(whoseName) + " 将客户放入了公海"));
    }

    /** The consult users released to the public pool by the system, one comment each. */
    @Override
    public void batchSaveByRelease(List<Long> ids) {
        // Null or empty ids save nothing and skip the DAO query.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // One comment is saved per user the DAO returns, so an id it does not find gets no
        // comment.
        for (TxConsultUser user : consultUserDao.batchTxConsultUserByIds(ids, null, null)) {
            saveTxStudentComment(consultComment(user, "客户长时间未跟进,系统将客户释放到公海"));
        }
    }

    @Override
    public TxStudentComment saveByConsultUserChangeStatus(TxConsultUser student, String oldStatus, String newStatus) {
        return saveTxStudentComment(consultComment(student, String.format("跟进状态由「%s」改为「%s」", oldStatus, newStatus)));
    }

    @Override
    public TxStudentComment saveByConsultUserPassTo(TxConsultUser student, String from, String to) {
        return saveTxStudentComment(consultComment(student, String.format("客户由 %s 转给了 %s", from, to)));
    }

    @Override
    public TxStudentComment saveByMobileChange(TxConsultUser student, String oldMobile, String newMobile) {
        // Equal values, including two nulls, save nothing and return null, so callers can pass
        // fields that did not change.
        if (Objects.equals(oldMobile, newMobile)) {
            return null;
        }
        // Nulls print as empty inside the brackets. For example, null and "A" give 「」 then 「A」.
        return saveTxStudentComment(consultComment(student, String.format("手机号由「%s」改为「%s」",
            StringUtils.defaultString(oldMobile), StringUtils.defaultString(newMobile))));
    }

    @Override
    public TxStudentComment saveByNameChange(TxConsultUser student, String oldName, String newName) {
        // Same rule as the mobile change: an unchanged name, including null to null, returns null
        // without a save.
        if (Objects.equals(oldName, newName)) {
            return null;
        }
        return saveTxStudentComment(consultComment(student, String.format("姓名由「%s」改为「%s」",
            StringUtils.defaultString(oldName), StringUtils.defaultString(newName))));
    }

    /** Recorded on the consult user that stays (the second): the first one was merged into it. */
    @Override
    public TxStudentComment saveByStudentMerge(TxConsultUser student, TxConsultUser oldStudent, Long toUid) {
        // The name and mobile in the text come from student, while oldStudent supplies the owner
        // and org.
        return saveTxStudentComment(consultComment(oldStudent, String.format("客户「%s」(%s)合并到了当前客户", name(student),
            StringUtils.defaultString(student.getMobile()))));
    }

    @Override
    public TxStudentComment saveBySignUpPurchase(OrgSignupInfo student, String reason) {
        // The paid amount is in fen and yuan() converts it, with null counting as 0. A reason that
        // is not blank is appended after a comma.
        return saveTxStudentComment(studentComment(student.getOrgId(), student.getUserId(),
            String.format("报名缴费%s元%s", yuan(student.getStudentPayPrice()),
                StringUtils.isBlank(reason) ? "" : "," + reason)));
    }

    @Override
    public TxStudentComment saveByCoursePurchase(Long orgId, Long sid, Date recordTime, String course, Double money) {
        // A null record time leaves the prefix empty, and a null amount prints "0.00". Other
        // amounts use NumberUtil's two-decimal form.
        TxStudentComment comment = studentComment(orgId, sid, String.format("%s 购买了课程「%s」,金额%s元",
            recordTime == null ? "" : DateUtil.getStrByDateFormate(recordTime, TIME_FORMAT), course,
            money == null ? "0.00" : NumberUtil.get2FromDouble(money)));
        return saveTxStudentComment(comment);
    }

    @Override
    public TxStudentComment saveByAddStudent(OrgStudent student) {
        // Falls back to the nickname when the name is blank. If both are missing, the text ends at
        // the label.
        String name = StringUtils.defaultIfBlank(student.getName(), student.getNickName());
        TxStudentComment comment = studentComment(student.getOrgId(), student.getUserId(),
            "添加了学员: " + StringUtils.defaultString(name));
        // Dates the entry at the student's creation; when that is null, the save falls back to
        // now.
        comment.setCreateTime(student.getCreateTime());
        return saveTxStudentComment(comment);
    }

    @Override
    public TxStudentComment saveByStudentPassTo(OrgStudent student, String from, String to) {
        return saveTxStudentComment(studentComment(student.getOrgId(), student.getUserId(),
            String.format("学员由 %s 转给了 %s", from, to)));
    }

    @Override
    public TxStudentComment saveByBacklogAdd(Long operatorId, TxBacklog backlog, List<TxbacklogParticipant> users) {
        return saveTxStudentComment(backlogComment(operatorId, backlog, "添加了待办: " + describe(backlog, users)));
    }

    @Override
    public TxStudentComment saveByBacklogDel(Long operatorId, TxBacklog backlog, List<TxbacklogParticipant> users) {
        return saveTxStudentComment(backlogComment(operatorId, backlog, "删除了待办: " + describe(backlog, users)));
    }

    @Override
    public TxStudentComment saveByBacklogUpdate(Long operatorId, TxBacklog oldBacklog, TxBacklog newBacklog,
        List<TxbacklogParticipant> oldUsers, List<TxbacklogParticipant> newUsers) {
        // The owner and cascade come from the new backlog, and the text lists the old state, then
        // the new state.
        return saveTxStudentComment(backlogComment(operatorId, newBacklog,
            "修改了待办: " + describe(oldBacklog, oldUsers) + " 改为 " + describe(newBacklog, newUsers)));
    }

    /** Owned by the student (operatorId is the student's user id) when given, else by the backlog's consult user. */
    private TxStudentComment backlogComment(Long studentUserId, TxBacklog backlog, String content) {
        // With no student user id, a transient consult user is built only to carry the backlog's
        // consult user id and org, with userId 0, through consultComment.
        TxStudentComment comment;
        if (studentUserId != null) {
            comment = studentComment(backlog.getOrgId(), studentUserId, content);
        } else {
            TxConsultUser user = new TxConsultUser();
            user.setId(backlog.getConsultUserId());
            user.setOrgId(backlog.getOrgId());
            user.setUserId(0L);
            comment = consultComment(user, content);
        }
        // The creator cascade is set only when the backlog has one; otherwise it stays unset.
        if (backlog.getCascadeId() != null) {
            comment.setCreatorCascadeId(backlog.getCascadeId());
        }
        return comment;
    }

    /** "content(提醒时间: ..., 参与人: a、b)". */
    private String describe(TxBacklog backlog, List<TxbacklogParticipant> users) {
        // The insertion-ordered set keeps participants in list order, shows a cascade id listed
        // twice only once, and drops null ids.
        Set<Integer> cascadeIds = new LinkedHashSet<>();
        if (users != null) {
            for (TxbacklogParticipant user : users) {
                if (user.getCascadeId() != null) {
                    cascadeIds.add(user.getCascadeId().intValue());
                }
            }
        }
        // The returned map is keyed by Long, so the lookup below widens each id with longValue().
        Map<Long, String> names = accountApiService.getAccountNameMap(backlog.getOrgId(), cascadeIds);
        List<String> participants = new ArrayList<>();
        for (Integer cascadeId : cascadeIds) {
            // Unknown ids print as the number itself. For example, ids 7 and 9 with only 7 named
            // give "<name of 7>、9".
            participants.add(StringUtils.defaultString(names.get(cascadeId.longValue()), String.valueOf(cascadeId)));
        }
        // A null remind time prints "-", and with no participants the text after "参与人: " is empty.
        return String.format("%s(提醒时间: %s, 参与人: %s)", StringUtils.defaultString(backlog.getContent()),
            backlog.getRemindTime() == null ? "-" : DateUtil.getStrByDateFormate(backlog.getRemindTime(), TIME_FORMAT),
            StringUtils.join(participants, "、"));
    }

    /** The courses of the order (signup courses and courses keyed by course id) and what was paid. */
    @Override
    public TxStudentComment saveBySignUpPurchase(OrgSignupInfo student, Map<Long, OrgSignupCourse> signupCourseMap,
        Map<Long, OrgCourse> courseMap) {
        // Courses appear in the iteration order of signupCourseMap.
        List<String> courses = new ArrayList<>();
        if (signupCourseMap != null) {
            for (Map.Entry<Long, OrgSignupCourse> e : signupCourseMap.entrySet()) {
                OrgCourse course = courseMap == null ? null : courseMap.get(e.getKey());
                // Only the keys of signupCourseMap are used, each looked up in courseMap. A
                // missing course, or no courseMap at all, shows the raw id inside the brackets.
                courses.add("「" + (course == null ? String.valueOf(e.getKey()) : course.getName()) + "」");
            }
        }
        TxStudentComment comment = studentComment(student.getOrgId(), student.getUserId(),
            String.format("报名了课程%s,实收%s元", StringUtils.join(courses, "、"), yuan(student.getStudentPayPrice())));
        // The creator is set only when the order has a cascade id.
        if (student.getCascadeId() != null) {
            comment.setCreatorCascadeId(student.getCascadeId());
        }
        // Dates the entry at the order's creation, or now when that is null.
        comment.setCreateTime(student.getCreateTime());
        return saveTxStudentComment(comment);
    }

    @Override
    public void saveByStudentFinanceRecord(Long operatorId, Long studentId, Long signupInfoId, String signupInfoClientId,
        Integer type, Integer operationType) {
        // The org is the order's.
        OrgSignupInfo signupInfo = signupInfoId == null ? null : orgSignupInfoDao.getById(signupInfoId, "orgId");
        // Only the orgId column is requested. A null order id or a missing order leaves the org
        // null. The ids and type codes print as they are, so a null one prints "null".
        TxStudentComment comment = studentComment(signupInfo == null ? null : signupInfo.getOrgId(), studentId, String.format("财务记录: 订单%s(%s), 类型%s, 操作%s",
            signupInfoId, StringUtils.defaultString(signupInfoClientId), type, operationType));
        // intValue() keeps only the low 32 bits of operatorId, and a null operator leaves the
        // creator unset.
        comment.setCreatorCascadeId(operatorId == null ? null : operatorId.intValue());
        // The saved comment is not returned, because the method is void.
        saveTxStudentComment(comment);
    }

    @Override
    public Map<Long, Integer> getCommentTotal(Date startTime, Date endTime, List<Long> orgIds, Integer finance,
        Integer intention, Boolean isAssign) {
        // Passes every filter to the DAO unchanged; the counting is done there.
        return commentDao.getCommentTotal(startTime, endTime, orgIds, finance, intention, isAssign);
    }

    /**
     * A null amount counts as 0 fen.
     */
    private static String yuan(Long fen) {
        return NumberUtil.convertFenToYuan(fen == null ? 0 : fen);
    }
}
