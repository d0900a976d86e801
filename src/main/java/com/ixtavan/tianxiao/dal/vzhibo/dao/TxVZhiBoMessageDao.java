package com.ixtavan.tianxiao.dal.vzhibo.dao;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoMessage;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface TxVZhiBoMessageDao extends CommonDao<TxVZhiBoMessage> {

	  /**
	   * roomId is a primitive long here and in getLatestMsgFromDB, so a null Long throws
	   * NullPointerException.
	   */
	  public int deleteByUniqueIdsAndAreaType(long roomId, Collection<String> uniqueIds, Integer areaType);
	
	  public List<TxVZhiBoMessage> getLatestMsgFromDB(long roomId, int start, int limit);
	  
	  public TxVZhiBoMessage getByUniqueId(String uniqueId);
	  
	  public List<TxVZhiBoMessage> history(Long roomId, Long lastId, Integer limit, Integer isTeacher, Integer isQuiz);
	
}
