package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoMessage;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageInfo;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageListVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageVO;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;
import java.util.Set;

public interface TxVZhiBoMessageService {


	public void recall(Integer orgId, Integer lessonId, Integer studentId, String globalId);

	/**获取消息撤回记录
	 */
	List<String> getRecallIndexList(Integer lessonId, Integer areaType);

	/**
	 * userSet is untyped, holding Objects; declares a checked Exception.
	 */
	public MessageVO send(MessageInfo mInfo,Set<Object> userSet) throws Exception;

	public MessageListVO get(long lessonId, long lastId ,long roomId,int size,int areaType);

	/**
	 * 获取房间消息
	 */
	MessageListVO latest(long lessonId, int size, int areaType);

	List<TxVZhiBoMessage> pagingByLessonIdAndAreaType(Long lessonId, int areaType, PageDto pageDto);

    public int getCountByLessonIdAndAreaType(Long lessonId, int areaType);

	void batchSave(List<MessageVO> msgList);

	/**
	 * Overloaded below with boxed types plus roomId; four arguments select this one, five the
	 * other.
	 */
	List<MessageVO> history(long lessonId, long lastId, int size, int areaType);

    String getCCUrl(Integer orgId, Integer lessonId, Integer userId, String openId);

	/**
	 * Returns a boolean for a caller-built key; the key format is the caller's choice.
	 */
	public boolean visitFrequentCheck(String visitKey);

	/**
	 * 持久化消息到数据库
	 */
	public int persistMessage(int size);

	/**
	 * persistRecall takes a batch size, while persistRecallAll is the variant documented as
	 * persisting recall records.
	 */
	public int persistRecall(int batchSize);

	/**
	 * 持久化消息撤回记录到数据库
	 */
	public int persistRecallAll(int size);


	public TxVZhiBoMessage getByUniqueId(String uniqueId);

	List<MessageVO> history(Long lessonId, Long lastId, Integer num, Integer areaType, Integer roomId);

	/**
	 * Overloaded below: five arguments with a Long lessonId and pageSize, or four with an Integer
	 * lessonId.
	 */
	List<MessageVO> historyByUniqueId(Long lessonId, String uniqueId, Integer lastId, Integer pageSize, Integer areaType);

	List<MessageVO> historyByUniqueId(Integer lessonId,String uniqueId,Integer lastId,Integer num);
}
