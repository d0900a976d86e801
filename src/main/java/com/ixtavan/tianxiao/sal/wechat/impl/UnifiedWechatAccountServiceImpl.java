/*
 * Links several campus organizations to one master organization's authorized WeChat account, and
 * serves campus lists, links and binding status for the group. addUnifiedWechatAccount enrolls a
 * slave campus and first calls initMasterAccount, which makes sure the master has its own record
 * and pushes the master's quick menu once the master has a bound account. The read methods start
 * from any one org id and collect every campus in its group through fillAllCampusOrgInfo. That
 * method fills caller-owned orgId-to-OrgInfo and orgId-to-number maps, which are then sorted by
 * pinyin of the short name or scanned for the nearest branch. Deleting a slave removes its row and
 * may reset the master's menu. Apart from the injected DAOs and services, no state is shared
 * between calls.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.commons.lang.utils.collection.CollectionUtils;
import com.ixtavan.tianxiao.dal.callservice.dao.TX400PhoneDao;
import com.ixtavan.tianxiao.dal.callservice.dao.impl.TX400PhoneDaoImpl;
import com.ixtavan.tianxiao.dal.callservice.po.TX400Phone;
import com.ixtavan.tianxiao.dal.commons.UnifiedWechatAccountConfigDto;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgBranchsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgBranchs;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatAppServiceType;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatAppVerifyType;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatStatusEnum;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.UnifiedWechatAccountDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.UnifiedWechatAccount;
import com.ixtavan.tianxiao.dto.smstoken.StudentSmsTokenDto;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.OrgErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.OrganizationInfoAPIService;
import com.ixtavan.tianxiao.sal.common.utils.OrgInfoCampare;
import com.ixtavan.tianxiao.sal.wechat.api.CustomMenuService;
import com.ixtavan.tianxiao.sal.wechat.api.UnifiedWechatAccountService;
import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.dto.unifiedWechatAccount.CampusInfoDto;
import com.ixtavan.tianxiao.sal.wechat.dto.unifiedWechatAccount.CampusWechatInfoDto;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.helper.webauthlink.WechatWebAuthLinkBuilder;
import com.ixtavan.tianxiao.util.Distance;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UnifiedWechatAccountServiceImpl implements UnifiedWechatAccountService {

    private static final  Logger log = LoggerFactory.getLogger(UnifiedWechatAccountServiceImpl.class);

    /**
     * Holds one row per org, carrying its master org id, a delete status and an init flag; the
     * master's own row stores master id 0.
     */
    @Autowired
    private UnifiedWechatAccountDao unifiedWechatAccountDao;

    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;

    @Autowired
    private OrgSubAccountDao orgSubAccountDao;

    @Autowired
    private OrgAccountDao orgAccountDao;

    @Autowired
    private CustomMenuService customMenuService;

    @Autowired
    private OrganizationInfoAPIService organizationInfoAPIService;

    @Autowired
    private OrgBranchsDao orgBranchsDao;
    
    @Autowired
    private OrgStorageDao orgStorageDao;

    @Autowired
    private OrgStudentDao orgStudentDao;

    @Autowired
    private OrgTeacherDao orgTeacherDao;

    /**
     * Used only by appendOrgInfo to look up a campus's 400 phone number.
     */
    @Autowired
    private TX400PhoneDao tX400PhoneDao;

    /**
     * Enrolls orgId as a slave campus of masterOrgId and returns its record. The org must exist
     * and must not have a WeChat account of its own. masterOrgId must be non-null because it is
     * unboxed straight away.
     */
    @Override
    public UnifiedWechatAccount addUnifiedWechatAccount(Long orgId, Long masterOrgId) {

        OrgAccount orgAccount = organizationInfoAPIService.findOrgAccountWithOrgId(orgId);

        if (orgAccount == null) {
            throw new BussinessException(CommonErrorCode.NOT_FOUND, "can not find any organization with orgId :" + orgId);
        }

        // A null result does not stop enrollment: masterHasBound becomes false, so
        // initMasterAccount creates the master row but pushes no menu.
        AuthorizerInfo masterWechatAccount = authorizerInfoDao.getByOrgId(masterOrgId.intValue());
        log.info("master authorizerInfo is :{} " , masterWechatAccount);

        boolean masterHasBound = true;
        if (masterWechatAccount == null) {
            // master and slave will not join wechat together
            masterHasBound = false;
            log.info("master organization:{} has not bind a wechat account , but want to add a slave campus {}  as a unifiedWechatAccount " , masterOrgId,orgId);
        }

        // Any authorizer found for the slave itself, under this lookup's false flag, blocks
        // enrollment with ORG_STILL_BIND_WECHAT.
        AuthorizerInfo slaveCampusAccount = authorizerInfoDao.getByOrgId(orgId.intValue(), false);
        if (slaveCampusAccount != null) {
            // slaveCampusAccount has bound itself wechat
            // throw exception
            throw new BussinessException(OrgErrorCode.ORG_STILL_BIND_WECHAT);
        }

        // slaveCampusAccount has not bound itself wechat
        // new UnifiedWechatAccount(masterOrgId) add a unifiedWechatAccount record
        UnifiedWechatAccount subCampusRecord = unifiedWechatAccountDao.findUnifiedWechatRecord(orgId, true, null);
        log.info("subCampusRecord is :{} " ,  subCampusRecord);
        // Reuses an existing row, even a soft-deleted one. Example: an active row with master 5
        // and a call with master 5 returns at once, without touching the master. The same row
        // called with master 7 is re-pointed to 7 and falls through to master init and save. A
        // deleted row is revived as NORMAL with a fresh update time.
        if (subCampusRecord != null) {
            boolean needUpdate = false;
            //subCampusRecord must use the latest masterOrgId
            int oldMasterOrgId = subCampusRecord.getMasterOrgId();
            subCampusRecord.setMasterOrgId(masterOrgId.intValue());
            if (oldMasterOrgId != masterOrgId.intValue()) {
                needUpdate = true;
            }
            if (subCampusRecord.getDelStatus() == DeleteStatus.NORMAL.getValue()) {
                log.info("subCampusRecord has already init :{}" , subCampusRecord);
                if (!needUpdate) {
                    return subCampusRecord;
                }
            } else {
                subCampusRecord.setDelStatus(DeleteStatus.NORMAL.getValue());
                subCampusRecord.setUpdateTime(new Date());
            }
        }

        log.info("need init master  "  );

        // Runs before the slave row is saved, so an exception here (a missing master account or a
        // failed master save) leaves the slave row unwritten.
        initMasterAccount(masterOrgId,masterWechatAccount,masterHasBound);

        Integer orgNumber = orgAccount.getNumber();
        // Takes the number from the slave's OrgAccount, so that number must be non-null.
        subCampusRecord = subCampusRecord == null?UnifiedWechatAccount.newInstance(orgId, orgNumber.longValue(),masterOrgId.intValue()):subCampusRecord;
        // Forced to NORMAL however the record was obtained, so new, revived and re-pointed rows
        // all save as active.
        subCampusRecord.setDelStatus(DeleteStatus.NORMAL.getValue());

        unifiedWechatAccountDao.saveOrUpdate(subCampusRecord);

        return subCampusRecord;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void initMasterAccount(Long masterOrgId,AuthorizerInfo masterWechatAccount,boolean masterHasBound) {

        OrgAccount orgAccount = organizationInfoAPIService.findOrgAccountWithOrgId(masterOrgId);
        if (orgAccount == null) {
            throw new BussinessException(CommonErrorCode.NOT_FOUND, "can not find any organization with orgId :" + masterOrgId);
        }

        boolean needInit = masterHasBound;
        log.info("masterUnifiedWechatAccount is need init ? {} "   , needInit);

        UnifiedWechatAccount  masterRecord = unifiedWechatAccountDao.findUnifiedWechatRecord(masterOrgId, true, null);
        if (masterRecord == null) {
            // add record for master account
            masterRecord = UnifiedWechatAccount.newInstance(masterOrgId, orgAccount.getNumber().longValue(),masterOrgId.intValue());
            // newInstance receives masterOrgId, but the value is then overwritten with 0, which
            // marks this row as the master's own row rather than a slave's.
            masterRecord.setMasterOrgId(0);
        } else if (masterRecord.getDelStatus() == DeleteStatus.NORMAL.getValue()) {
            // A soft-deleted master row skips this check and is revived below, even if it was
            // marked init-over earlier.
            if (masterRecord.isInitOver()) {
                log.info("need not init master account :{} " , masterRecord);
                return;
            }
        }

        // The row is marked init-over only when the master is bound. An unbound master's row stays
        // un-initialized, so a later call made after the master binds will not return early and
        // will push the menu.
        if (masterHasBound) {
            masterRecord.setInitStatus(UnifiedWechatAccount.IS_INIT_OVER);
        }
        masterRecord.setDelStatus(DeleteStatus.NORMAL.getValue());
        // A failed save is logged and rethrown, so the menu update below does not run.
        try {
            unifiedWechatAccountDao.saveOrUpdate(masterRecord);
        } catch (Exception e) {
            GenericsUtils.logErrorAndInfo(this.getClass(), e, "can not saveOrUpdate unifiedWechatAccount:{} " , masterRecord);
            throw new RuntimeException(e);
        }
        log.info("init unifiedWechatAccount master over :{} " , masterRecord);

        // needInit equals masterHasBound. addUnifiedWechatAccount sets that flag to false whenever
        // the master authorizer is null, so the overload never gets a null account from that path.
        if (needInit) {
            //need do init
            initMasterAccount(masterWechatAccount);
        }
    }

    @Override
    public List<UnifiedWechatAccountConfigDto> orgCampusUnifiedWechatAccountStatus(Long masterOrgId) {
        List<UnifiedWechatAccountConfigDto> status = null;

        List<OrgSubAccount> orgSubaccounts = orgSubAccountDao.getSlavesByMasterOrgId(masterOrgId.intValue(),null);
        if (GenericsUtils.isNullOrEmpty(orgSubaccounts)) {
            return GenericsUtils.emptyList();
        }

        //hasAdd
        status = new ArrayList<UnifiedWechatAccountConfigDto>(orgSubaccounts.size());

        // The map, keyed by the slave's org id as a Long, also serves as the set of campuses not
        // yet joined: entries are removed as they match.
        Map<Long, OrgSubAccount> map = CollectionUtils.extractMap(orgSubaccounts, new CollectionUtils.Extracter<Long, OrgSubAccount>() {
            @Override
            public Long extract(OrgSubAccount arg0) {
                return arg0.getOrgId().longValue();
            }
        });

        //set orgNumber
        Map<Long,Integer> getorgNumbersByOrgIds = orgAccountDao.getorgNumbersByOrgIds(map.keySet());

        List<UnifiedWechatAccount> findUnifiedWechatRecords = unifiedWechatAccountDao.findUnifiedWechatRecords(map.keySet(),true, DeleteStatus.NORMAL.getValue());
        for (UnifiedWechatAccount uwa : findUnifiedWechatRecords) {
            Long orgId = uwa.getOrgId();
            // The null check skips records for orgs outside the slave set. Removing the entry
            // after a match means an org with two active rows is reported only once.
            if (map.get(orgId) != null) {
                status.add(UnifiedWechatAccountConfigDto.newInstance(getorgNumbersByOrgIds.get(orgId).longValue(),1));
                map.remove(orgId);
            }
        }

        //need add
        for (Long orgId : map.keySet()) {
            status.add(UnifiedWechatAccountConfigDto.newInstance(getorgNumbersByOrgIds.get(orgId).longValue(),0));
        }

        log.info("find all campus's status are :{} for masterOrgId:{} " , status , masterOrgId);
        return status;
    }

    /**
     * Pushes the master's quick menu with the last flag true. The reset in resetOrgWechatTypeIfNecessary passes false.
     */
    @Transactional(propagation=Propagation.REQUIRED)
    public void initMasterAccount(AuthorizerInfo masterWechatAccount) {
        // The menu JSON is built for the authorizer's own org id.
        String quickMenuJson = customMenuService.getQuickMenuJson(masterWechatAccount.getOrgId());
        customMenuService.updateOrgWechatMenu(masterWechatAccount,quickMenuJson,true);
    }

    @Override
    public String createCampusListUrl(Integer orgNumber,String appId) {
        // Building the URL is left entirely to CustomMenuService.
        return customMenuService.createCampusListUrl(orgNumber,appId);
    }


    @Override
    public List<CampusInfoDto> listAllCampusUseUnifiedAccount(Long orgNumber,String openId) {
        OrgAccount orgAccount = orgAccountDao.getAccountByNumber(orgNumber.intValue());
        if (orgAccount == null) {
            return GenericsUtils.emptyList();
        }
        List<CampusInfoDto> campusInfoDtos = Lists.newArrayList();

        Map<Integer,OrgInfo> orgInfoMap = Maps.newHashMap();
        Map<Integer,Integer> orgNumberMapper = Maps.newHashMap();

        Integer orgId = orgAccount.getId();

        // Uses the authorizer of the requested org, not of each campus, so every chat link in the
        // result uses this one app id.
        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
        fillAllCampusOrgInfo(orgInfoMap, orgNumberMapper, orgId);
        // Example: an org in no unified group yields an empty map. The list then falls back to
        // this single org, using its own info and number.
        if (GenericsUtils.isNullOrEmpty(orgInfoMap)) {
            orgInfoMap.put(orgId, organizationInfoAPIService.getOrgInfoMap(Arrays.asList(orgId)).get(orgId));
            orgNumberMapper.put(orgId, orgAccount.getNumber());
        }

        List<OrgInfo> orgInfos = new ArrayList<OrgInfo>(orgInfoMap.values());

        // Sorts through compareUsePinyin, which subclasses can override because it is protected.
        Collections.sort(orgInfos,new Comparator<OrgInfo>() {
            @Override
            public int compare(OrgInfo o1, OrgInfo o2) {
                return compareUsePinyin(o1, o2);
            }
        });

        for (OrgInfo orgInfo : orgInfos) {
            Integer orgId_ = orgInfo.getOrgId();
            Integer number = orgNumberMapper.get(orgId_);
            String orgName = orgInfo.getShortName();

            Double latitude = orgInfo.getLatitude();
            Double longitude = orgInfo.getLongitude();
            String chatUrl = "";
            // The chat URL stays "" without an authorizer. createChatUrl itself returns "" for an
            // empty openId and null when building the link fails.
            if (authorizerInfo != null) {
                chatUrl = createChatUrl(authorizerInfo.getAuthorizerAppId(), orgId_, number, openId);
            }
            CampusInfoDto campusInfoDto = CampusInfoDto.newInstance(orgName, number,null,null,null,latitude,longitude,null,chatUrl);

            // appendOrgInfo catches its own exceptions, so a campus whose phone or branch lookup
            // fails is still added, with some fields unset.
            appendOrgInfo(orgInfo, number, campusInfoDto);
            campusInfoDtos.add(campusInfoDto);
        }

        return campusInfoDtos;

    }

    /**
     * Both sorting sites in this class go through this method, comparing by short name only.
     */
    protected int compareUsePinyin(OrgInfo o1, OrgInfo o2) {
        return OrgInfoCampare.compareUsePinyin(o1.getShortName(), o2.getShortName());
    }

    /**
     *
     * @param orgInfoMap :the orgInfo of all the orgs use master Account for wechat
     * @param orgNumberMapper : orgId - orgNumber mapper
     * @param orgId  : any of the orgs use master Account for wechat
     */
    private void fillAllCampusOrgInfo(Map<Integer, OrgInfo> orgInfoMap, Map<Integer, Integer> orgNumberMapper,
            Integer orgId) {
        if (orgId == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "invalid orgId :" + orgId);
        }

        // Lists all unified rows in the group that contains orgId, then reads their orgId fields
        // by name through GenericsUtils.
        List<UnifiedWechatAccount> findUnifiedWechatRecords = unifiedWechatAccountDao.listAllCampusWithAnyOneOrgInfo(orgId.longValue(),true);
        List<Integer> orgIds = GenericsUtils.toFieldList(findUnifiedWechatRecords, "orgId");
        log.info("orgIds is :{} " , orgIds);
        orgInfoMap.putAll(organizationInfoAPIService.getOrgInfoMap(orgIds));
        // Numbers are fetched for the keys of orgInfoMap, not for the raw id list, so an org with
        // a unified row but no OrgInfo gets no number either.
        List<OrgAccount> allOrgAccounts = orgAccountDao.getByIds(orgInfoMap.keySet(), new String[] {"id","number"});
        // Builds an id-to-number map from the two requested columns.
        orgNumberMapper.putAll(GenericsUtils.toFieldMap(allOrgAccounts, new String[] {"id","number"}));
    }

    @Override
    public Map<String, String> listAllCampusCoursesUrl(Long orgNumber) {
        OrgAccount orgAccount = organizationInfoAPIService.findOrgAccountWithOrgNumber(orgNumber);
        if (orgAccount == null) {
            throw new BussinessException(CommonErrorCode.NOT_FOUND, String.format("can not find any orgAccount with orgNumber:%s", orgNumber));
        }

        Map<String,String> orgNameAndCourseUrlMapper = Maps.newLinkedHashMap();

        Integer orgId = orgAccount.getId();

        Map<Integer,OrgInfo> orgInfoMap = Maps.newHashMap();
        Map<Integer,Integer> orgNumberMapper = Maps.newHashMap();

        fillAllCampusOrgInfo(orgInfoMap, orgNumberMapper, orgId);
        log.info("all orgInfo are :{} " , orgInfoMap.values());

        List<OrgInfo> orgInfos = new ArrayList<OrgInfo>(orgInfoMap.values());

        Collections.sort(orgInfos,new Comparator<OrgInfo>() {
            @Override
            public int compare(OrgInfo o1, OrgInfo o2) {
                return compareUsePinyin(o1, o2);
            }
        });

        log.info("keySorted are :{} " , orgInfos);
        for (OrgInfo orgInfo : orgInfos) {
            String orgName = orgInfo.getShortName();
            String courseUrl = getCourseUrl(orgNumberMapper.get(orgInfo.getOrgId()));
            // Two campuses with the same short name share one key: the later URL replaces the
            // earlier one, and the entry keeps its first position.
            orgNameAndCourseUrlMapper.put(orgName, courseUrl);
        }

        return orgNameAndCourseUrlMapper;
    }

    private String getCourseUrl(Integer orgNumber) {
        // Example: a prefix P and number 123 give "Pcourse/123"; the prefix must supply its own
        // trailing slash.
        String fmt2 = "%s%s%s";
        return String.format(fmt2,WechatProperties.getWebMTianXiaoUrlPrefix(),"course/",orgNumber);
    }

    @Override
    public String createChatUrl(String appId,Integer orgId,Integer number,String openId) {
        if (GenericsUtils.isNullOrEmpty(openId)) {
            return "";
        }
        StudentSmsTokenDto token = new StudentSmsTokenDto(orgId.longValue(),appId,null,openId);
        String imSite = null;
        try {
            imSite = WechatWebAuthLinkBuilder.imSite(WebAuthScope.BASE, appId, token.toTokenStr());
        } catch (Exception e) {
            GenericsUtils.logErrorAndInfo(log, e, "can not crate chat url for openId :{} with orgId:{} " , openId,orgId);
        }

        return imSite;
    }

    /**
     * Fills mobile, address, mobile-site URL and location URL on the DTO. Any exception is logged
     * and swallowed, leaving the fields set so far in place.
     */
    public void appendOrgInfo(OrgInfo orgInfo,Integer number,CampusInfoDto campusInfoDto) {
        try {
            Integer orgId = orgInfo.getOrgId();
            String _400_phone = orgInfo.getExtension();
            TX400Phone tx400Phone = tX400PhoneDao.getByOrgId(orgInfo.getOrgId());
            // Phone priority: a row in the 400-phone table, then an entry in NO_400_ORGMAP, then
            // the org's extension.
            if(tx400Phone != null){
                campusInfoDto.setMobile(tx400Phone.getPhone400());
            }
            else if(TX400PhoneDaoImpl.NO_400_ORGMAP.containsKey(orgInfo.getOrgId())){
                    campusInfoDto.setMobile(TX400PhoneDaoImpl.NO_400_ORGMAP.get(orgInfo.getOrgId()));
            }
            else {
                // A null or empty extension passes through unchanged. Otherwise it is appended
                // after the fixed prefix, so an extension of 123 gives "4000000000,123".
                campusInfoDto.setMobile(GenericsUtils.isNullOrEmpty(_400_phone)?_400_phone:("4000000000,"+_400_phone));
            }

            List<OrgBranchs> branchsList = orgBranchsDao.listBranchsByOrgId(orgId);
            String address = "";
            if (GenericsUtils.notNullAndEmpty(branchsList)) {
                // Only the first branch in the DAO's list supplies the address.
                OrgBranchs branchs = branchsList.get(0);
                address = buildAddress(branchs.getProvince(),branchs.getCounty(),branchs.getDistrict(),branchs.getAddress(),branchs.getBranchName());
            }
            campusInfoDto.setAddress(address);
            campusInfoDto.setMUrl(getMUrl(number));

            String lhost = PropertiesReader.getValue("wxm", "m.server");

            // Downgrades an https m.server host to http for the branch location link only; getMUrl
            // keeps the host as configured.
            if (lhost != null && lhost.startsWith("https:")) {
                lhost = lhost.replace("https", "http");
            }

            campusInfoDto.setLocationUrl(lhost+"/branch/"+number);
        } catch (Exception e) {
            GenericsUtils.logErrorAndInfo(log, e, " Exception and orgInfo : {} and campusInfoDto is :{} " , orgInfo,campusInfoDto);
        }
    }

    /**
     * Concatenates the non-empty parts in argument order with no separator. For example
     * ("A","B",null,"C","D") gives "ABCD". A null or empty array gives "".
     */
    private String buildAddress(String ... strs) {
        if (GenericsUtils.isNullOrEmpty(strs)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String str : strs) {
            if (GenericsUtils.notNullAndEmpty(str)) {
                sb.append(str);
            }
        }

        return sb.toString();
    }

    @Override
    public CampusInfoDto findCloseOrgInfo(Long orgNumber, double longitude, double latitude) {
        OrgAccount orgAccount = organizationInfoAPIService.findOrgAccountWithOrgNumber(orgNumber);
        if (orgAccount == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "invalid orgNumber : " + orgNumber );
        }

        Map<Integer,Integer> orgNumberMapper = Maps.newHashMap();
        Map<Integer,OrgInfo> orgInfoMap = Maps.newHashMap();

        fillAllCampusOrgInfo(orgInfoMap, orgNumberMapper, orgAccount.getId());
        // Branches are fetched for the orgs in the number map, which are the orgs that have
        // OrgInfo.
        Map<Integer,OrgBranchs> orgBranchsMapper = queryBranchs(orgNumberMapper.keySet());

        CampusInfoDto campusInfoDto = null;
        OrgInfo mostlyCloseOrgInfo = null;
        double minDistance = Double.MAX_VALUE;
        for(Map.Entry<Integer, OrgInfo> entry : orgInfoMap.entrySet()) {
            OrgInfo orgInfo = entry.getValue();
            OrgBranchs orgBranchs = orgBranchsMapper.get(orgInfo.getOrgId());

            if (orgBranchs == null) {
                // campuses without a branch have no location to compare
                continue;
            }

            double getDistance = -1;
            try {
                getDistance = Distance.GetDistance(longitude, latitude, GenericsUtils.getNumValueFromStr(Double.class,orgBranchs.getLongitude()), GenericsUtils.getNumValueFromStr(Double.class,orgBranchs.getLatitude()));
                // Only a strictly smaller distance replaces the current best, so on a tie the
                // campus met first in HashMap iteration order wins.
                if (getDistance < minDistance) {
                    minDistance = getDistance;
                    mostlyCloseOrgInfo = orgInfo;
                }
            } catch (Exception e) {
                log.info("can not compare for : {} and current mostlyCloseOrgInfo is :{} , minDistance is :{} " , orgBranchs,mostlyCloseOrgInfo,minDistance);
            }
        }

        if (mostlyCloseOrgInfo != null) {// find the close campus
            Integer number = orgNumberMapper.get(mostlyCloseOrgInfo.getOrgId());
            String mUrl = getMUrl(number);
            // Uses the full name (getName) here, where the listing methods use the short name.
            campusInfoDto = CampusInfoDto.newInstance(mostlyCloseOrgInfo.getName(), number,"", mUrl, "", null, null, "", "");
        } else {
            //can not find close campus
            log.info("Positioning failure, jump to the master account by default ,orgNumber:{} ,and longitude:{} ,latitude:{}" , orgNumber,longitude,latitude);
            // Falls back to the requested org number, with an empty name, for both the number and
            // the mobile-site URL.
            campusInfoDto = CampusInfoDto.newInstance("", orgNumber.intValue(),"", getMUrl(orgNumber.intValue()), "", null, null, "", "");
        }
        return campusInfoDto;
    }

    /**
     * Keeps only the first branch per org, in the DAO's list order; later branches of the same org
     * are ignored.
     */
    private Map<Integer, OrgBranchs> queryBranchs(Set<Integer> orgIds) {
        List<OrgBranchs> branchsList = orgBranchsDao.listBranchsByOrgIds(orgIds);

        Map<Integer,OrgBranchs> orgBranchsMapper = Maps.newHashMap();
        for (OrgBranchs ob : branchsList) {
            if (orgBranchsMapper.get(ob.getOrgId()) != null) {
                // keep only the first branch of each org
                continue;
            } else {
                orgBranchsMapper.put(ob.getOrgId(), ob);
            }
        }

        return orgBranchsMapper;
    }

    private String getMUrl(Integer number) {
        String mhost = PropertiesReader.getValue("wxm", "m.server");
        // Example: number 88 gives "<m.server>/i/88". A null number becomes the text "null".
        String mUrl = mhost+"/i/"+number;
        return mUrl;
    }

    @Override
    public Map<Integer, CampusWechatInfoDto> findCampusWechatStatus(Collection<Integer> orgIds,Integer masterOrgId) {
        log.info("orgIds is :{} " , orgIds);
        if (GenericsUtils.isNullOrEmpty(orgIds)) {
            return GenericsUtils.emptyMap();
        }
        Map<Integer,CampusWechatInfoDto> campusWechatInfoDtos = Maps.newHashMap();
        if (!orgIds.contains(masterOrgId)) {
            orgIds.add(masterOrgId);
        }

        Set<Long> orgIdsInLong = Sets.newHashSet();
        for (Integer orgId : orgIds) {
            orgIdsInLong.add(orgId.longValue());
        }

        List<AuthorizerInfo> authorizerInfosByOrgIds = authorizerInfoDao.getAuthorizerInfosByOrgIds(orgIdsInLong);
        List<UnifiedWechatAccount> findUnifiedWechatRecords = unifiedWechatAccountDao.findUnifiedWechatRecords(orgIdsInLong,true,DeleteStatus.NORMAL.getValue());
        // The authorizer map is keyed by Integer and the unified-record map by Long, which is why
        // the loop looks up the second one with orgId.longValue().
        Map<Integer, AuthorizerInfo> orgAuthorizerInfoMapper = GenericsUtils.toFieldMap(authorizerInfosByOrgIds,new String[]{"orgId"});
        Map<Long, UnifiedWechatAccount> orgUnifiedWechatAccountMapper = GenericsUtils.toFieldMap(findUnifiedWechatRecords,new String[]{"orgId"});

        AuthorizerInfo masterWechatAccount = orgAuthorizerInfoMapper.get(masterOrgId);
        log.info("masterWechatAccount is :{} " , masterWechatAccount);
        for (Integer orgId : orgIds) {
            AuthorizerInfo ai = orgAuthorizerInfoMapper.get(orgId);
            boolean isMaster = orgId.intValue() == masterOrgId.intValue();
            // The unified row is taken only from active records; it matters only when neither the
            // campus nor the master has an authorizer.
            UnifiedWechatAccount uw = orgUnifiedWechatAccountMapper.get(orgId.longValue());
            CampusWechatInfoDto campusWechatInfoDto = buildCampusWechatInfoDto(ai,uw,masterWechatAccount,isMaster);
            log.info("orgId:{} and ai :{} ,uw is :{} , and masterWechatAccount:{}" , orgId,ai,uw,masterWechatAccount);
            campusWechatInfoDtos.put(orgId, campusWechatInfoDto);
        }

        return campusWechatInfoDtos;
    }

    /**
     * Decision order: a campus authorizer that is the master's own gives MASTER_BIND or
     * UNIFIED_ACCOUNT_WITH_MASTER. A different authorizer gives INDEPENDENT. No authorizer while
     * the master is bound gives INDEPENDENT_UN_BIND, even when a unified row exists. With neither
     * bound, a unified row is checked before isMaster, so a master with an active row reports
     * UNIFIED_ACCOUNT_WITH_MASTER_UN_BIND.
     */
    private CampusWechatInfoDto buildCampusWechatInfoDto(AuthorizerInfo ai, UnifiedWechatAccount uw,AuthorizerInfo masterWechatAccount,boolean isMaster) {
        CampusWechatInfoDto campusWechatInfoDto = new CampusWechatInfoDto();

        if (ai != null) {
            log.info("find is like ,ai:{} ,master:{} " , ai.getId(),masterWechatAccount);
            // Campuses count as served by the master when their authorizer has the same id as the
            // master's authorizer.
            if (masterWechatAccount != null && ai.getId().intValue() == masterWechatAccount.getId().intValue()) {
                //has been addInto unifiedWechatAccount Account

                if (isMaster) {
                    campusWechatInfoDto.setWechatName(ai.getNickName());
                    campusWechatInfoDto.setWechatStatus(WechatStatusEnum.MASTER_BIND.status);
                    campusWechatInfoDto.setWechatStatusStr(WechatStatusEnum.MASTER_BIND.desc);
                    campusWechatInfoDto.setWechatUr(findAvatarUrl(ai.getQrcodeStorageId(),ai.getQrcodeUrl()));
                    campusWechatInfoDto.setOrgWehatType(findOrgWechatType(ai));

                } else {
                    // A slave on the master's account shows the master's name, QR code and account
                    // type, not its own.
                    campusWechatInfoDto.setWechatName(masterWechatAccount.getNickName());
                    campusWechatInfoDto.setWechatStatus(WechatStatusEnum.UNIFIED_ACCOUNT_WITH_MASTER.status);
                    campusWechatInfoDto.setWechatStatusStr(WechatStatusEnum.UNIFIED_ACCOUNT_WITH_MASTER.desc);
                    campusWechatInfoDto.setWechatUr(findAvatarUrl(masterWechatAccount.getQrcodeStorageId(), masterWechatAccount.getQrcodeUrl()));
                    campusWechatInfoDto.setOrgWehatType(findOrgWechatType(masterWechatAccount));
                }

            } else {
                //has bound itself wechat account
                campusWechatInfoDto.setWechatName(ai.getNickName());
                campusWechatInfoDto.setWechatStatus(WechatStatusEnum.INDEPENDENT.status);
                campusWechatInfoDto.setWechatStatusStr(WechatStatusEnum.INDEPENDENT.desc);
                campusWechatInfoDto.setWechatUr(findAvatarUrl(ai.getQrcodeStorageId(), ai.getQrcodeUrl()));
                campusWechatInfoDto.setOrgWehatType(findOrgWechatType(ai));
            }
        } else if (masterWechatAccount != null){
            // has not bind any wechat account

            campusWechatInfoDto.setWechatName("");
            campusWechatInfoDto.setWechatStatus(WechatStatusEnum.INDEPENDENT_UN_BIND.status);
            campusWechatInfoDto.setWechatStatusStr(WechatStatusEnum.INDEPENDENT_UN_BIND.desc);
            campusWechatInfoDto.setWechatUr("");
        } else {
            if (uw != null) {
                campusWechatInfoDto.setWechatName("");
                campusWechatInfoDto.setWechatStatus(WechatStatusEnum.UNIFIED_ACCOUNT_WITH_MASTER_UN_BIND.status);
                campusWechatInfoDto.setWechatStatusStr(WechatStatusEnum.UNIFIED_ACCOUNT_WITH_MASTER_UN_BIND.desc);
                campusWechatInfoDto.setWechatUr("");
            } else if (isMaster) {
                campusWechatInfoDto.setWechatName("");
                campusWechatInfoDto.setWechatStatus(WechatStatusEnum.MASTER_UN_BIND.status);
                campusWechatInfoDto.setWechatStatusStr(WechatStatusEnum.MASTER_UN_BIND.desc);
                campusWechatInfoDto.setWechatUr("");
            } else {

                // Unlike the other unbound branches, this one leaves the QR field unset.
                campusWechatInfoDto.setWechatName("");
                campusWechatInfoDto.setWechatStatus(WechatStatusEnum.INDEPENDENT_UN_BIND.status);
                campusWechatInfoDto.setWechatStatusStr(WechatStatusEnum.INDEPENDENT_UN_BIND.desc);
            }
        }

        return campusWechatInfoDto;
    }

    private String findOrgWechatType(AuthorizerInfo ai) {
        // Produces "<verification> <service type>". The old-style subscription value is shown as
        // "订阅号", and anything other than NOT_VERIFY counts as "认证". For example, an unverified
        // old-style subscription gives "未认证 订阅号".
        String serviceType = WechatAppServiceType.getNote(ai.getServiceType());
        serviceType = (WechatAppServiceType.SUBSCRIBE_APP_FROM_OLD.getValue() == ai.getServiceType())?"订阅号":serviceType;
        String verifyType = (ai.getVerifyType()==WechatAppVerifyType.NOT_VERIFY.getValue())?"未认证":"认证";
        return verifyType + " " + serviceType;
    }

    /**
     * Resolves the QR code image URL from the storage row. If no row exists, the authorizer's
     * stored QR URL is returned. qrcodeStorageId must be non-null because it is unboxed.
     */
    private String findAvatarUrl(Integer qrcodeStorageId, String defaultValue) {
        String avatarUrl = null;
        OrgStorage storage = orgStorageDao.getById(qrcodeStorageId.longValue(), new String[]{});
        log.info("storage id is : {} and storage is :{} " , qrcodeStorageId.longValue(),storage);
        if (storage != null) {
            avatarUrl = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
        } else {
            avatarUrl = defaultValue;
        }
        return avatarUrl;
    }
    @Override
    public void clearUnifiedWechatAccountRecord(Long masterOrgId) {
        // Passes the master's id to deleteByOrgId; which rows that removes is decided by the DAO.
        unifiedWechatAccountDao.deleteByOrgId(masterOrgId);
    }

    @Override
    public UnifiedWechatAccount findUnifiedWechatAccountWithOrgId(Integer orgId) {
        // Returns only an active record.
        return unifiedWechatAccountDao.findUnifiedWechatRecord(orgId.longValue(), true, DeleteStatus.NORMAL.getValue());
    }

    @Override
    public UnifiedWechatAccount findMasterAccountWithAnyCampusOrgId(Integer orgId,Boolean isInit) {
        return unifiedWechatAccountDao.findMasterAccountWithAnyCampusOrgId(orgId,isInit);
    }

    /**
     * Builds a minimal DTO with only the short name and number. It returns null when no OrgInfo is
     * found for the account's id.
     */
    public CampusInfoDto singleCampusInfoDto(OrgAccount findOrgAccountWithOrgNumber) {
        Integer orgId = findOrgAccountWithOrgNumber.getId();
        Map<Integer, OrgInfo> orgInfoMap = organizationInfoAPIService.getOrgInfoMap(Arrays.asList(orgId));
        CampusInfoDto cif = null;
        if (GenericsUtils.notNullAndEmpty(orgInfoMap)) {
            OrgInfo orgInfo = orgInfoMap.get(orgId);
            String name = orgInfo.getShortName();
            cif = new CampusInfoDto();
            cif.setOrgName(name);
            cif.setOrgNumber(findOrgAccountWithOrgNumber.getNumber());
            cif.setOrgNumber(findOrgAccountWithOrgNumber.getNumber());
        }
        return cif;
    }

    @Override
    public void deleteSlaveCampus(Integer slaveOrgId, Integer masterOrgId) {
        unifiedWechatAccountDao.deleteSlaveCampusByOrgId(slaveOrgId.longValue());
        resetOrgWechatTypeIfNecessary(masterOrgId);
    }

    private void resetOrgWechatTypeIfNecessary(Integer masterOrgId) {
        // This DAO call is outside the try block below, so its exceptions reach the caller.
        boolean ifNesetOrgWechatTypeIfNecessary = unifiedWechatAccountDao.resetOrgWechatTypeIfNecessary(masterOrgId);

        log.info("ifNesetOrgWechatTypeIfNecessary:{} for orgId :{} " , ifNesetOrgWechatTypeIfNecessary,masterOrgId);

        try {
            // The menu is re-pushed only when the DAO reports a reset is needed, and with the
            // final flag false, where initMasterAccount passes true.
            if (!ifNesetOrgWechatTypeIfNecessary) {
                return;
            }

            AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(masterOrgId);
            if (authorizerInfo != null) {

                String quickMenuJson = customMenuService.getQuickMenuJson(masterOrgId);
                //reset the organization's customMenu
                log.info("to prepare reset organization's customMenu to :{} " , quickMenuJson);
                customMenuService.updateOrgWechatMenu(authorizerInfo, quickMenuJson, false);
                log.info("reset over for orgId:{} " , masterOrgId);

            } else {
                log.info("can not find authorizerInfo for masterOrgId:{} " , masterOrgId);
            }
        }  catch (BussinessException e) {
            log.info(" 1 can not reset cause by :{} " , e.getMessage());
        } catch (Exception ex) {
            log.info(" 2 can not reset cause by :{} " , ex.getCause());
        }
    }

    @Override
    public String findWeixinFromCampusOrgWithMobile(Long orgId, String mobile, boolean isStudent) {
        List<UnifiedWechatAccount> listAllCampusWithAnyOneOrgInfo = unifiedWechatAccountDao.listAllCampusWithAnyOneOrgInfo(orgId,true);
        if (GenericsUtils.isNullOrEmpty(listAllCampusWithAnyOneOrgInfo)) {
            return "";
        }
        // Ids are read from the orgId field by name, giving the Long list that both DAO queries
        // take.
        List<Long> orgIds = GenericsUtils.toFieldList(listAllCampusWithAnyOneOrgInfo, "orgId");
        String weixin = "";
        if (isStudent) {
            // The student query asks only for students with a bound weixin and loads only the
            // weixin column; the loop below still skips empty values.
            List<OrgStudent> studentsByMobileAndOrgIds = orgStudentDao.getBindWeixinStudentsByMobileAndOrgIds(orgIds, mobile, new String[] {"weixin"});
            log.info("find student are :{} " , studentsByMobileAndOrgIds);
            if (GenericsUtils.isNullOrEmpty(studentsByMobileAndOrgIds)) {
                return "";
            }
            for (OrgStudent orgStudent : studentsByMobileAndOrgIds) {
                if (GenericsUtils.notNullAndEmpty(orgStudent.getWeixin())) {
                    weixin = orgStudent.getWeixin();
                    log.info("find weixin is :{} " , weixin);
                    break;
                }
            }
        } else {
            // The teacher query filters only by mobile and org, so teachers with no weixin can
            // come back and are skipped by the loop.
            List<OrgTeacher> getTeachersByMobileAndOrgIds = orgTeacherDao.getTeachersByMobileAndOrgIds(orgIds, mobile, new String[] {"weixin"});
            if (GenericsUtils.isNullOrEmpty(getTeachersByMobileAndOrgIds)) {
                return "";
            }
            for (OrgTeacher orgTeacher : getTeachersByMobileAndOrgIds) {
                if (GenericsUtils.notNullAndEmpty(orgTeacher.getWeixin())) {
                    weixin = orgTeacher.getWeixin();
                    log.info("find weixin is :{} " , weixin);
                    break;
                }
            }
        }

        return weixin;
    }
}
