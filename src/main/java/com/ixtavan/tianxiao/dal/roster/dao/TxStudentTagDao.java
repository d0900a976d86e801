package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.TxStudentTag;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TxStudentTagDao extends CommonDao<TxStudentTag> {

    List<TxStudentTag> getTags(Long orgId, Long studentId, Integer type, String... fields);
    /**
     * orgId comes second here but first in the single-student overload above.
     */
    List<TxStudentTag> getTags(Collection<Long> studentIds, Long orgId, Integer myUser, String... fields);
    List<Long> searchByTagValue(Long orgId, String labelName, String... fields);

    void updateTag(Long orgId, Long label);
    void delTags(Long orgId, Long consultUserId);

    /**
     * Returns tags keyed by String, unlike the List forms.
     */
    Map<String, TxStudentTag> getAndCachedTags(Long orgId, Long studentId, Integer type);

    TxStudentTag getUniqueTag(Long orgId, Long labelId, Integer myLevel, Long currentId, String... fields);

    List<TxStudentTag> getHotTags(Long orgId, Integer type, Integer knownLevel);

    /**
     * Same signature as delTags. Both take orgId then consultUserId, so choose by name with care.
     */
    public void delTagsByConsulterId(Long orgId, Long consultUserId);

    List<TxStudentTag> getTagsByConsultId(Long orgId, Long consultUserId);
    
}
