/*
 * Runs the homework and grade jobs behind HomeworkService: publishing homework, rolling student
 * correction results up into each homework's average score and corrected flag, expiring overdue
 * work, opening grades whose release time has come, sending grade messages and refreshing student
 * profile fields. Publish, finish and correct notifications all follow the same path.
 * buildSendInfo joins homework, student rows, users and clients into HomeworkTeacherStudentDto
 * objects. removeUnNeedMessage drops anyone already recorded in NoticeRecord. SendMessageService
 * then sends. removeUnSuccessMessage keeps only homework the sender reports as successful, and
 * saveMessageToDB records or increments NoticeRecord rows. Deduplication rests on one string key,
 * homeworkId_receiverId_type_status, which several methods build and must keep in the same format.
 */
package com.ixtavan.tianxiao.assignment.biz.homework.impl;

import com.ixtavan.doorgod.dao.DoorGodClientDao;
import com.ixtavan.doorgod.dao.DoorGodUserDao;
import com.ixtavan.doorgod.po.DoorGodClient;
import com.ixtavan.doorgod.po.DoorGodUser;
import com.ixtavan.tianxiao.assignment.biz.homework.HomeworkService;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.CorrectStatus;
import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.enums.GradeStudentStatus;
import com.ixtavan.tianxiao.assignment.common.enums.GradeSwitch;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkCompletedStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkStatus;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeDao;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeStudentDao;
import com.ixtavan.tianxiao.assignment.dal.grade.po.Grade;
import com.ixtavan.tianxiao.assignment.dal.grade.po.GradeStudent;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkListDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkStudentDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.Homework;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkStudent;
import com.ixtavan.tianxiao.assignment.dal.system.dao.NoticeRecordDao;
import com.ixtavan.tianxiao.assignment.dal.system.po.NoticeRecord;
import com.ixtavan.tianxiao.assignment.sal.homeworklist.dto.HomeworkListRespDto;
import com.ixtavan.tianxiao.assignment.sal.homeworklist.service.HomeworkListService;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.GradeMessageDto;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.HomeworkTeacherStudentDto;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.Userinfo;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.service.SendMessageService;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.service.impl.StudentInfoServiceImpl;
import com.ixtavan.tianxiao.assignment.sal.webchat.enums.DoorgodUserRole;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.beust.jcommander.internal.Lists;
import com.beust.jcommander.internal.Maps;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HomeworkServiceImpl implements HomeworkService {

    private static final Logger log = LoggerFactory.getLogger(HomeworkServiceImpl.class);

    @Autowired
    private HomeworkListService homeworkListService;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private DoorGodUserDao doorGodUserDao;

    @Autowired
    private StudentInfoServiceImpl studentInfoService;

    @Autowired
    private HomeworkStudentDao homeworkStudentDao;

    @Autowired
    private HomeworkListDao homeworkListDao;

    @Autowired
    private DoorGodClientDao doorGodClientDao;

    @Autowired
    private NoticeRecordDao noticeRecordDao;

    @Autowired
    private GradeDao gradeDao;

    @Autowired
    private GradeStudentDao gradeStudentDao;

    /**
     * 作业发布，更改状态为已发布
     */
    @Override
    public void publicHomework(List<Long> unPubHomeworkIds) {
        // With explicit ids, only those are published and notified. With null or empty input,
        // every homework returned by listUnPubHomework is published instead. In both branches the
        // status is written before sendAfterPublish runs.
        if (CollectionUtils.isNotEmpty(unPubHomeworkIds)) {
            homeworkListService.updateHomeworkStatus(unPubHomeworkIds, HomeworkStatus.PUBLISHED.getStatus());
            sendAfterPublish(unPubHomeworkIds);
        } else {
            List<HomeworkListRespDto> unPubHmWorkList = homeworkListService.listUnPubHomework();
            // Collecting into a Set collapses duplicate ids, so each homework is updated and
            // notified once.
            Set<Long> sIds = BaseUtils.getPropertiesList(unPubHmWorkList, "id");
            log.info("HomeworkServiceImpl-->sync and public workd ids =={}", sIds);

            if (!CollectionUtils.isEmpty(sIds)) {
                // updateHomeworkStatus takes a List, so the Set is copied into one. An empty set
                // skips both the update and the notification.
                homeworkListService.updateHomeworkStatus(new ArrayList<>(sIds), HomeworkStatus.PUBLISHED.getStatus());
                sendAfterPublish(sIds);
            }
        }
    }

    /**
     * 开始做作业 <br>
     * 更改作业状态
     */
    @Override
    public void startHomework(long homeworkStudentId) {
        log.info("HomeworkServiceImpl-->homeworkStudentId =={}", homeworkStudentId);
        HomeworkStudent homeworkStudent = homeworkStudentDao.getById(homeworkStudentId);
        // The null startTime check keeps this idempotent: a second call never overwrites the first
        // start time. An unknown id is ignored silently.
        if (homeworkStudent != null && homeworkStudent.getStartTime() == null) {
            homeworkStudentDao.startHomeWorkById(homeworkStudentId);
        }
    }

    /**
     * 根据学生作业批改情况：<br>
     * 1.全部批改后修改作业批改状态<br>
     * 2.更新作业平均分
     */
    @Override
    public void correctHomeWork() {
        List<Homework> homeworkList = homeworkListDao.listUnCorrectHomework();
        Set<Long> homeworkIds = BaseUtils.getPropertiesList(homeworkList, "id");
        // Loads the student rows for every uncorrected homework in one query, passing a null
        // status where the other callers pass a specific one, then groups them by homeworkId for
        // lookup per homework.
        List<HomeworkStudent> allHomeworkStudentList = homeworkStudentDao.getByHomeworkIds(homeworkIds, null);
        Map<Long, List<HomeworkStudent>> homeworkStudentMap =
                CollectorUtil.group(allHomeworkStudentList, new Function<HomeworkStudent, Long>() {
                    @Override
                    public Long apply(HomeworkStudent input) {
                        return input.getHomeworkId();
                    }
                });
        if (CollectionUtils.isNotEmpty(homeworkList)) {
            for (Homework homework : homeworkList) {
                List<HomeworkStudent> homeworkStudentList = homeworkStudentMap.get(homework.getId());
                // A homework with no student rows is left untouched.
                if (homeworkStudentList == null) {
                    continue;
                }
                int correctStudentNum = 0;
                double correctStudentScore = 0;
                for (HomeworkStudent homeworkStudent : homeworkStudentList) {
                    // Only rows in the corrected state count toward the number and the score sum.
                    // Uncorrected rows neither lower the average nor count as missing scores.
                    if (homeworkStudent.getStatus() == CorrectStatus.CONRRECTED.getStatus()) {
                        correctStudentNum++;
                        correctStudentScore += homeworkStudent.getScore();
                    }
                }
                // The original score and flag are kept so the row is written only when something
                // changed.
                float sourceScore = homework.getScore();
                int sourceCorrect = homework.getCorrected();
                // If no student is corrected yet, nothing is recomputed or written. Example: 4
                // students, 3 corrected with 80, 90 and 75 gives a sum of 245. 245 / 3 = 81.67 is
                // passed through doubleFormat with 1, and the corrected flag stays unchanged
                // because 3 != 4.
                if (correctStudentNum != 0) {
                    homework.setScore(BaseUtils.doubleFormat(correctStudentScore / correctStudentNum, 1).floatValue());
                    // The corrected flag is only ever set here, once every student row is
                    // corrected. It is never cleared.
                    if (correctStudentNum == homeworkStudentList.size()) {
                        homework.setCorrected(CorrectStatus.CONRRECTED.getStatus());
                    }
                    if (sourceScore != homework.getScore() || sourceCorrect != homework.getCorrected()) {
                        log.info("update home workd sroerce and corrected == {}", homework);
                        // Only the score and corrected columns are written, so other homework
                        // fields on this object are not persisted.
                        homeworkListDao.update(homework, new String[] {"score", "corrected"});
                    }
                }
            }
        }
    }

    /**
     * 作业发布后，给未完成作业学生发送消息
     */
    @Override
    public void sendAfterPublish(Collection<Long> homeworkIdList) {
        log.info("[to send message homework id]={}", homeworkIdList);
        // A null student list makes buildSendInfo load the rows of these homework that are in the
        // uncompleted status.
        List<HomeworkTeacherStudentDto> list =
                buildSendInfo(homeworkIdList, null, HomeworkCompletedStatus.UNCOMPLETED.getStatus());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // The sender returns homework ids, not recipients, so success is tracked per homework: one
        // failed homework drops all of its recipients from the record keeping below.
        List<Long> successHomeworkId = sendMessageService.sendAfterPublish(list);
        log.info("[successHomeworkId]={},[all list]={}", successHomeworkId.size(), list.size());
        // When nothing succeeded, no NoticeRecord is written, so the same recipients are not
        // marked as notified.
        if (CollectionUtils.isNotEmpty(successHomeworkId)) {
            removeUnSuccessMessage(list, successHomeworkId);
            if (CollectionUtils.isNotEmpty(list)) {
                saveMessageToDB(list, HomeworkCompletedStatus.UNCOMPLETED.getStatus());
            }
        }
    }

    /**
     * 给有作业未批改完的老师发消息
     */
    @Override
    public void sendAfterFinish() {
        List<HomeworkStudent> homeworkStudentList =
                homeworkStudentDao.getListBeforeNowByStatus(HomeworkCompletedStatus.NOCORRECT.getStatus());
        if (CollectionUtils.isEmpty(homeworkStudentList)) {
            return;
        }
        Set<Long> homeworkIdlist = BaseUtils.getPropertiesList(homeworkStudentList, "homeworkId");
        List<HomeworkTeacherStudentDto> list =
                buildSendInfo(homeworkIdlist, null, HomeworkCompletedStatus.NOCORRECT.getStatus());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Drops DTOs whose teacher already has a NoticeRecord for this homework, type and status,
        // so each teacher is notified once per homework. Later sends still raise the count of an
        // existing record.
        removeUnNeedMessage(list, HomeworkCompletedStatus.NOCORRECT.getStatus());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        List<Long> successHomeworkId = sendMessageService.sendAfterFinish(list);
        if (CollectionUtils.isNotEmpty(successHomeworkId)) {
            removeUnSuccessMessage(list, successHomeworkId);
            if (CollectionUtils.isNotEmpty(list)) {
                saveMessageToDB(list, HomeworkCompletedStatus.NOCORRECT.getStatus());
            }
        }
    }

    /**
     * 老师对已提交的作业进行批改后给学生发消息
     */
    @Override
    public void sendAfterCorrect() {
        List<HomeworkStudent> homeworkStudentList =
                homeworkStudentDao.getListBeforeNowByStatus(HomeworkCompletedStatus.CORRECTED.getStatus());
        if (CollectionUtils.isEmpty(homeworkStudentList)) {
            return;
        }
        Set<Long> homeworkIdlist = BaseUtils.getPropertiesList(homeworkStudentList, "homeworkId");
        List<HomeworkTeacherStudentDto> list =
                buildSendInfo(homeworkIdlist, homeworkStudentList, HomeworkCompletedStatus.CORRECTED.getStatus());
        log.info("[before sendAfterCorrect]={}", list.size());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Here the dedup key uses the student id, so each student gets one corrected notice per
        // homework and type.
        removeUnNeedMessage(list, HomeworkCompletedStatus.CORRECTED.getStatus());
        log.info("[after sendAfterCorrect]={}", list.size());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        List<Long> successHomeworkId = sendMessageService.sendAfterCorrect(list);
        if (CollectionUtils.isNotEmpty(successHomeworkId)) {
            removeUnSuccessMessage(list, successHomeworkId);
            if (CollectionUtils.isNotEmpty(list)) {
                saveMessageToDB(list, HomeworkCompletedStatus.CORRECTED.getStatus());
            }
        }
    }

    /**
     * 移除不需要发送消息的数据
     *
     * @param list
     *            HomeworkTeacherStudentDto
     */
    private void removeUnNeedMessage(List<HomeworkTeacherStudentDto> list, int status) {
        // Requires a non-empty list, because list.get(0) is read. Callers return earlier on empty.
        // The org id of the first DTO scopes the whole NoticeRecord query.
        Set<Long> homeworkIds = BaseUtils.getPropertiesList(list, "homeworkId");
        Set<Long> recieverIds = getRecieverIds(list, status);
        Set<Integer> types = BaseUtils.getPropertiesList(list, "type");
        HomeworkTeacherStudentDto dto = list.get(0);
        List<NoticeRecord> noticeRecordList = noticeRecordDao.getbyHomeworkIdAndRecieverId(dto.getOrgId(), homeworkIds, recieverIds, status, types);
        Map<String, NoticeRecord> noticeRecordMap = getNoticeRecordMap(noticeRecordList);
        Iterator<HomeworkTeacherStudentDto> it = list.iterator();
        while (it.hasNext()) {
            HomeworkTeacherStudentDto temp = it.next();
            String key;
            if (status == HomeworkCompletedStatus.NOCORRECT.getStatus()) {
                // The key must match noticeKey(record) exactly, with the DTO's type standing for
                // the record's clientType. Example: homework 12, teacher 7, type 2 gives "12_7_2_"
                // followed by the status value.
                key = temp.getHomeworkId() + "_" + temp.getTeacherId() + "_" + temp.getType() + "_" + status;
            } else {
                key = temp.getHomeworkId() + "_" + temp.getStudentId() + "_" + temp.getType() + "_" + status;
            }
            // Removal goes through the iterator so the list can be changed while it is being
            // walked. The caller's list is changed in place.
            if (noticeRecordMap.containsKey(key)) {
                it.remove();
            }
        }
    }

    /**
     * 移除发送消息不成功的数据
     *
     * @param list
     *            HomeworkTeacherStudentDto
     * @param successHomeworkId
     *            作业id
     */
    private void removeUnSuccessMessage(List<HomeworkTeacherStudentDto> list, List<Long> successHomeworkId) {
        Iterator<HomeworkTeacherStudentDto> it = list.iterator();
        while (it.hasNext()) {
            HomeworkTeacherStudentDto temp = it.next();
            // contains on a List is a linear scan, so the cost grows with the number of DTOs times
            // the number of successful ids.
            if (!successHomeworkId.contains(temp.getHomeworkId())) {
                it.remove();
            }
        }
    }

    /**
     * 构造要发送消息的对象
     *
     * @param homeworkIdList
     *            作业id
     * @param hsList
     *            homeworkStudent
     * @param status
     *            HomeworkCompletedStatus
     * @return 发送消息list
     */
    private List<HomeworkTeacherStudentDto> buildSendInfo(Collection<Long> homeworkIdList, List<HomeworkStudent> hsList,
            int status) {
        // Returns an immutable empty list when there is nothing to send. Callers test isEmpty
        // before removing from or reading the result.
        List<Homework> homeworkList = homeworkListDao.getByIds(homeworkIdList);
        if (CollectionUtils.isEmpty(homeworkList)) {
            log.info("---------------- no Homework");
            return Collections.EMPTY_LIST;
        }
        Set<Long> clientIds = BaseUtils.getPropertiesList(homeworkList, "clientId");
        // Only the id and orgId columns are fetched for clients. orgId is the only client value
        // used below.
        List<DoorGodClient> doorGodClientList = doorGodClientDao.getByIds(clientIds, "id", "orgId");
        Map<Long, DoorGodClient> doorGodClientMap = BaseUtils.listToMap(doorGodClientList, "id");

        Set<Long> homeworkIds = BaseUtils.getPropertiesList(homeworkList, "id");
        Map<Long, Homework> homeworkMap = BaseUtils.listToMap(homeworkList, "id");
        List<HomeworkStudent> homeworkStudentList;
        // A null or empty hsList means the rows are reloaded for these homework filtered by
        // status. A non-empty hsList is used as given.
        if (CollectionUtils.isEmpty(hsList)) {
            homeworkStudentList = homeworkStudentDao.getByHomeworkIds(homeworkIds, status);
        } else {
            homeworkStudentList = hsList;
        }
        if (CollectionUtils.isEmpty(homeworkStudentList)) {
            log.info("---------------- no homeworkStudentList");
            return Collections.EMPTY_LIST;
        }
        Set<Long> homeworkCreatorIds = BaseUtils.getPropertiesList(homeworkList, "creatorId");
        // Teachers come from getUsersByIds while students below come from getByIds. Both results
        // are keyed by the record id, because homework.creatorId and homeworkStudent.userId refer
        // to it.
        List<DoorGodUser> doorGodUserList = doorGodUserDao.getUsersByIds(homeworkCreatorIds);
        Map<Long, DoorGodUser> teacherMap = BaseUtils.listToMap(doorGodUserList, "id");

        Set<Long> homeworkStudentUserIds = BaseUtils.getPropertiesList(homeworkStudentList, "userId");
        List<DoorGodUser> doorGodStudentList = doorGodUserDao.getByIds(homeworkStudentUserIds);
        // If none of the students resolve to a user, nothing is sent at all.
        if (CollectionUtils.isEmpty(doorGodStudentList)) {
            log.info("---------------- no doorGodStudentList");
            return Collections.EMPTY_LIST;
        }
        Map<Long, DoorGodUser> studentMap = BaseUtils.listToMap(doorGodStudentList, "id");

        Date now = new Date();
        List<HomeworkTeacherStudentDto> list = Lists.newArrayList();
        for (HomeworkStudent homeworkStudent : homeworkStudentList) {
            Homework homework = homeworkMap.get(homeworkStudent.getHomeworkId());
            // Applies only when building publish notices. It skips a row when DateUtil.compare
            // holds for the homework's publish time against now and the row is not in the
            // uncompleted status.
            if (status == HomeworkCompletedStatus.UNCOMPLETED.getStatus()
                    && DateUtil.compare(homework.getPublicTime(), now)
                    && homeworkStudent.getStatus() != HomeworkCompletedStatus.UNCOMPLETED.getStatus()) {
                continue;
            }
            // Rows whose user record was not found are skipped instead of producing a message
            // without a recipient.
            if (studentMap.get(homeworkStudent.getUserId()) == null) {
                continue;
            }
            HomeworkTeacherStudentDto dto = new HomeworkTeacherStudentDto();
            dto.setHomeworkId(homeworkStudent.getHomeworkId());
            dto.setHomeworkStudentId(homeworkStudent.getId());
            // The map is keyed by record id, but the DTO carries the user's userId property. That
            // value becomes the receiver id in NoticeRecord and in the dedup keys.
            dto.setTeacherId(teacherMap.get(homework.getCreatorId()).getUserId());
            dto.setTeacherName(teacherMap.get(homework.getCreatorId()).getUserName());
            dto.setStudentId(studentMap.get(homeworkStudent.getUserId()).getUserId());
            dto.setClassId(homeworkStudent.getClassinfoId());
            dto.setHomeworkName(homework.getName());
            dto.setLatestTime(homework.getLatestTime());
            dto.setSubmitTime(homeworkStudent.getSubmitTime());
            // The org id travels with each DTO. removeUnNeedMessage and saveMessageToDB read it
            // from the first DTO only.
            dto.setOrgId(doorGodClientMap.get(homework.getClientId()).getOrgId());
            dto.setType(homework.getType());
            dto.setExamDuration(homework.getDuration());
            dto.setBeginTime(homework.getPublicTime());
            dto.setCorrectTime(homeworkStudent.getCorrectTime());
            dto.setScore(homeworkStudent.getScore());
            list.add(dto);
        }
        return list;
    }

    /**
     * Records one NoticeRecord per recipient, homework, type and status for the messages that were
     * sent. It requires a non-empty list, which callers check, and it repeats
     * removeUnNeedMessage's lookup against the same key format.
     */
    private void saveMessageToDB(List<HomeworkTeacherStudentDto> list, int status) {
        HomeworkTeacherStudentDto dto = list.get(0);
        Set<Long> homeworkIds = BaseUtils.getPropertiesList(list, "homeworkId");
        Set<Long> recieverIds = getRecieverIds(list, status);
        Set<Integer> types = BaseUtils.getPropertiesList(list, "type");
        List<NoticeRecord> noticeRecordList = noticeRecordDao.getbyHomeworkIdAndRecieverId(dto.getOrgId(), homeworkIds, recieverIds, status, types);
        Map<String, NoticeRecord> noticeRecordMap = getNoticeRecordMap(noticeRecordList);
        NoticeRecord record;
        List<NoticeRecord> toSave = Lists.newArrayList();
        for (HomeworkTeacherStudentDto temp : list) {
            if (status == HomeworkCompletedStatus.NOCORRECT.getStatus()) {
                record = noticeRecordMap.get(temp.getHomeworkId() + "_" + temp.getTeacherId() + "_" + temp.getType() + "_" + status);
            } else {
                record = noticeRecordMap.get(temp.getHomeworkId() + "_" + temp.getStudentId() + "_" + temp.getType() + "_" + status);
            }
            // A new record starts with count 1 and is put into the map. A later DTO with the same
            // key in this batch finds it there instead of creating a second row.
            if (record == null) {
                record = new NoticeRecord();
                record.setCount(1);
                record.setIsDel(DeleteStatus.NORMAL.getValue());
                record.setHomeworkId(temp.getHomeworkId());
                record.setStatus(status);
                record.setOrgId(temp.getOrgId());
                record.setSendTime(new Date());
                record.setClientType(temp.getType());
                if (status == HomeworkCompletedStatus.NOCORRECT.getStatus()) {
                    record.setRecieverId(temp.getTeacherId());
                } else {
                    record.setRecieverId(temp.getStudentId());
                }
                toSave.add(record);
                noticeRecordMap.put(noticeKey(record), record);
            } else if (record.getId() != null) {
                record.setCount(record.getCount() + 1);
                record.setSendTime(new Date());
                noticeRecordDao.update(record, new String[] {"count", "sendTime"});
            }
        }
        // All new records are written in one batch after the loop, while updates to existing ones
        // have already been issued row by row.
        noticeRecordDao.saveAll(toSave);
    }

    private Set<Long> getRecieverIds(List<HomeworkTeacherStudentDto> list, int status) {
        Set<Long> recieverIds;
        // The receiver choice must agree with the key choice in removeUnNeedMessage and
        // saveMessageToDB: the teacher for no-correct notices and the student for every other
        // status.
        if (status == HomeworkCompletedStatus.NOCORRECT.getStatus()) {
            recieverIds = BaseUtils.getPropertiesList(list, "teacherId");
        } else {
            recieverIds = BaseUtils.getPropertiesList(list, "studentId");
        }
        return recieverIds;
    }

    private Map<String, NoticeRecord> getNoticeRecordMap(List<NoticeRecord> noticeRecordList) {
        Map<String, NoticeRecord> map = Maps.newHashMap();
        // If two stored records share a key, the later one in the list replaces the earlier in the
        // map.
        for (NoticeRecord record : noticeRecordList) {
            map.put(noticeKey(record), record);
        }
        return map;
    }

    private static String noticeKey(NoticeRecord record) {
        // This is the single definition of the dedup key: homeworkId, receiverId, clientType and
        // status joined by underscores. The DTO-side keys built elsewhere must use the same order
        // and separator.
        return record.getHomeworkId() + "_" + record.getRecieverId() + "_" + record.getClientType() + "_" + record.getStatus();
    }

    /**
     * 作业超过截至时间，更新：<br>
     * 作业状态为过期
     */
    @Override
    public void updateOvertimeHomeWorkStatus() {
        List<Homework> overtimeList = homeworkListDao.listOvertimeHomework();
        Set<Long> homeworkIds = BaseUtils.getPropertiesList(overtimeList, "id");
        // Only rows still uncompleted are loaded. Submitted or corrected work past the deadline
        // keeps its status.
        List<HomeworkStudent> overtimehomeworkStudentList =
                homeworkStudentDao.getByHomeworkIds(homeworkIds, HomeworkCompletedStatus.UNCOMPLETED.getStatus());
        if (CollectionUtils.isNotEmpty(overtimehomeworkStudentList)) {
            for (HomeworkStudent work : overtimehomeworkStudentList) {
                // The status is checked again before writing. Each matching row is updated on its
                // own, and only the status column is written.
                if (work.getStatus() == HomeworkCompletedStatus.UNCOMPLETED.getStatus()) {
                    work.setStatus(HomeworkCompletedStatus.EXPIRED.getStatus());
                    homeworkStudentDao.update(work, new String[] {"status"});
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendGradeToStudents(Collection<Long> gradeIds, Integer needNotice) {
        // An empty id collection is a quiet no-op, but ids that match no grade under needNotice
        // raise PARAM_ERROR.
        if (CollectionUtils.isEmpty(gradeIds)) {
            return;
        }
        //查找需要通知的成绩
        List<Grade> grades = gradeDao.findByIdsAndNeedNotice(gradeIds, needNotice);
        if (CollectionUtils.isEmpty(grades)) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "成绩下无学生");
        }
        // The ids are narrowed to the grades actually found, so ids filtered out by needNotice
        // send nothing.
        gradeIds = BaseUtils.getPropertiesList(grades, "id");
        //查找所有未读的学生成绩
        List<GradeStudent> gradeStudents = gradeStudentDao.findByGradeIds(gradeIds, GradeStudentStatus.NOT_READ.getStatus());
        if (CollectionUtils.isNotEmpty(gradeStudents)) {
            Map<Long, Grade> gradeMap = BaseUtils.listToMap(grades, "id");
            List<GradeMessageDto> list = getGradeMessageDto(gradeStudents, gradeMap);
            sendMessageService.sendGrade(list);
        }
    }

    private List<GradeMessageDto> getGradeMessageDto(List<GradeStudent> gradeStudents, Map<Long, Grade> gradeMap) {
        List<GradeMessageDto> list = Lists.newArrayList();
        // Resolves each grade row to its user by record id, then to the user's client for the org
        // id. The grade name comes from gradeMap by gradeId, so gradeMap must contain every grade
        // referenced.
        Set<Long> doorGoduserIds = BaseUtils.getPropertiesList(gradeStudents, "userId");
        List<DoorGodUser> doorGodStudentList = doorGodUserDao.getByIds(doorGoduserIds);
        Map<Long, DoorGodUser> studentMap = BaseUtils.listToMap(doorGodStudentList, "id");
        Set<Long> clientIds = BaseUtils.getPropertiesList(doorGodStudentList, "clientId");
        List<DoorGodClient> doorGodClientList = doorGodClientDao.getByIds(clientIds);
        Map<Long, DoorGodClient> clientMap = BaseUtils.listToMap(doorGodClientList, "id");
        for (GradeStudent gs : gradeStudents) {
            DoorGodUser user = studentMap.get(gs.getUserId());
            DoorGodClient client = clientMap.get(user.getClientId());
            GradeMessageDto gm = new GradeMessageDto();
            gm.setScore(gs.getScore());
            gm.setGradeName(gradeMap.get(gs.getGradeId()).getName());
            gm.setStudentName(user.getUserName());
            // studentId carries the user's userId property, not the record id used for the lookup.
            gm.setStudentId(user.getUserId());
            gm.setGradeStudentId(gs.getId());
            gm.setOrgId(client.getOrgId());
            list.add(gm);
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendGradeToStudent(Long studentGradeId) {
        // The id is narrowed to int for the DAO. A missing grade or grade row raises PARAM_ERROR
        // before anything is sent. Unlike sendGradeToStudents, the read status and needNotice are
        // not checked.
        GradeStudent gradeStudent = getGradeStudent(studentGradeId.intValue());
        Grade grade = getGrade(gradeStudent.getGradeId().intValue());
        // A one-entry map is enough for getGradeMessageDto to resolve this grade's name.
        Map<Long, Grade> gradeMap = Maps.newHashMap();
        gradeMap.put(grade.getId(), grade);
        List<GradeMessageDto> list = getGradeMessageDto(Lists.newArrayList(gradeStudent), gradeMap);
        sendMessageService.sendGrade(list);
    }

    /**
     * Turns a missing grade into a BusinessException, so callers never receive null.
     */
    private Grade getGrade(Integer gradeId) {
        Grade grade = gradeDao.getById(gradeId);
        if (grade == null) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "成绩不存在");
        }
        return grade;
    }

    /**
     * Turns a missing grade row into a BusinessException, so callers never receive null.
     */
    private GradeStudent getGradeStudent(Integer gradeStudentId) {
        GradeStudent gradeStudent = gradeStudentDao.getById(gradeStudentId);
        if (gradeStudent == null) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "学生成绩不存在");
        }
        return gradeStudent;
    }

    /**
     * 状态为“关闭”的成绩已经达到发布成绩的时间，则将该成绩的状态改为“开启”
     */
    @Override
    public Set<Long> updateGradeStatus() {
        // Returns null, not an empty set, when no closed grade is due, so callers must check for
        // null. Otherwise each grade is switched on with its own status-only update, and the
        // switched ids are returned.
        List<Grade> grades = gradeDao.findBeforeNowByStatus(GradeSwitch.OFF.getStatus());
        if (CollectionUtils.isEmpty(grades)) {
            return null;
        }
        for (Grade g : grades) {
            g.setStatus(GradeSwitch.ON.getStatus());
            gradeDao.update(g, new String[] {"status"});
        }
        return BaseUtils.getPropertiesList(grades, "id");
    }

    /**
     * 根据studentGradeId 检查学生
     */
    @Override
    public void checkStudent(Long studentGradeId) {
        // Follows the grade row to its user record and passes the user's userId property on to the
        // student check.
        GradeStudent gradeStudent = getGradeStudent(studentGradeId.intValue());
        DoorGodUser user = doorGodUserDao.getById(gradeStudent.getUserId());
        studentInfoService.checkStudent(user.getUserId());
    }

    @Override
    public void updateStudentInfo() {
        List<DoorGodUser> dusers = doorGodUserDao.getUsersByRoleType(DoorgodUserRole.STUDENT.getRole());
        // Keyed by the userId property rather than the record id, because the changed Userinfo
        // returned below is matched by userId.
        Map<Long, DoorGodUser> userMap = BaseUtils.listToMap(dusers, "userId");
        List<Userinfo> users = Userinfo.parseDto(dusers);
        Userinfo ui;
        log.debug("---------------[size]={}", dusers.size());
        try {
            for (Userinfo u : users) {
                // A null result means nothing changed for this student, so no update is made.
                ui = studentInfoService.getChangedStudentInfo(u);
                log.debug("---------------[ui]={}", ui);
                if (ui != null) {
                    DoorGodUser user = userMap.get(ui.getUserId());
                    // The in-memory user gets the new values even when the write below is skipped.
                    // The database is written only when name, mobile and cover are all non-blank.
                    user.setCover(ui.getHeadUrl());
                    user.setUserMobile(ui.getUserMobile());
                    user.setUserName(ui.getUserName());
                    if (StringUtils.isNotBlank(ui.getUserName()) && StringUtils.isNotBlank(ui.getUserMobile()) && StringUtils.isNotBlank(ui.getHeadUrl())) {
                        doorGodUserDao.update(user, new String[] {"userName", "userMobile", "cover"});
                    }
                }
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so one failure stops the remaining students and is
            // logged once. Students updated before the failure keep their changes.
            log.error("cast userinfo catch : {}", e);
        }
    }
}
