package com.ixtavan.tianxiao.dal.im.dao;

import com.ixtavan.tianxiao.dal.im.po.ImMessageInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

public interface ImMessageInfoDao extends CommonDao<ImMessageInfo> {
  /**
   * queryProps is varargs, so callers may pass any number of property names or an array.
   */
  public List<ImMessageInfo> getOrgStudentInfoListByMinId(Long lastId, Date lastTime, int limit, String... queryProps);

  public int getOrgMessageCount(Long orgId, Date start, Date end);

  public int getOrgMessageTotalCount(Long orgId);
}
