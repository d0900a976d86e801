package com.ixtavan.tianxiao.dal.upload.dao;

import com.ixtavan.tianxiao.dal.upload.po.TxUploadRecords;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;

/**
 * @description: 文件上传任务操作dao
 */
public interface TxUploadRecordsDao extends CommonDao<TxUploadRecords> {
    /**
     * 获取上传记录任务
     * @param orgId
     * @param startTime
     * @param endTime
     * @return
     */
    public List<TxUploadRecords> listUploadTask(Long orgId, Date startTime, Date endTime, Integer type, Integer status);
}
