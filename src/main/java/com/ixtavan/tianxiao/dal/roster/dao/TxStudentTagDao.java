package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.TxStudentTag;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TxStudentTagDao extends CommonDao<TxStudentTag> {

    List<TxStudentTag> getTags(Long id, Long orgId, Integer type, String... fields);
    /**
     * orgId comes second here, as in the single-owner overload above.
     */
    List<TxStudentTag> getTags(Collection<Long> ids, Long orgId, Integer type, String... fields);
    List<Long> searchByTagValue(Long orgId, String content, String... fields);

    void updateTag(Long consultUserId, Long userId);
    void delTags(Long userId, Long orgId);

    /**
     * Returns tags keyed by String, unlike the List forms.
     */
    Map<String, TxStudentTag> getAndCachedTags(Long id, Long orgId, Integer type);

    TxStudentTag getUniqueTag(Long tagId, Long orgId, Integer type, Long ownerId, String... fields);

    List<TxStudentTag> getHotTags(Long orgId, Integer size, Integer minTimes);

    /**
     * Same signature as delTags. Both take the owner's id then orgId, so choose by name with care.
     */
    public void delTagsByConsulterId(Long consultUserId, Long orgId);

    List<TxStudentTag> getTagsByConsultId(Long orgId, Long consultUserId);
    
}
