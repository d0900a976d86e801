/*
 * Declares storage of upload records and reading one back by its string uid.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.UploadRecord;

public interface UploadRecordDao {

  public void insertUploadRecord(UploadRecord uploadRecord);

  public UploadRecord selectUploadRecordByUid(String uid);
}
