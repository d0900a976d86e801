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
	List<ConsultMessage> selectNewOrgRecordList(long consultId, Integer minMsgType, long start, int limit);
	List<ConsultMessage> selectDialogMsgByUserId(UserIdentify teacher, UserIdentify user, long start, int limit);
	/**
	 * msgTypes is varargs, so a call may pass no types at all.
	 */
	List<ConsultMessage> getConsultMessageListByMinId(Long minId,Date start, int orgNumber, String... msgTypes);
	Map<String, Long> getOrgLeaveBill(Long minId, Date startTime, Date endTime);
	int getOrgLeaveBillCount(Long consultId);
	int getPeroidOrgLeaveBill(Long consultId,Date startTime, Date endTime);
	Map<String, Long> getOrgCall(Long minId,Date startTime, Date endTime);
	int getOrgCallCount(Long consultId);
	int getPeroidOrgCall(Long consultId, Date startTime, Date endTime);
	void refreshConsultMessage(Long consultId, Long minId);
	/**
     * 获取课程组织线索总数
     */
	Integer getOrgClueTotal(Long orgNumber);
	/**
     * 获取课程组织线索总数
     */
	Integer getPeriodOrgClue(Long orgNumber, String periodStart, String periodEnd);
	/**
     * 获取课程组织微信线索总数
     */
	Integer getOrgWechatClue(Long orgNumber);
	/**
     * 获取课程组织微信线索总数
     */
	Integer getPeriodOrgWechatClue(Long orgNumber, String periodStart, String periodEnd);
	List<Long> getExistOrgNumbers();
	/**
	 * The map is keyed by Long even though orgNumbers arrive as Integer values.
	 */
	Map<Long, Integer> getConsultCountByType(Date startTime, Date endTime, int msgType, List<Integer> orgNumbers);
	Map<Long, Integer> getConsultCountByTypeAndOrgIds(Date startTime, Date endTime, int msgType, List<Long> consultIds);
	Map<Long, Integer> getConsultTotal(Date startTime, Date endTime, List<Integer> orgNumbers);
	Map<Long, Integer> getConsultTotalByOrgIds(Date startTime, Date endTime, List<Long> orgIds);
	List<MsgRecordDto> getMsgRecordDtoListByOrgIds(List<Integer> orgIds);
	Map<String,Integer> getConsultTotalMapByDate(Date startTime, Date endTime, List<Long> consultIds);
	List<ConsultMessageDto> getMsgDtoByOrgNumberOrCacadeId(Integer consultId, List<Integer> orgNumbers, 
			List<Integer> cascadeOrgIds);
	Integer getMsgTotal( Integer msgType, List<Integer> consultTypes,List<Integer> consultIds, Integer timeType,
                Date start, Date end );
	ConsultMessage getConsultMessageBySenderId(Long senderId, Long consultId);
	/**
	 * start and end are time bounds; start2 and limit page through the rows.
	 */
	List<ConsultMessageDto> getMsgListByFilter(Integer consultId, List<Integer> msgTypes, List<Integer> consultTypes,
			Integer timeType, Date start, Date end, Integer start2, Integer limit);
    /**
     * asc chooses the sort direction of the returned dialog messages.
     */
    List<ConsultMessage> selectDialogMsg(UserIdentify teacher, UserIdentify user, Long start, Integer limit,
            boolean asc);
    /**
     * limit comes before offset in this signature, so swapping the arguments changes the page
     * silently.
     */
    List<ConsultMessage> selectMsgByPageDto(PageDto pageDto, int limit, int offset);
    void update(ConsultMessage consultMessage);

    /**
     * Messages from students to the org after minId (or, without minId, after lastDate), oldest first.
     */
    List<ConsultMessage> getOrgStudentMessageListByMinId(Long minId, Date lastDate, int maxSize);
}
