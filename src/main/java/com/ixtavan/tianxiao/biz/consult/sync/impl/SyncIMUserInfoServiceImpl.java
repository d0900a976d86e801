/*
 * Copies new IM consultation messages into consult-user records, one batch per call to sync().
 * sync() loads a stored cursor (a message id and a time) for the IM_STU sync type and passes it to
 * syncTask. syncTask fetches up to 100 messages, moves the cursor id forward, and resolves senders
 * to users and receivers to org accounts. checkAndSaveConsulters then creates a TxConsultUser for
 * each sender not yet a consulter of that org, links any matching org student and may add a
 * backlog entry. The cursor is written back only when no exception escapes, and the AtomicBoolean
 * keeps runs on this instance from overlapping.
 */
package com.ixtavan.tianxiao.biz.consult.sync.impl;

import com.ixtavan.tianxiao.biz.consult.sync.SyncService;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.dal.im.dao.ImMessageInfoDao;
import com.ixtavan.tianxiao.dal.im.po.ImMessageInfo;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.dal.user.dao.StudentDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.Student;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("syncIMUserInfoService")
public class SyncIMUserInfoServiceImpl implements SyncService {

    private static final Logger log = LoggerFactory.getLogger(SyncIMUserInfoServiceImpl.class);
    @Resource
    private TxMsgSyncTimestampDao txMsgSyncTimestampDao;
    @Resource
    private ImMessageInfoDao imMessageInfoDao;
    @Resource
    private OrgAccountDao orgAccountDao;
    @Resource
    private UserDao userDao;
    @Resource
    private StudentDao studentDao;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private TxConsultUserDao consultUserDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private ConsultUserService consultUserService;

    /**
     * Shared by every caller of this bean: compareAndSet lets one run in at a time. It lives in
     * memory, so it does not cover other processes.
     */
    private AtomicBoolean flag = new AtomicBoolean(false);

    @Override
    public void sync() {
        // The cursor is read before the guard is checked, so a skipped call still does this lookup
        // and then discards the result.
        TxMsgSyncTimestamp syncInfo = getSyncInfo(MsgSyncType.IM_STU);
        //防止启了两个同步导致数据错乱
        if (flag.compareAndSet(false, true)) {
            log.info("sync im student info :{}", syncInfo);
            try {
                syncTask(syncInfo);
                // The cursor is saved only after the task completed. On the first run this
                // inserts the record built by getSyncInfo.
                log.info("save sync info:{}", syncInfo);
                txMsgSyncTimestampDao.saveOrUpdate(syncInfo);
            } catch (Exception e) {
                log.error("catch error:", e);
            } finally {
                // Reset in finally so that a failed run does not block every later call.
                flag.set(false);
            }
        } else {
            log.warn("has not finish,skip");
        }
    }

    /**
     * Reads one batch for the cursor and moves syncInfo's id to the highest message id in it. It
     * then hands the batch, with its resolved users and accounts, to checkAndSaveConsulters. An
     * empty batch leaves the cursor unchanged.
     */
    private void syncTask(TxMsgSyncTimestamp syncInfo) {
        List<ImMessageInfo> messageInfos = imMessageInfoDao
                .getOrgStudentInfoListByMinId(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100);
        if (CollectionUtils.isNotEmpty(messageInfos)) {
            Set<Long> studentNumbers = Sets.newHashSet();
            Set<Integer> orgNumbers = Sets.newHashSet();
            for (ImMessageInfo msgInfo : messageInfos) {
                // Keeps the largest id whatever order the rows come back in: from syncId 500 with
                // ids 512, 530 and 501, the cursor ends at 530.
                if (msgInfo.getMsgId() > syncInfo.getSyncId()) {
                    syncInfo.setSyncId(msgInfo.getMsgId());
                }
                // Senders are used as user numbers and receivers as org account numbers; the sets
                // drop repeats so each one is looked up only once.
                studentNumbers.add(msgInfo.getSender());
                orgNumbers.add(msgInfo.getReceiver().intValue());
            }

            // Only the listed columns are requested, so other fields on these User and OrgAccount
            // objects should not be relied on.
            List<User> users = userDao.getByNumbers(studentNumbers, "id", "number", "mobile");
            List<OrgAccount> accounts = orgAccountDao.getAccountByNumbers(orgNumbers, "id", "number");
            checkAndSaveConsulters(messageInfos, users, accounts);
        }
    }

    /**
     * Builds lookup maps from the batch's users, students and org accounts, then handles each
     * message on its own. A failing message is logged and skipped without stopping the rest, and
     * the cursor set by syncTask still moves past it.
     */
    private void checkAndSaveConsulters(List<ImMessageInfo> messageInfos, List<User> users, List<OrgAccount> accounts) {
        Map<Long, User> userNumberIdMap = Maps.newHashMap();
        Set<Long> userIds = Sets.newHashSet();
        for (User u : users) {
            userIds.add(u.getId());
            userNumberIdMap.put(u.getNumber(), u);
        }
        List<Student> students = studentDao.getByUserIds(userIds, "userId", "realName", "nickName");
        // Maps org account number to account id, both as Long, so that a message receiver can be
        // turned into the org id used by the consult-user and org-student lookups.
        Map<Long, Long> orgIdMap = CollectorUtil
                .collectMap(accounts, new Function<OrgAccount, Long>() {
                    @Override
                    public Long apply(OrgAccount input) {
                        return input.getNumber().longValue();
                    }
                }, new Function<OrgAccount, Long>() {
                    @Override
                    public Long apply(OrgAccount input) {
                        return input.getId().longValue();
                    }
                });
        Map<Long, Student> studentMap = CollectorUtil.collectMap(students, new Function<Student, Long>() {
            @Override
            public Long apply(Student student) {
                return student.getUserId();
            }
        });
        log.debug("student map:{}", studentMap);

        TxConsultUser consulter = null;
        int successCount = 0;
        for (ImMessageInfo info : messageInfos) {
            try {
                // A new object is made per message before the lookups run, so the catch below logs
                // the record built for this message.
                consulter = new TxConsultUser();
//            查找键值
                User user = userNumberIdMap.get(info.getSender());
                List<TxConsultUser> txConsultUsers = consultUserDao
                        .lookByUserId(orgIdMap.get(info.getReceiver()), user.getId());
                // An existing consult record for this org and user means the sender is already a
                // consulter, so nothing is written.
                if (CollectionUtils.isNotEmpty(txConsultUsers)) {
                    continue;
                }
                Student stu = studentMap.get(user.getId());
                consulter.setConsultSource(MessageSource.ONLINE_IM.getValue());
                consulter.setMobile(user.getMobile());
                if (stu != null) {
                    consulter.setNickName(stu.getNickName());
                }
                consulter.setName(getNameFromStudent(stu));
                consulter.setUserId(user.getId());
                consulter.setUserNumber(user.getNumber());
                consulter.setConsultStatus(0);
                consulter.setOrgId(orgIdMap.get(info.getReceiver()));
                // Only a non-deleted org student for the same org and user is linked; its id and
                // next remind time are copied onto the consulter.
                OrgStudent orgStudent = orgStudentDao
                        .getStudent(orgIdMap.get(info.getReceiver()), user.getId(), DeleteStatus.NORMAL.getValue());
                if (orgStudent != null) {
                    consulter.setStudentId(orgStudent.getId());
                    consulter.setNextRemindTime(orgStudent.getNextRemindTime());
                    // org origin置0
                    if (orgStudent.getOrigin() != 0) {
                        orgStudent.setOrigin(0);
                        orgStudentDao.update(orgStudent, "origin");
                    }
                }
                consultUserDao.save(consulter);
                // The backlog entry uses the id of the consulter just saved. It is added only when
                // a remind time came from the org student.
                if (consulter.getNextRemindTime() != null) {
                    consultUserService.addSysBacklog(orgIdMap.get(info.getReceiver()), consulter.getId());
                }
                successCount++;
                log.info("save consulter:{} success", consulter);
            } catch (Exception e) {
                log.error("save consulter:{} catch error:{}", consulter, e);
            }
        }
        log.info("success save consulter size:{}", successCount);
    }

    /**
     * Returns the nickname if it is not blank, else the real name if that is not blank, else a
     * fixed default label. For example, a blank nickname with a real name set gives the real name,
     * and a null student gives the default.
     */
    protected String getNameFromStudent(Student student) {
        if (student != null) {
            if (StringUtils.isNoneBlank(student.getNickName())) {
                return student.getNickName();
            } else if (StringUtils.isNoneBlank(student.getRealName())) {
                return student.getRealName();
            }
        }
        return "在线留单学生";
    }

    /**
     * Loads the stored cursor for the type. When none exists it builds a fresh one with id 0 and
     * syncTime set to the current time.
     */
    private TxMsgSyncTimestamp getSyncInfo(MsgSyncType syncType) {
        TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao.getSyncTimestampByType(syncType.getSyncType());
        if (syncInfo == null) {
            syncInfo = new TxMsgSyncTimestamp();
            syncInfo.setSyncId(0L);
            syncInfo.setSyncTime(new Date());
            syncInfo.setSyncType(syncType.getSyncType());
        }
        return syncInfo;
    }
}
