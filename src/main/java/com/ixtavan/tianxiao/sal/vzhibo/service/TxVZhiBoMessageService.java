package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoMessage;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageInfo;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageListVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageVO;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;
import java.util.Set;

public interface TxVZhiBoMessageService {


	public void recall(Integer lessonId, Integer msgId, Integer areaType, String uniqueId);

	/**获取消息撤回记录
	 */
	List<String> getRecallIndexList(Integer lessonId, Integer areaType);

	/**
	 * deviceIds is untyped, holding Objects; declares a checked Exception.
	 */
	public MessageVO send(MessageInfo messageInfo,Set<Object> deviceIds) throws Exception;

	public MessageListVO get(long lessonId, long index ,long count,int areaType,int order);

	/**
	 * 获取房间消息
	 */
	MessageListVO latest(long lessonId, int areaType, int count);

	List<TxVZhiBoMessage> pagingByLessonIdAndAreaType(Long lessonId, int areaType, PageDto pageDto);

    public int getCountByLessonIdAndAreaType(Long lessonId, int areaType);

	void batchSave(List<MessageVO> msgList);

	/**
	 * Overloaded below with boxed types plus order; four arguments select this one, five the
	 * other.
	 */
	List<MessageVO> history(long lessonId, long lastId, int size, int areaType);

    String getCCUrl(Integer lessonId, Integer txCascadeId, Integer orgId, String deviceId);

	/**
	 * Returns a boolean for an openid; the Redis keys are built from it.
	 */
	public boolean visitFrequentCheck(String openid);

	/**
	 * 持久化消息到数据库
	 */
	public int persistMessage(int lessonId);

	/**
	 * persistRecall takes a lesson id and persists one batch, while persistRecallAll is the
	 * variant documented as persisting recall records.
	 */
	public int persistRecall(int lessonId);

	/**
	 * 持久化消息撤回记录到数据库
	 */
	public int persistRecallAll(int lessonId);


	public TxVZhiBoMessage getByUniqueId(String uniqueId);

	List<MessageVO> history(Long lessonId, Long lastId, Integer num, Integer areaType, Integer order);

	/**
	 * Overloaded below: five arguments with a Long lessonId and order, or four with an Integer
	 * lessonId.
	 */
	List<MessageVO> historyByUniqueId(Long lessonId, String uniqueId, Integer count, Integer areaType, Integer order);

	List<MessageVO> historyByUniqueId(Integer lessonId,String uniqueId,Integer count,Integer areaType);
}
