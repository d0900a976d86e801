/*
 * Builds the home-page app lists and statistics for an org. Both app-list methods read all configs
 * from AppConfigCacheService and load from AppConfigDao when the cache is empty or fails. They
 * then run filterByPermission, which removes entries from that list in place using permission
 * types, the client version, a marketing permission and a live-streaming check. getAppConfigs
 * groups the survivors by group id, while getMyAppConfigs picks them in the order given by a
 * comma-separated id list stored under a dictionary key. refreshCache reloads both cached values,
 * and getIndexStatistics counts this month's enrollments and the income from the start of the
 * month until now.
 */
package com.ixtavan.tianxiao.biz.index.service.impl;

import com.ixtavan.commons.lang.utils.collection.CollectionUtils;
import com.ixtavan.tianxiao.biz.index.dto.AppConfigDto;
import com.ixtavan.tianxiao.biz.index.dto.AppConfigListDto;
import com.ixtavan.tianxiao.biz.index.dto.IndexStatistics;
import com.ixtavan.tianxiao.biz.index.service.AppConfigCacheService;
import com.ixtavan.tianxiao.biz.index.service.IndexConfigService;
import com.ixtavan.tianxiao.dal.commons.dao.CommonDictDao;
import com.ixtavan.tianxiao.dal.index.dao.AppConfigDao;
import com.ixtavan.tianxiao.dal.index.dao.YunyingInfoDao;
import com.ixtavan.tianxiao.dal.index.po.AppConfig;
import com.ixtavan.tianxiao.dal.index.po.YunyingInfo;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.roster.constant.EncrollmentTypeEnum;
import com.ixtavan.tianxiao.dal.statistic.dao.TxFinanceRecordDayDao;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.TxAccountPermissionsDto;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.statistics.impl.TxConsultStatMonthServiceImpl;
import com.ixtavan.tianxiao.util.StringUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.yunying.hag.service.HagService;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IndexConfigServiceImpl implements IndexConfigService { 
    
    private static final Logger log = LoggerFactory.getLogger(IndexConfigServiceImpl.class);
    
    @Autowired
    private AppConfigDao appConfigDao;
    
    @Autowired
    private CommonDictDao dictDao;
    
    @Autowired
    private AppConfigCacheService cacheService;
    
    @Autowired
    private YunyingInfoDao yunyingInfoDao;
    
    @Autowired
    private TxAccountPermissionService permissionService;
    
    @Autowired
    private TxFinanceRecordDayDao financeRecordDayDao;
    
    @Autowired
    private OrgSubAccountDao subAccountDao;
    
    @Autowired
    private TxConsultStatMonthServiceImpl txConsultStatMonthServiceImpl;
    
    @Autowired
    private HagService hagService;
    
    @Autowired
    private OrgAccountDao orgAccountDao;
    
    @Autowired
    private TXAccountService txAccountService;
    
    /**
     * Dictionary key whose value is the comma-separated list of app ids, in display order, that
     * getMyAppConfigs returns; refreshCache also reads it.
     */
    private static final String COMMON_DICT_MY_APP_KEY = "index_my_app_sort";
    /**
     * Cutoff for the creation time of the live-streaming check's account: accounts created at or
     * after it that have a platinum vip level keep the entry without the hag check.
     */
    private static final Date ACCOUNT_CREATE_TIME = new Date(1485878400000l);
    

    @Override
    public List<AppConfigListDto> getAppConfigs(Long orgId, Integer cascadeId, String version) {
        List<AppConfig> configs = null;
        // A cache read failure is only logged and leaves configs null, so the database fallback
        // below still runs.
        try {
            configs = cacheService.getAllConfigs();
        } catch (Exception e) {
            log.error("[Index] redis exception.", e);
        } 
        // A null or empty cached list is reloaded from the DAO and written back; write failures
        // are only logged, so the request still returns data.
        if (configs == null || configs.size() < 1) {
            configs = appConfigDao.getAll();
            try {
                cacheService.setAllConfigs(configs);
            } catch (Exception e) {
                log.error("[Index] redis exception.", e);
            }
        }
        // Filtering removes entries from configs before grouping, so dropped apps never reach any
        // group.
        filterByPermission(orgId, cascadeId, version, configs);
        List<List<AppConfig>> list = group(configs);
        List<AppConfigListDto> ret = new ArrayList<AppConfigListDto>();
        for (List<AppConfig> configList : list) {
            ret.add(AppConfigListDto.getInstance(configList));
        }
        return ret;
    }
    
    /**
     * Buckets configs by group id and returns the groups in ascending group id, each sorted by
     * ascending config id. Example: (group 2, id 5), (group 1, id 9), (group 2, id 3) gives [[9],
     * [3, 5]].
     */
    public List<List<AppConfig>> group(List<AppConfig> configs) {
        Map<Integer, List<AppConfig>> map = new HashMap<Integer, List<AppConfig>>();
        for (AppConfig config : configs) {
            List<AppConfig> list = map.get(config.getGroupId());
            if (list == null) {
                list = new ArrayList<AppConfig>();
                map.put(config.getGroupId(), list);
            }
            list.add(config);
        }
        // HashMap key order is not defined, so the keys are copied and sorted to fix the group
        // order.
        List<Integer> groupIds = new ArrayList<Integer>(map.keySet());
        Collections.sort(groupIds);
        List<List<AppConfig>> result = new ArrayList<List<AppConfig>>();
        for (Integer groupId : groupIds) {
            List<AppConfig> groupConfigs = map.get(groupId);
            Collections.sort(groupConfigs, new Comparator<AppConfig>() {
                @Override
                public int compare(AppConfig o1, AppConfig o2) {
                    return (int) (o1.getId() - o2.getId());
                }
                
            });
            result.add(groupConfigs);
        }
        return result;
    }

    @Override
    public List<AppConfigDto> getMyAppConfigs(Long orgId, Integer cascadeId, String version) {
        // Exceptions from this cache read are not caught and reach the caller; a null or blank
        // value is replaced by the dictionary value, which is then written back to the cache.
        String appIdStr = cacheService.getMyApp();
        if (appIdStr == null || appIdStr.trim().equals("")) {
            log.info("[Index] Query my app ids from redis fail.orgId={},cascadeId={}", orgId, cascadeId);
            appIdStr = dictDao.getValueByKey(COMMON_DICT_MY_APP_KEY);
            cacheService.setMyApps(appIdStr);
        }
        // Each part is parsed with Long.parseLong below, so a part that is not a number throws
        // NumberFormatException.
        String[] myAppIds = appIdStr.split(",");
        List<AppConfig> configs = null;
        try {
            // Here a cache miss or cache exception loads from the DAO without writing the result
            // back, unlike getAppConfigs.
            configs = cacheService.getAllConfigs();
            if (configs == null || configs.size() < 1) {
                log.info("[Index] Query all apps from redis fail.orgId={},cascadeId={}", orgId, cascadeId);
                configs = appConfigDao.getAll();
            }
        } catch (Exception e) {
            log.error("[Index] redis exception.", e);
            configs = appConfigDao.getAll();
        }
        filterByPermission(orgId, cascadeId, version, configs);
        // Configs are keyed by id so that each listed id is found with one map lookup.
        Map<Long, AppConfig> configMap = CollectionUtils.extractMap(configs, new CollectionUtils.Extracter<Long, AppConfig>(){

            @Override
            public Long extract(AppConfig config) {
                return config.getId();
            }
            
        });
        List<AppConfigDto> dtos = new ArrayList<AppConfigDto>(myAppIds.length);
        Set<Long> ids = new HashSet<>();
        // The output follows the order of the id list, skipping ids that were filtered out or that
        // repeat. Example: "3,1,3,7" where 7 was removed gives the DTOs for 3 and 1.
        for (String appId : myAppIds) {
            long id = Long.parseLong(appId);
            AppConfig config = configMap.get(id);
            if (ids.contains(id) || config == null) {
                continue;
            }
            dtos.add(AppConfigDto.getInstance(config));
            ids.add(id);
        }
        return dtos;
    }

    @Override
    public void refreshCache() {
        // Overwrites both cached values with the current database and dictionary values; cache
        // failures are not caught here.
        List<AppConfig> configs = appConfigDao.getAll();
        cacheService.setAllConfigs(configs);
        String myAppIds = dictDao.getValueByKey(COMMON_DICT_MY_APP_KEY);
        cacheService.setMyApps(myAppIds);
    }
    
    /**
     * Needs a non-null orgId and a list that supports Iterator.remove. A failed permission lookup
     * becomes a PERMISSION_DENY BussinessException, which aborts the request. headerOrgNumber
     * starts as the org's own number and is replaced by the parent org's number only for the
     * live-streaming entry.
     */
    private void filterByPermission(Long orgId, Integer cascadeId, String version, List<AppConfig> configs) {
        TxAccountPermissionsDto permissions = null;
        try {
            permissions = permissionService.universalGetPermissions(orgId.intValue(), cascadeId);
        } catch (Exception e) {
            log.error("[Index] Exception e {}", e);
            throw new BussinessException(CommonErrorCode.PERMISSION_DENY);
        } 
        //核心的orgNumber号
        OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue());
        long headerOrgNumber = orgAccount.getNumber();
        //组织权限map
        Map<Long, Integer> map = new HashMap<Long, Integer>();
        if (permissions != null && permissions.getAPPps() != null && permissions.getAPPps().size() > 0) {
            for (TxAccountPermissionsDto.AccountPermissionDto permissionDto : permissions.getAPPps()) {
                map.put(permissionDto.getPCode(), permissionDto.getPType());
            }
        }
        Iterator<AppConfig> iter = configs.iterator();
        while (iter.hasNext()) {
            AppConfig config = iter.next();
            // An entry whose own permission code maps to type 1 is dropped.
            if (map.get(config.getPermissionCode()) != null && map.get(config.getPermissionCode()) == 1) {
                iter.remove();
                continue;
            }
            // Versions are compared part by part; entries that need a higher version than the client
            // are dropped.
            if (compareVersion(version, config.getVersion()) < 0) {
                iter.remove();
                continue;
            }
            // When the org's ADD_MARKETING_ACTIVITY permission has type 1, every entry in group 3
            // is dropped.
            if(map.get(TXPermissionConst.ADD_MARKETING_ACTIVITY.getPCode()) != null
                    && map.get(TXPermissionConst.ADD_MARKETING_ACTIVITY.getPCode()) == 1) {
                if(config.getGroupId() == 3) {
                    iter.remove();
                    continue;
                }
            }
            // Only the entry whose permission code equals VZHIBO's goes through the account and
            // hag checks below.
            if (TXPermissionConst.VZHIBO.getPCode() == config.getPermissionCode()) {
                // With no sub-account, the code goes straight to the hag check using the org's own
                // number.
                OrgSubAccount account = subAccountDao.getByOrgId(orgId.intValue());
                if (account != null) {
                    log.info("[Index] acocount={},config={}",account,config);
                    //若非主账号，则要向上查询核心的orgNumber
                    if (account.getPid() != 0) {
                        // If the parent record is missing, account becomes null, so the
                        // creation-time test is skipped and the hag check keeps the org's own
                        // number.
                        account = subAccountDao.getByOrgId(account.getPid());
                        if (account != null) {
                            OrgAccount header = orgAccountDao.getById(account.getOrgId());
                            headerOrgNumber = header.getNumber();
                        }
                    }
                    // 创建时间不早于ACCOUNT_CREATE_TIME，且为白金账号，则不做判断
                    if (account != null && account.getCreateTime().compareTo(ACCOUNT_CREATE_TIME) >= 0) {
                        // Takes the vip level from the account that passed the cutoff test (the
                        // parent, when one was found); a platinum level keeps the entry through
                        // continue.
                        TXAccount txAccount =  txAccountService.getByOrgId(account.getOrgId().intValue());
                        if(txAccount != null) {
                            //如果为白金账号不用进行hag配置拦截
                            if(isPermission(txAccount.getVipLevel())) {
                                continue;
                            }
                        } 
                    } 
                }
                log.info("[Index] acocount={},config={}",account,config);
                // Entries that were not exempted stay only when hag grants the
                // live_tianxiao_orgNumber permission to headerOrgNumber.
                if (!hagService.hasPermission(headerOrgNumber, 0, "live_tianxiao_orgNumber")) {
                    log.info("[Index] headerOrgNumber={}",headerOrgNumber);
                    iter.remove();
                }
            }
        }
    }
    
    /**
     * Compares dot-separated parts left to right, padding the shorter version with "0". Parts made
     * only of digits are compared as BigInteger, so long parts cannot overflow, and other parts
     * are compared as strings. Only the sign matters. Examples: "1.10" vs "1.9" is positive, "2"
     * vs "2.0.0" is 0, and "1.a" vs "1.b" is negative.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c = x.matches("\\d+") && y.matches("\\d+")
                    ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    private boolean isPermission(int vipLevel) {
        return  vipLevel == TXAccountType.BAIJIN.getCode()
                ||vipLevel == TXAccountType.BAIJIN_UPDATE.getCode();
    }

    @Override
    public List<YunyingInfo> getYunyingInfos() {
        return yunyingInfoDao.getAll();
    }
    
    @Override
    public IndexStatistics getIndexStatistics(Long orgId, Integer cascadeId){
        IndexStatistics statistics = new IndexStatistics();
        // Enrollments cover the whole current month, while income uses the month start up to the
        // current time.
        Date start = DateUtil.getStartOfMonth();
        Date endTime = DateUtil.getEndOfMonth();
        // 报名人数
        List<Long> consultIds = txConsultStatMonthServiceImpl.getEnrollConsultIdsByStatus(orgId,
                EncrollmentTypeEnum.BAOMING.getValue(), start, endTime, null);
        // A null or empty id list counts as 0 enrollments.
        int enrollCount = 0;
        if (consultIds != null && consultIds.size() > 0) {
            enrollCount = consultIds.size();
        }
        statistics.setEnrollCount(StringUtils.formatNumber(enrollCount, 0));
        
        // 收款统计
        Double income = financeRecordDayDao.getIncome(orgId, start, new Date());
        // Income is formatted with two decimal places and enrollments with none.
        statistics.setIncomeAmount(StringUtils.formatNumber(income, 2));
        
        return statistics;
    }

}
