/*
 * Adds student document lookup by index, type and id, plus a full student import from the
 * database.
 */
package com.ixtavan.tianxiao.dal.es.dao;

import java.util.Map;

public interface EsStudentsDao extends EsBaseDao{
    /**
     * 可以通过索引名字类型名称id号
     */
    public Map<String,Object> getStudentByIndexTypeId(String indexName, String indexType, String id);
    public void importAllOrgStudentFromDbToEs(String indexName, String indexType);

}
