/*
 * Declares CommonDao queries for custom options: by field id, by option ids, by parent id with
 * pause and default filters, a label lookup, and batch or per-field deletes.
 */
package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface TXCustomOptionDao extends CommonDao<TXCustomOption> {
    public List<TXCustomOption> getTXCustomOptionList(Long fieldId);
    /**
     * A bare null argument matches both overloads and fails to compile.
     */
    public List<TXCustomOption> getTXCustomOptionList(Collection<Long> optionIds);
    public List<TXCustomOption> getTXCustomOptionListWithCondition(Long parentId, Boolean paused, Integer isDefault);
    public void batchDeleteOptions(List<Long> optionIds);
    public void deleteOptionsByParentId(Long fieldId);
    public TXCustomOption getTXCustomOptionByLabelAndFieldId(String label, Long fieldId);
}
