/*
 * Declares, without implementing, the work on a master org's account that its campuses share:
 * linking a campus to a master, setting up the master's account, reading campus states, building
 * campus pages and links, and undoing the links. Org ids are Long in some methods and Integer in
 * others, so callers convert between them.
 */
package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.commons.UnifiedWechatAccountConfigDto;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.UnifiedWechatAccount;
import com.ixtavan.tianxiao.sal.wechat.dto.unifiedWechatAccount.CampusInfoDto;
import com.ixtavan.tianxiao.sal.wechat.dto.unifiedWechatAccount.CampusWechatInfoDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The unified official account: the campuses (slave orgs) of a master org sharing the master's account.
 */
public interface UnifiedWechatAccountService {

    UnifiedWechatAccount addUnifiedWechatAccount(Long orgId, Long masterOrgId);

    void initMasterAccount(Long masterOrgId, AuthorizerInfo masterWechatAccount, boolean masterHasBound);

    List<UnifiedWechatAccountConfigDto> orgCampusUnifiedWechatAccountStatus(Long masterOrgId);

    /**
     * Same signature as CustomMenuService.createCampusListUrl, which builds the campus list page
     * as a web-auth link of the account.
     */
    String createCampusListUrl(Integer orgNumber, String appId);

    List<CampusInfoDto> listAllCampusUseUnifiedAccount(Long orgNumber, String openId);

    Map<String, String> listAllCampusCoursesUrl(Long orgNumber);

    String createChatUrl(String appId, Integer orgId, Integer number, String openId);

    CampusInfoDto findCloseOrgInfo(Long orgNumber, double longitude, double latitude);

    /** The account state of each org (the master added to orgIds), by org id. */
    Map<Integer, CampusWechatInfoDto> findCampusWechatStatus(Collection<Integer> orgIds, Integer masterOrgId);

    void clearUnifiedWechatAccountRecord(Long masterOrgId);

    UnifiedWechatAccount findUnifiedWechatAccountWithOrgId(Integer orgId);

    UnifiedWechatAccount findMasterAccountWithAnyCampusOrgId(Integer orgId, Boolean isInit);

    void deleteSlaveCampus(Integer slaveOrgId, Integer masterOrgId);

    String findWeixinFromCampusOrgWithMobile(Long orgId, String mobile, boolean isStudent);
}
