package com.ixtavan.tianxiao.dal.vzhibo.dao;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoMessage;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface TxVZhiBoMessageDao extends CommonDao<TxVZhiBoMessage> {

	  /**
	   * lessonId is a primitive long here and in getLatestMsgFromDB, so a null Long throws
	   * NullPointerException.
	   */
	  public int deleteByUniqueIdsAndAreaType(long lessonId, Collection<String> uniqueIds, Integer areaType);
	
	  public List<TxVZhiBoMessage> getLatestMsgFromDB(long lessonId, int count, int areaType);
	  
	  public TxVZhiBoMessage getByUniqueId(String uniqueId);
	  
	  public List<TxVZhiBoMessage> history(Long lessonId, Long id, Integer count, Integer areaType, Integer order);
	
}
