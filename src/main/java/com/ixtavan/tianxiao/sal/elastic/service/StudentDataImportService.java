package com.ixtavan.tianxiao.sal.elastic.service;

/**
 * 学员数据导入ES
 */
public interface StudentDataImportService {

    /**
     * 根据机构ID导入数据
     */
    void dataImportByOrgId(long orgId);

}
