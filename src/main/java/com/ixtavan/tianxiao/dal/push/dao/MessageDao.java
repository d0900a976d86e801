package com.ixtavan.tianxiao.dal.push.dao;

import com.ixtavan.tianxiao.dal.push.dto.ConsultMessageDto;
import com.ixtavan.tianxiao.dal.push.dto.MsgRecordDto;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.push.po.UserIdentify;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Consult message storage, plus counts and totals that are usually taken over a start and end time
 * window.
 */
public interface MessageDao {
	void batchInsertMessage(List<ConsultMessage> consultMessageList);
	void insertMessage(ConsultMessage consultMessage);
	List<ConsultMessage> selectNewOrgRecordList(long orgNumber, Integer cascadeId, long msgId, int limit);
	List<ConsultMessage> selectDialogMsgByUserId(UserIdentify user1, UserIdentify user2, long msgId, int limit);
	/**
	 * queryProps is varargs, so a call may pass no columns at all.
	 */
	List<ConsultMessage> getConsultMessageListByMinId(Long minId,Date lastDate, int maxSize, String... queryProps);
	Map<String, Long> getOrgLeaveBill(Long orgNumber, Date startTime, Date endTime);
	int getOrgLeaveBillCount(Long orgNumber);
	int getPeroidOrgLeaveBill(Long orgNumber,Date startTime, Date endTime);
	Map<String, Long> getOrgCall(Long orgNumber,Date startTime, Date endTime);
	int getOrgCallCount(Long orgNumber);
	int getPeroidOrgCall(Long orgNumber, Date startTime, Date endTime);
	void refreshConsultMessage(Long orgNumber, Long id);
	/**
     * 获取课程组织线索总数
     */
	Integer getOrgClueTotal(Long orgNumber);
	/**
     * 获取课程组织线索总数
     */
	Integer getPeriodOrgClue(Long orgNumber, String startTime, String endTime);
	/**
     * 获取课程组织微信线索总数
     */
	Integer getOrgWechatClue(Long orgNumber);
	/**
     * 获取课程组织微信线索总数
     */
	Integer getPeriodOrgWechatClue(Long orgNumber, String startTime, String endTime);
	List<Long> getExistOrgNumbers();
	/**
	 * The map is keyed by Long even though TianxiaoOrgNumbers arrive as Integer values.
	 */
	Map<Long, Integer> getConsultCountByType(Date startDate, Date endDate, int consultType, List<Integer> TianxiaoOrgNumbers);
	Map<Long, Integer> getConsultCountByTypeAndOrgIds(Date startTime, Date endTime, int consultType, List<Long> orgIds);
	Map<Long, Integer> getConsultTotal(Date startDate, Date endDate, List<Integer> TianxiaoOrgNumbers);
	Map<Long, Integer> getConsultTotalByOrgIds(Date startTime, Date endTime, List<Long> orgIds);
	List<MsgRecordDto> getMsgRecordDtoListByOrgIds(List<Integer> TianxiaoOrgNumbers);
	Map<String,Integer> getConsultTotalMapByDate(Date startDate, Date endDate, List<Long> orgIds);
	List<ConsultMessageDto> getMsgDtoByOrgNumberOrCacadeId(Integer number, List<Integer> orgOrCascadeRoles, 
			List<Integer> consultRoles);
	Integer getMsgTotal( Integer numberOrCascadeId, List<Integer> orgOrCascadeRoles,List<Integer> consultRoles, Integer typeSource,
                Date startTime, Date endTime );
	ConsultMessage getConsultMessageBySenderId(Long senderId, Long orgId);
	/**
	 * startTime and endTime are time bounds; start and limit page through the rows.
	 */
	List<ConsultMessageDto> getMsgListByFilter(Integer numberOrCascadeId, List<Integer> orgOrCascadeRoles, List<Integer> consultRoles,
			Integer typeSource, Date startTime, Date endTime, Integer start, Integer limit);
    /**
     * gtLastMsgId chooses the sort direction of the returned dialog messages.
     */
    List<ConsultMessage> selectDialogMsg(UserIdentify user1, UserIdentify user2, Long lastMsgId, Integer limit,
            boolean gtLastMsgId);
    /**
     * maxId comes before minId in this signature, so swapping the arguments changes the page
     * silently.
     */
    List<ConsultMessage> selectMsgByPageDto(PageDto dto, int maxId, int minId);
    void update(ConsultMessage consultMessage);

    /**
     * Messages from students to the org after minId (or, without minId, after lastDate), oldest first.
     */
    List<ConsultMessage> getOrgStudentMessageListByMinId(Long minId, Date lastDate, int maxSize);
}
