package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.dal.callservice.po.OrgPushCallInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklog;
import com.ixtavan.tianxiao.dal.todo.po.TxbacklogParticipant;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 寻呼人行为写批注服务
 */
public interface TXStudentCommentAPIService {
    /**
     * 保存寻呼人评论
     * 
     * @param txStudentComment
     *            寻呼人批注
     */
    TxStudentComment saveTxStudentComment(TxStudentComment txStudentComment);

    /**
     * 机构线下活动 -> 创建寻呼人 <br/>
     * <p>通过机构线下活动进/报名寻呼人</p>
     */
    TxStudentComment saveByOrgActivitySignUp(TxConsultUser student, String activityName, String phase, String startTime, String signUpTime);

    /**
     * 机构400 -> 创建寻呼人 <br/>
     * <p>机构电话400接听的来电</p>
     */
    TxStudentComment saveByOrgCall400(TxConsultUser student, OrgPushCallInfo data, boolean ifNew);

	/**
	 * 在线咨询 -> 创建寻呼人 <br/>
	 * <p>寻呼人通过在线咨询平台通进来</p>
	 */
	TxStudentComment saveByAdvisory(TxConsultUser student, Long advisoryId, String remark, boolean isNew);

    /**
     * 手工创建 -> 创建寻呼人 <br/>
     * <p>申请寻呼人，并由此手工创建寻呼人</p>
     */
    TxStudentComment saveByConsultUserManualAdd(TxConsultUser student);

    /**
     * 销售或客服删除寻呼人
     */
    TxStudentComment saveByConsultUserDel(TxConsultUser student);

    /**
     * 分配
     * 
     * @param student
     */
    TxStudentComment saveByConsultUserAssign(TxConsultUser student, String whoseName);

    /**
     * 创建拉取寻呼人
     */
    TxStudentComment saveByConsultUserPull(TxConsultUser student, String whoseName);

    /**
     * 更新寻呼人名字、手机号、状态
     * 
     * @param student
     */
    TxStudentComment saveByConsultUserUpdate(TxConsultUser student);

    /**
     * 推送寻呼人给公共池
     */
    TxStudentComment saveByConsultUserPush(TxConsultUser student, String whoseName);

    /**
     * 释放(批量)
     * 
     * @param ids
     *            释放寻呼人id列表
     */
    void batchSaveByRelease(List<Long> ids);

    /**
     * 寻呼人状态变更批注
     * 
     * @param student
     * @param oldStatus
     * @param newStatus
     */
    TxStudentComment saveByConsultUserChangeStatus(TxConsultUser student, String oldStatus, String newStatus);

    /**
     * 销售或客服移交(不移交所有跟进学员)
     * 
     * @param student
     */
    TxStudentComment saveByConsultUserPassTo(TxConsultUser student, String from, String to);

    /**
     * 手机号变更批注
     * 
     * @param student
     * @param oldMobile
     * @param newMobile
     */
    TxStudentComment saveByMobileChange(TxConsultUser student, String oldMobile, String newMobile);

    /**
     * 名字变更批注
     * 
     * @param student
     * @param oldName
     * @param newName
     */
    TxStudentComment saveByNameChange(TxConsultUser student, String oldName, String newName);

    /**
     * 合并寻呼人批注
     * 
     * @param student
     * @param oldStudent
     * @param toUid
     */
    TxStudentComment saveByStudentMerge(TxConsultUser student, TxConsultUser oldStudent, Long toUid);

    /**
     * 报名
     * 
     * @param student
     * @param reason
     */
    TxStudentComment saveBySignUpPurchase(OrgSignupInfo student, String reason);

    /**
     * 购课
     * 
     * @param orgId
     * @param sid
     * @param recordTime
     * @param course
     * @param money
     */
    TxStudentComment saveByCoursePurchase(Long orgId, Long sid, Date recordTime, String course, Double money);

    /**
     * 进户
     * 
     * @param student
     */
    TxStudentComment saveByAddStudent(OrgStudent student);

    /**
     * 学员跟进记录客服移交
     * 
     * @param student
     */
    TxStudentComment saveByStudentPassTo(OrgStudent student, String from, String to);

    /**
     * 待办记录创建
     * @param backlog
     */
    TxStudentComment saveByBacklogAdd(Long operatorId, TxBacklog backlog, List<TxbacklogParticipant> users);

    /**
     * 待办记录删除
     * @param operatorId
     * @param backlog
     * @param users
     */
    TxStudentComment saveByBacklogDel(Long operatorId, TxBacklog backlog, List<TxbacklogParticipant> users);

    /**
     * 待办记录变化
     * @param operatorId
     * @param oldBacklog 旧待办记录
     * @param newBacklog 新待办记录
     * @param oldUsers
     * @param newUsers
     */
    TxStudentComment saveByBacklogUpdate(Long operatorId, TxBacklog oldBacklog, TxBacklog newBacklog, List<TxbacklogParticipant> oldUsers, List<TxbacklogParticipant> newUsers);

    /**
     * 报名
     * 
     * @param student
     * @param signupCourseMap
     * @param courseMap
     */
    TxStudentComment saveBySignUpPurchase(OrgSignupInfo student, Map<Long, OrgSignupCourse> signupCourseMap,
            Map<Long, OrgCourse> courseMap);

    /**
     * 联系进度
     * 
     * @param operatorId
     * @param studentId
     */
    void saveByStudentFinanceRecord(Long operatorId, Long studentId, Long signupInfoId, String signupInfoClientId, Integer type, Integer operationType);
    
    /**
     * @param startTime
     * @param endTime
     * @param orgIds
     * @param finance
     * @param intention
     * @param isAssign  true-在分配但未读，false-未分配未读
     */
    Map<Long, Integer> getCommentTotal(Date startTime, Date endTime, List<Long> orgIds, Integer finance, Integer intention, Boolean isAssign);
}
