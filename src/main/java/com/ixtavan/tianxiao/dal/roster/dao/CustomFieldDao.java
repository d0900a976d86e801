package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface CustomFieldDao extends CommonDao<CustomField> {
    public List<CustomField> getCustomFieldList(Long orgId, Integer isSystem);
    /**
     * Argument order is orgId then fieldId, as in the other lookups here. Both are Long,
     * so a swap still compiles.
     */
    public CustomField getCustomFieldById(Long orgId, Long fieldId);
    public List<CustomField> getCustomFieldsByOrgId(Long orgId);
    public boolean hasInitSystemField(Long orgId);
    public void batchInsert(List<CustomField> customFields);
    public List<CustomField> getCustomFieldListWithCondition(Long orgId, Boolean paused);

}
