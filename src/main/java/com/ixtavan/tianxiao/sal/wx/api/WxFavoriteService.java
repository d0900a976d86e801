/*
 * Declares favorites per org, grouped by an Integer type, each pointing at a business id.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxFavorite;

import java.util.List;

public interface WxFavoriteService {

    List<WxFavorite> listAllByTypeAndStatus(Long orgId, Integer type, Integer status);

    List<WxFavorite> listByTypesAndBizId(Long orgId, List<Integer> type, Long bizId);

    void addNew(Long orgId, Integer type, Long bizId);

    void updateStatusAndSort(WxFavorite wxFavorite);

    void delOne(Long orgId, Long wxFavoriteId);

    /**
     * bizIdList gives the wanted order; batchSave takes the same shape of input.
     */
    void batchSort(Long orgId, Integer type, List<Long> bizIdList);

    void batchSave(Long orgId, Integer type, List<Long> bizIdList);

}
