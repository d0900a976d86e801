package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.exception.CustomException;
import com.ixtavan.tianxiao.sal.wechat.dto.fans.FansDetailDto;
import com.ixtavan.tianxiao.sal.wechat.dto.fans.FansListDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The followers (fans) of the orgs' official accounts: lists, details, remarks and their sync with WeChat.
 */
public interface FansService {

    /** Whether the org's fans differ in number from WeChat's list (and no sync runs or ran in the last seconds). */
    boolean isNeedToSync(int orgId);

    FansListDto listFans(Integer orgId, String searchText, PageDto pageDto) throws CustomException;

    FansDetailDto getFansDetail(String openId);

    @Deprecated
    void syncFansFullAmount(String authorizerAppId) throws CustomException;

    /** Stores the fans WeChat lists that are not stored yet; the number stored. */
    Integer syncFansIncrement(String authorizerAppId) throws CustomException;

    void remark(Integer orgId, String openId, String remark);

    void saveOrUpdateFans(Fans fans);

    /** The fan of the org's account, or null when the openId does not follow that account. */
    Fans getFans(int orgId, String openId);

    Fans getFans(String openId);

    void batchSaveFans(List<Fans> fansList);

    String convertFansHeadImg(Long orgId, Fans fans);

    void batchConvertFansHeadImg(String authorizerAppId);

    void updateFansInfo(String openId);

    void batchUpdateFansToUnSubscribe(String authorizerAppId, HashSet<String> openIds, Date now);
}
