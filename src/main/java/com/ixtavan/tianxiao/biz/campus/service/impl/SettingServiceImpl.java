package com.ixtavan.tianxiao.biz.campus.service.impl;

import com.ixtavan.tianxiao.biz.campus.constant.CampusAccountStatus;
import com.ixtavan.tianxiao.biz.campus.constant.CampusType;
import com.ixtavan.tianxiao.biz.campus.constant.OnlineType;
import com.ixtavan.tianxiao.biz.campus.dto.AccountRoleDto;
import com.ixtavan.tianxiao.biz.campus.dto.AddAccountRequest;
import com.ixtavan.tianxiao.biz.campus.dto.AddCampusRequest;
import com.ixtavan.tianxiao.biz.campus.dto.CampusAccountDto;
import com.ixtavan.tianxiao.biz.campus.dto.ModAccountRequest;
import com.ixtavan.tianxiao.biz.campus.dto.ModCampusRequest;
import com.ixtavan.tianxiao.biz.campus.dto.SettingCampusListDto;
import com.ixtavan.tianxiao.biz.campus.dto.SimpleCampusDto;
import com.ixtavan.tianxiao.biz.campus.dto.TXPermissionNodeDto;
import com.ixtavan.tianxiao.biz.campus.service.OverriewService;
import com.ixtavan.tianxiao.biz.campus.service.SettingService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.org.constant.AuditStatus;
import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.OrgSubAccountStatus;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountStatus;
import com.ixtavan.tianxiao.dal.org.constant.TXCascadeAccountStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxAccountPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TXPermission;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxAccountPermission;
import com.ixtavan.tianxiao.dal.roster.constant.ConsulterOperation;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsulterOperationLogDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsulterOperationLog;
import com.ixtavan.tianxiao.dal.util.AreaUtils;
import com.ixtavan.tianxiao.dal.util.SerialNumberUtil;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.enums.SMSErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.marketing.commons.exceptions.BusinessException;
import com.ixtavan.tianxiao.sal.organization.api.OrgAccountService;
import com.ixtavan.tianxiao.sal.organization.constant.CascadeType;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionAccountType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionHasType;
import com.ixtavan.tianxiao.sal.organization.mqs.OrganizationRegist;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.TxAccountPermissionsDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgSubAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.wechat.api.UnifiedWechatAccountService;
import com.ixtavan.tianxiao.sal.wechat.dto.unifiedWechatAccount.CampusWechatInfoDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.MqsUtils;
import com.ixtavan.tianxiao.util.SmsContentHelper;
import com.ixtavan.tianxiao.util.VerifyCodeUtil;
import com.ixtavan.tianxiao.util.encrypt.PasswordUtil;
import com.ixtavan.tianxiao.util.http.RestUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.yunying.hag.common.web.WebResponse;
import com.ixtavan.yunying.hag.dal.bo.Entity;
import com.ixtavan.yunying.hag.service.HagService;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SettingServiceImpl implements SettingService {
    private static final Logger log = LoggerFactory.getLogger(SettingServiceImpl.class);
    @Autowired
    private OrgSubAccountService orgSubAccountService;

    @Autowired
    private OrgInfoDao orgInfoDao;

    @Autowired
    private OrgSubAccountDao orgSubAccountDao;

    @Autowired
    private OrgAccountService orgAccountService;

    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;

    @Autowired
    private OrgAccountDao orgAccountDao;

    @Autowired
    private TXAccountDao txAccountDao;

    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;

    /**
     * This is the only dependency declared optional, so the context starts without a HagService
     * bean. addToHag and delInHag call it whenever the org number they are given is non-null.
     */
    @Autowired(required = false)
    private HagService hagService;

    @Autowired
    private TxAccountPermissionService txAccountPermissionService;

    @Autowired
    private TXPermissionService txPermissionService;

    /**
     * Holds the consulter (lead) records assigned to cascade accounts. releaseConsulter uses it to
     * list the leads one account holds and to release them.
     */
    @Autowired
    private TxConsultUserDao consultUserDao;

    /**
     * Receives one PUSH_MANUAL operation log for each consulter that releaseConsulter frees.
     */
    @Autowired
    private TxConsulterOperationLogDao txConsulterOperationLogDao;

    /**
     * Resets a cascade account's head-teacher assignment to -1 across one org's courses. This
     * happens whenever the account is paused, deleted, moved to another org, or loses its campus.
     */
    @Autowired
    private OrgCourseDao orgCourseDao;

    @Autowired
    private TxAccountPermissionDao txAccountPermissionDao;

    @Autowired
    private TXAccountService txAccountService;

    /**
     * Used three ways: to read campus WeChat status for the campus list, to add a branch to the
     * master's unified account, and to remove a branch from it.
     */
    @Autowired
    private UnifiedWechatAccountService unifiedWechatAccountService;

    /**
     * Consulted only in specialTypeOperate. There it decides whether the finance-management
     * permission check applies to the current user.
     */
    @Autowired
    private OverriewService overriewService;

    @Autowired
    private OrgInfoService orgInfoService;

    /**
     * Sends the generated-password SMS messages. Each call site catches every Throwable, so a send
     * failure is logged and never aborts the surrounding change.
     */
    @Autowired
    private CommonMsgService commonMsgService;

    /**
     * Narrows a list of candidate org ids one filter at a time, then pages the matching
     * sub-account rows. Campus number, mobile and name filters each replace the id list before the
     * final query. campusType and paging are applied only in that final query, so the page
     * boundary falls after all the other filters.
     */
    @Override
    public List<SettingCampusListDto> getCampusList(Integer orgId, String campusName, String name, String mobile, Integer campusNumber, Integer campusType, PageDto pageDto) {
        List<Integer> orgIds;
        // A campus number pins the search to that single org id. Without one, the candidates are
        // orgId itself plus every slave whose pid is orgId, as returned by getMasterAndSlaves.
        if (null != campusNumber) {
            OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber(campusNumber, "id");
            orgIds = Lists.newArrayList(orgAccount.getId());
        } else {
            orgIds = orgSubAccountService.getMasterAndSlaves(orgId, null, "orgId").stream()
                    .map(orgSubAccount -> orgSubAccount.getOrgId()).collect(Collectors.toList());
        }
        // Each filter receives the current id list and reassigns it. Several filters therefore
        // combine as successive narrowing steps, in the order mobile, then names.
        if (StringUtils.isNotBlank(mobile)) {
            orgIds = orgAccountDao.getIdsByOrgIdsAndMobile(orgIds, mobile);
        }
        // 找出校区名、联系人符合的org
        if (StringUtils.isNotBlank(campusName) || StringUtils.isNotBlank(name)) {
            // The campus-name filter and the contact-name filter go to one DAO query together. The
            // query runs only when at least one of them is non-blank.
            orgIds = orgInfoDao.getOrgIdsByName(orgIds, campusName, name);
        }
        // When every filter produced an empty id list, the empty list is passed on here unchanged.
        // The campusType and pageDto limits are applied here, on the sub-account table.
        List<OrgSubAccount> slaves = orgSubAccountDao.getByOrgIds(orgIds, null, campusType, pageDto);
        List<SettingCampusListDto> ret = toSettingCampusListDto(orgId, slaves);
        return ret;
    }

    /**
     * Builds one display row per sub-account. It reads account, org info and cascade count for
     * each row, and fetches WeChat status in a single batch call for the whole page. A sub-account
     * whose org account cannot be found is dropped, so the result can be shorter than the input.
     */
    private List<SettingCampusListDto> toSettingCampusListDto(Integer orgId, List<OrgSubAccount> slaves) {
        List<SettingCampusListDto> data = Lists.newArrayList();

        // Keys the sub-accounts by orgId, so that the keys give the set of orgs to query WeChat
        // status for.
        Map<Integer, OrgSubAccount> orgSubAccountMap = GenericsUtils.toFieldMap(slaves, "orgId");

        Set<Integer> orgIds = orgSubAccountMap.keySet();

        Set<Integer> allOrgIds = Sets.newHashSet(); //主账号和分校区
        allOrgIds.addAll(orgIds);

        // A single batched call for all orgs on the page. The loop below then reads this map
        // instead of querying WeChat status row by row.
        Map<Integer, CampusWechatInfoDto> wechatInfoDtoMap = unifiedWechatAccountService.findCampusWechatStatus(allOrgIds, orgId);

        if (CollectionUtils.isNotEmpty(slaves)) {
            for (OrgSubAccount subAccount : slaves) {
                OrgAccount oAccount = orgAccountService.getOrgAccountById(subAccount.getOrgId());
                if (oAccount != null) {
                    OrgInfo oInfo = orgInfoDao.getOrgInfo(oAccount.getId());
                    // The cascade count covers staff sub-accounts only. The campus's own principal
                    // login is added next, so an org with 3 cascade accounts shows accountSum 4.
                    Integer subCount = txCascadeAccountDao.getCountByOrgId(oAccount.getId());
                    SettingCampusListDto slave = new SettingCampusListDto();
                    slave.setAccountSum(subCount = subCount + 1);//主账号也计入账号数
                    slave.setCampusName(oInfo.getShortName());
                    slave.setCampusNumber(oAccount.getNumber());
                    slave.setCampusType(subAccount.getAccountType());
                    slave.setOnlineType(subAccount.getOnlineType());
                    slave.setOnlineTypeName(OnlineType.getLable(subAccount.getOnlineType()));
                    slave.setAreaId(oInfo.getAreaId());
                    slave.setCampusId(subAccount.getId());
                    slave.setMobile(oAccount.getMobile());
                    slave.setCoverUrl(subAccount.getCoverUrl());
                    // The area code is turned into province and city names. Rows without an area
                    // id leave both fields unset.
                    if (oInfo.getAreaId() != null) {
                        Map<String, String> areaMap = AreaUtils.getAreaNameByCode(oInfo.getAreaId());
                        slave.setProvince(areaMap.get("province"));
                        slave.setCity(areaMap.get("city"));
                    }
                    slave.setPresidentName(oInfo.getContacts());
                    // Online campuses show the master's WeChat data, and if the master has no
                    // entry their WeChat fields stay unset. Offline campuses go through
                    // setWechatInfo, which falls back to UN_KNOW_INFO when their own entry is
                    // missing.
                    if (slave.getOnlineType() == Flag.TRUE.getInt()) {//如果是网校。只能用总校的公众号信息
                        CampusWechatInfoDto masterWechat = wechatInfoDtoMap.get(orgId);
                        if (null != masterWechat) {
                            setWechatInfo(slave, masterWechat);
                        }
                    } else {//非网校,就找自己的dto 即可
                        setWechatInfo(slave, wechatInfoDtoMap.get(oInfo.getOrgId()));
                    }
                    data.add(slave);
                }
            }
        }
        return data;
    }

    /**
     * Copies WeChat status, URL, name and org WeChat type onto a list row. A null input is
     * replaced by CampusWechatInfoDto.UN_KNOW_INFO, so every row that reaches here gets non-null
     * source values.
     */
    private void setWechatInfo(SettingCampusListDto settingCampusListDto, CampusWechatInfoDto wechatInfoDto) {
        if (wechatInfoDto == null) {
            wechatInfoDto = CampusWechatInfoDto.UN_KNOW_INFO;
        }
        settingCampusListDto.setWechatTypeStr(wechatInfoDto.getWechatStatusStr());
        settingCampusListDto.setWechatUrl(wechatInfoDto.getWechatUr());
        settingCampusListDto.setWechatName(wechatInfoDto.getWechatName());
        settingCampusListDto.setWechatType(wechatInfoDto.getWechatStatus());
        // 设置组织微信类型
        settingCampusListDto.setOrgWechatType(wechatInfoDto.getOrgWehatType());
    }

    /**
     * Binds a campus, identified by mobile, as a branch of the logged-in org. The mobile is either
     * an existing org account, which must prove ownership with an invitation SMS code, or a new
     * shallow account created here with a random password sent by SMS. The sub-account row is then
     * inserted or revived. Afterwards the branch may join the unified WeChat account, the caller
     * gets a master row if it has none, and the campus number is registered with HagService.
     */
    @Override
    public void addCampus(AddCampusRequest addCampusRequest) {
        // 检测是否超出校区数量
        Integer subCount = orgSubAccountService.getSlaveCount(TianxiaoPCContext.getOrgId());
        TXAccount txAccount = txAccountDao.getByOrgId(TianxiaoPCContext.getOrgId(), TXAccountStatus.VALID.getCode());
        // campusCount includes the master itself. With campusCount 5 and 3 existing slaves, 5 <= 4
        // is false and the add goes ahead. With 4 slaves, 5 <= 5 throws, because master plus 4
        // branches already fill the quota.
        if (txAccount.getCampusCount() <= (subCount + 1)) {
            throw new BussinessException(CrmErrorCode.EXCESS_CAMPUS_COUNT);
        }
        // 检测此手机号是否已被其他天校机构占用
        OrgAccount orgAccount = orgAccountService.getOrgAccountByMobile(addCampusRequest.getMobile());
        // An existing org account can be bound only with a valid INVITE_TOBE_CAMPUS code sent to
        // that mobile. Binding the caller's own org is refused outright.
        if (orgAccount != null) {// 如果对应的手机号有账号 不应该能添加自己
            if (orgAccount.getId().intValue() == txAccount.getOrgId().intValue()) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "不能添加自己");
            } else {//加校区的时候也要验证
                if (StringUtils.isNotBlank(addCampusRequest.getCode()) &&
                        VerifyCodeUtil.valid(false, addCampusRequest.getMobile(), addCampusRequest.getCode(), TxSmsCodeType.INVITE_TOBE_CAMPUS.getCacheKey())) {
                    ;//只有验证都通过才能进入这里
                } else {
                    throw new BussinessException(SMSErrorCode.CODE_INVALID);
                }
            }
        } else {
            // 创建账户
            String password = RestUtils.randomPwd(7);
            // New-mobile path: the random 7-character password is hashed into a new org account. A
            // minimal org info row is then created from the request's area, campus name and
            // president name.
            orgAccount = saveOrgAccount(addCampusRequest.getMobile(), password);
            saveOrgInfo(addCampusRequest.getAreaId(), orgAccount.getId(), addCampusRequest.getCampusName(), addCampusRequest.getPresidentName());
            // A failed registration message is only logged, so a queue outage cannot block the
            // add.
            try {
                sendMQSMsg(orgAccount.getId(), addCampusRequest.getAreaId(), null);
            } catch (Exception e) {
                log.warn("can not semd MQMSG ,please notify it :{} ", e);
            }

            // 发短信
            boolean sendResult = false;
            // The plain password exists only in this SMS. If sending fails, the new branch login
            // has no other delivered copy of it.
            try {
                String content = SmsContentHelper.createNewOrgPwdSmsContent(addCampusRequest.getMobile(), password);
                sendResult = commonMsgService.sendTxSms(TianxiaoPCContext.getOrgIdLong(), TianxiaoPCContext.getOrgIdLong(), UserRole.ORGANIZATION.getRole(),
                        null, null, TxSmsCodeType.NEW_ORG_PWD, null, addCampusRequest.getMobile(), content);
            } catch (Throwable e) {
                log.error("send invite campus sms error:", e);
            }

            if (!sendResult) {
                log.info("send invite campus sms to :{} error:{}!code :{}", addCampusRequest.getMobile(), sendResult, "******");
            }
            log.info("send default campus pwd sms to :{} error:{}!code :{}", addCampusRequest.getMobile(), sendResult, "******");
        }
        // 保存子账户信息
        OrgSubAccount slaveInDB = orgSubAccountService.getByOrgIdIgnoreDelStatus(orgAccount.getId());
        if (slaveInDB == null) {
            OrgSubAccount slave = new OrgSubAccount();
            slave.setAccountType(addCampusRequest.getCampusType());
            // Campuses added here always start as offline campuses. Online campuses are never
            // created by this method.
            slave.setOnlineType(Flag.FALSE.getInt());
            slave.setOrgWechatType(addCampusRequest.getOrgWechatType());
            slave.setComment(addCampusRequest.getPresidentName());
            slave.setOrgId(orgAccount.getId());
            slave.setCreateTime(new Date());
            slave.setPid(TianxiaoPCContext.getOrgId());
            slave.setCoverUrl(PropertiesReader.getValue("upload", "campus.cover.url"));
            orgSubAccountService.addOrgSubAccount(slave);
            slaveInDB = slave;
        } else if (slaveInDB.getIsdel() == DeleteStatus.DELETED.getValue()) {
            // Revival overwrites type, WeChat type, comment, parent and cover URL, resets the
            // status to NORMAL and clears the delete flag. The existing onlineType is left
            // unchanged.
            slaveInDB.setAccountType(addCampusRequest.getCampusType());
            slaveInDB.setOrgWechatType(addCampusRequest.getOrgWechatType());
            slaveInDB.setComment(addCampusRequest.getPresidentName());
            slaveInDB.setOrgId(orgAccount.getId());
            slaveInDB.setUpdateTime(new Date());
            slaveInDB.setPid(TianxiaoPCContext.getOrgId());
            slaveInDB.setCoverUrl(PropertiesReader.getValue("upload", "campus.cover.url"));
            slaveInDB.setStatus(OrgSubAccountStatus.NORMAL.getCode());
            slaveInDB.setIsdel(DeleteStatus.NORMAL.getValue());
            // The version is bumped whenever a sub-account's binding, status or login mobile
            // changes, here and in the status and principal edits below.
            slaveInDB.setAccountVersion(slaveInDB.getAccountVersion() + 1);
            orgSubAccountService.update(slaveInDB);
            // 将orgInfo中的信息更新
            OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgAccount.getId());
            // A revived campus keeps its old org info row, so its area and short name are
            // refreshed from the request here. A brand-new campus already got them in saveOrgInfo.
            orgInfo.setAreaId(addCampusRequest.getAreaId());
            orgInfo.setShortName(addCampusRequest.getCampusName());
            orgInfoDao.update(orgInfo);
        } else if ((slaveInDB.getIsdel() == DeleteStatus.NORMAL.getValue()) && (slaveInDB.getPid() != 0)) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "此校区已绑定主校区，不可重复绑定(在原校区上删除该校区后可以再次绑定).");
        } else if ((slaveInDB.getIsdel() == DeleteStatus.NORMAL.getValue()) && (slaveInDB.getPid() == 0)) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "该校区已经是天校帐号,无法绑定成为分校区.");
        }

        //没有主账号，则自动升级并绑定主账号
        OrgSubAccount masterInDB = orgSubAccountService.getByOrgIdIgnoreDelStatus(TianxiaoPCContext.getOrgId());
        //使用统一公众号时，将分校区加入总校的公众号

        checkoutWechatSetting(TianxiaoPCContext.getOrgId(), slaveInDB.getOrgId(), addCampusRequest.getOrgWechatType());

        // The first branch added under an org that has no sub-account row gives that org a MASTER
        // row with pid 0. Without that row, getMaster and the pid checks elsewhere would not
        // recognise it as a master. checkoutWechatSetting runs just before this and only uses the
        // two org ids.
        if (masterInDB == null) {
            OrgSubAccount master = new OrgSubAccount();
            master.setAccountType(CampusType.MASTER.getCode());
            master.setOnlineType(Flag.FALSE.getInt());
            master.setCreateTime(new Date());
            master.setOrgId(TianxiaoPCContext.getOrgId());
            master.setPid(0);
            master.setCoverUrl(PropertiesReader.getValue("upload", "campus.cover.url"));
            orgSubAccountService.addOrgSubAccount(master);
        }
        // 将机构号加入hag资源
        addToHag(orgAccount.getNumber());
    }

    /**
     * Despite the name, this does not read any existing setting. Type 0 adds the slave to the
     * master's unified WeChat account, and any other type does nothing. orgWechatType must be
     * non-null because it is unboxed.
     */
    private void checkoutWechatSetting(Integer masterOrgId, Integer slaveOrgId, Integer orgWechatType) {
        log.info("will check MasterOrgId:{} and slaveOrgId :{} orgWechatType:{} ", masterOrgId, slaveOrgId, orgWechatType);
        if (masterOrgId != null && slaveOrgId != null) {
            if (orgWechatType.intValue() == 0) {
                unifiedWechatAccountService.addUnifiedWechatAccount(slaveOrgId.longValue(), masterOrgId.longValue());
            }
        } else {
            // This is reached only when one of the two ids is null. The type argument is not
            // checked in that case.
            throw new BussinessException(CommonErrorCode.REQUIRE_PARAM, String.format("masterOrg:%s or slaveOrgId:%s can not be empty ", masterOrgId, slaveOrgId));
        }
    }

    /**
     * 发送一条组织注册消息
     */
    private void sendMQSMsg(int orgId, long areaId, String mobile) {
        // Builds the registration message from the org id and area, with the mobile field set to
        // an empty string. It is serialized with Jackson and sent to the queue named by
        // mqs.queue.org.reg in the mns properties.
        OrganizationRegist regist = new OrganizationRegist();
        regist.setAreaId(areaId);
        regist.setMobile("");
        regist.setOrgId(orgId);
        // Epoch seconds as a string. For example, 1700000000123 ms becomes "1700000000" through
        // integer division by 1000.
        regist.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        String messageBody = JacksonUtil.obj2Str(regist);
        MqsUtils mqs = new MqsUtils();
        String queueName = PropertiesReader.getValue("mns", "mqs.queue.org.reg");
        mqs.sendMessage(queueName, messageBody);
    }


    /**
     * 将机构号加入hag资源
     *
     * @param orgNumber
     */
    @Override
    public void addToHag(Integer orgNumber) {
        log.info("add to hag orgNumber:{}", orgNumber);
        // A campus without a number is skipped, so nothing is sent to HagService for it.
        if (orgNumber == null) {
            return;
        }
        // The same one-entity list is sent to three resource names, one call each. The token id is
        // parsed with Long.valueOf from the hag properties on every call. Each WebResponse is only
        // logged, so a rejected add does not stop the caller.
        List<Entity> entities = Lists.newArrayList();
        Entity entity = new Entity();
        entity.setName(orgNumber);
        entities.add(entity);
        WebResponse<String> result1 = hagService.addEntitiesToResource(Long.valueOf(PropertiesReader.getValue("hag", "hag.token.id")),
                PropertiesReader.getValue("hag", "hag.token"), entities, "jigou_tianxiao_orgNumber");
        log.info("add {} to hag {} result:{}", orgNumber, "jigou_tianxiao_orgNumber", result1);
        WebResponse<String> result2 = hagService.addEntitiesToResource(Long.valueOf(PropertiesReader.getValue("hag", "hag.token.id")),
                PropertiesReader.getValue("hag", "hag.token"), entities, "jigou_3810_orgNumber");
        log.info("add {} to hag {} result:{}", orgNumber, "jigou_3810_orgNumber", result2);
        WebResponse<String> result3 = hagService.addEntitiesToResource(Long.valueOf(PropertiesReader.getValue("hag", "hag.token.id")),
                PropertiesReader.getValue("hag", "hag.token"), entities, "jigou_tixian_orgNumber");
        log.info("add {} to hag {} result:{}", orgNumber, "jigou_tixian_orgNumber", result3);
    }

    /**
     * 保存机构账户信息
     *
     * @param mobile
     * @param password
     * @return
     */
    private OrgAccount saveOrgAccount(String mobile, String password) {
        // Saves first so the DAO can assign the id. The public campus number is derived from that
        // id and written with a second update. The number therefore exists only after both writes.
        OrgAccount saveToDB = new OrgAccount();
        saveToDB.setCreateTime(new Date());
        saveToDB.setMobile(mobile);
        saveToDB.setPassword(PasswordUtil.createHash(password));
        saveToDB.setUpdateTime(new Date());
        orgAccountDao.save(saveToDB);
        Integer id = saveToDB.getId();
        if (id != null) {
            // The number comes from SerialNumberUtil.generateNumber, given the new id and the
            // bound 99999999.
            saveToDB.setNumber(SerialNumberUtil.generateNumber(id, 99999999));
            orgAccountDao.update(saveToDB);
            return saveToDB;
        } else {
            // Uses the marketing BusinessException, not the BussinessException thrown elsewhere in
            // this class. Callers catching only one of them will not catch the other.
            throw new BusinessException("浅注册账户失败");
        }
    }

    /**
     * 保存机构基本信息
     */
    private void saveOrgInfo(Long areaId, int org_id, String shortName, String contacts) {
        // Fills every column the table needs with empty strings or zeros. Only short name, area,
        // contacts and org id come from the caller. The audit status starts at INIT and the sign
        // status at UNSIGN.
        OrgInfo info = new OrgInfo();
        Date time = new Date();
        info.setName("");
        info.setShortName(shortName);
        info.setOrgType(0);
        info.setAreaId(areaId);
        info.setContacts(contacts);
        info.setIdCardType(0);
        info.setIdCard("");
        info.setIdCardStorageId(0);
        info.setBizLicense("");
        info.setBizLicenseStorageId(0);
        info.setSchLicenseType(0);
        info.setSchLicense("");
        info.setSchLicenseStorageId(0);
        info.setAuditStatus(AuditStatus.INIT.getValue());
        info.setRejectReason("");
        info.setRejectReasonOther("");
        info.setSignStatus(SignStatus.UNSIGN.getCode());
        info.setOrgId(org_id);
        info.setCreateTime(time);
        info.setUpdateTime(time);
        orgInfoDao.save(info);
    }

    /**
     * Edits one campus by number. It updates the sub-account row (president name as comment, cover
     * URL, WeChat type) and the org info row (short name, area, contacts). Each row is written
     * only when at least one of its fields changed. An unknown number, or a campus that is not the
     * master and not a branch of the caller, returns silently without any write.
     */
    @Override
    public void modCampus(ModCampusRequest modCampusRequest) throws BussinessException, Exception {
        OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber(modCampusRequest.getCampusNumber());
        if (orgAccount == null) {
            return;
        }

        boolean subChange = false;
        //更新orgSubAccount
        OrgSubAccount subAccount = null;
        boolean isMaster = false;
        // A MASTER request looks up the org's own master row. Any other type looks for a slave of
        // the logged-in master, so a campus under another master yields null and the method stops.
        if (modCampusRequest.getCampusType().intValue() == CampusType.MASTER.getCode().intValue()) {
            isMaster = true;
            subAccount = orgSubAccountService.getMaster(orgAccount.getId());
        } else {
            log.debug("mod subCampus orgId:{},pid:{}", orgAccount.getId(), TianxiaoPCContext.getOrgId());
            subAccount = orgSubAccountService.getSlaveIgnoreStatus(orgAccount.getId(), TianxiaoPCContext.getOrgId());
        }
        if (subAccount == null) {
            log.error("Oops! check orgsubAccount data! orgId:{}", orgAccount.getId());
            return;
        }
        // A non-blank president name updates two places: the sub-account comment here and the org
        // info contacts further down.
        if (StringUtils.isNotBlank(modCampusRequest.getPresidentName())) {
            subAccount.setComment(modCampusRequest.getPresidentName());
            subAccount.setUpdateTime(new Date());
            subChange = true;
        }

        if (StringUtils.isNotBlank(modCampusRequest.getCoverUrl())) {
            subAccount.setCoverUrl(modCampusRequest.getCoverUrl());
            subAccount.setUpdateTime(new Date());
            subChange = true;
        }

        log.info("modCampusRequest is :{} and isMaster:{} ,and orgSubAccount is :{} ", modCampusRequest, isMaster, subAccount);

        // A WeChat type switch applies only to offline branch campuses whose stored type differs.
        // Switching to 0 joins the unified account through checkoutWechatSetting, and switching to
        // 1 removes the campus from it.
        if (modCampusRequest.getOrgWechatType() != null && !isMaster && subAccount.getOrgWechatType() != modCampusRequest.getOrgWechatType() && subAccount.getOnlineType() == Flag.FALSE.getInt()) {//更换公众号类型
            log.info("will add ");
            checkoutWechatSetting(TianxiaoPCContext.getOrgId(), orgAccount.getId(), modCampusRequest.getOrgWechatType());
            subAccount.setOrgWechatType(modCampusRequest.getOrgWechatType());
            subAccount.setUpdateTime(new Date());
            subChange = true;
            if (modCampusRequest.getOrgWechatType().intValue() == 1) {
                //改为独立公众号时，从总校的统一公众号中移除该校区
                unifiedWechatAccountService.deleteSlaveCampus(orgAccount.getId(), TianxiaoPCContext.getOrgId());
            }
        }
        // The sub-account write happens before the org info lookup. If org info turns out to be
        // missing, the sub-account changes are still saved and the method then returns.
        if (subChange) {
            orgSubAccountService.update(subAccount);
        }

        //更新orgInfo
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgAccount.getId());
        if (orgInfo == null) {
            log.error("Oops! check orgInfo data! orgId:{}", orgAccount.getId());
            return;
        }
        boolean orgInfoChange = false;
        if (StringUtils.isNotBlank(modCampusRequest.getCampusName())) {
            orgInfo.setShortName(modCampusRequest.getCampusName());
            orgInfoChange = true;
        }
        // Only positive area ids are applied, so 0 or null leaves the stored area unchanged.
        if (modCampusRequest.getAreaId() != null && modCampusRequest.getAreaId() > 0L) {
            orgInfo.setAreaId(modCampusRequest.getAreaId());
            orgInfoChange = true;
        }
        if (StringUtils.isNotBlank(modCampusRequest.getPresidentName())) {
            orgInfo.setContacts(modCampusRequest.getPresidentName());
            orgInfoChange = true;
        }
        if (orgInfoChange) {
            orgInfo.setUpdateTime(new Date());
            orgInfoDao.update(orgInfo);
        }
    }

    /**
     * Unbinds a branch from the logged-in master. Every cascade account in that campus first
     * releases its leads and head-teacher assignments, and any failure aborts the deletion with a
     * retry hint. The campus then leaves the unified WeChat account and HagService, and its
     * sub-account row and cascade accounts are deleted.
     */
    @Override
    public void delCampus(Integer campusNumber) {
        // 找出对应orgAccont,再获取对应子账户
        OrgAccount orgAccount = orgAccountDao.getAccountByNumber(campusNumber);
        if (null == orgAccount) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "找不到对应的机构!");
        }
        OrgSubAccount orgSubAccount = orgSubAccountService.getByOrgId(orgAccount.getId());
        // A missing sub-account and one belonging to a different master give the same error, so a
        // caller can only delete its own branches.
        if (null == orgSubAccount || orgSubAccount.getPid().intValue() != TianxiaoPCContext.getOrgId().intValue()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "找不到对应的子校区!");
        }
        // Online campuses are refused before anything is changed.
        if (Flag.TRUE.getInt() == orgSubAccount.getOnlineType()) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "线上校区不支持删除!");
        }
        // Leads are released account by account. An exception on one account stops the loop, but
        // releases already written for earlier accounts belong to the same transaction.
        List<TXCascadeAccount> cascadeAccountList = txCascadeAccountDao.getTXCascadeAccountListByOrgId(orgAccount.getId().longValue());
        for (TXCascadeAccount cascadeAccount : cascadeAccountList) {
            try {
                releaseConsulter(cascadeAccount.getId().longValue());
                orgCourseDao.batchUpdateHeadTeacher(orgAccount.getNumber(), cascadeAccount.getId(), -1);
            } catch (Exception e) {
                log.error("modDirectorStatus - releaseConsulter - cascadeAccount:{}", cascadeAccount.getId());
                log.error("modDirectorStatus - releaseConsulter - error:{}", e);
                throw new BusinessException("释放线索失败，可尝试手动清空账号线索后再进行此操作。");
            }
        }
        // The external clean-ups (WeChat, HagService) run before the two deletes. If a delete then
        // fails, the campus has already been removed from both external services.
        unifiedWechatAccountService.deleteSlaveCampus(orgAccount.getId(), TianxiaoPCContext.getOrgId());
        log.info("success to remove slave campus :{} with masterOrgId:{}", orgAccount.getId(), TianxiaoPCContext.getOrgId());
        // 将机构号从hag资源中移除
        delInHag(orgAccount.getNumber());
        // 删除子账户信息
        orgSubAccountDao.deleteByOrgid(orgAccount.getId());
        // 从txCascadeAccount中删除带有该校区的信息
        txCascadeAccountDao.deleteByOrgId(orgAccount.getId());
    }

    /**
     * Produces one page that mixes two sources. First come org-level principals built in memory
     * (the master, plus branch principals when isAll is set) and filtered in Java. After them come
     * cascade sub-accounts fetched from the database with an offset and limit adjusted for the
     * in-memory rows. The caller's pageDto is changed in place: its page size and offset are
     * rewritten, and its count becomes the grand total.
     */
    @Override
    public List<CampusAccountDto> getAccountList(OrgAccount orgAccount, PageDto pageDto, String name, String mobile, Integer type, boolean isAll) {
        List<CampusAccountDto> data = Lists.newArrayList();//存放返回的结果list
        // The org's own valid TX account is cached under its org id. makeCascadeDto uses this map
        // to tell rows of the master org apart from branch rows.
        TXAccount txAccount = txAccountDao.getByOrgId(orgAccount.getId(), TXAccountStatus.VALID.getCode());
        Map<Integer, TXAccount> txAccountMap = Maps.newHashMap();
        if (txAccount != null) {
            txAccountMap.put(txAccount.getOrgId(), txAccount);
        }
        // Counts the in-memory principal rows that passed the filters. They are added to the
        // database count at the end, so the total covers both sources.
        Integer orgAccountCount = 0;//不计入子账号表的账号数量（主账号和分校区负责人）

        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgAccount.getId());
        CampusAccountDto master = makeMasterDto(orgAccount, orgInfo);

        // name and mobile are substring matches and type is an exact match. A blank or null filter
        // matches everything. With no filters at all, the master is added without evaluating the
        // match.
        if (StringUtils.isBlank(name) && StringUtils.isBlank(mobile) && null == type) {//没有搜索条件时直接加入
            data.add(master);
            orgAccountCount++;
        } else if ((StringUtils.isBlank(name) || master.getName().contains(name))
                && (StringUtils.isBlank(mobile) || master.getMobile().contains(mobile))
                && (null == type || master.getType().intValue() == type.intValue())) {
            data.add(master);
            orgAccountCount++;
        }

        List<Integer> orgIds = Lists.newArrayList();
        orgIds.add(orgAccount.getId());
        // Branch principals are collected whatever their status. Each branch org id is also added
        // to orgIds, so the cascade query below covers staff of every branch.
        if (isAll) {//加入分校区负责人
            List<OrgSubAccount> subAccounts = orgSubAccountService.getSlavesIgnoreStatus(orgAccount.getId(), null);
            if (CollectionUtils.isNotEmpty(subAccounts)) {
                List<Integer> subAccountOrgIds = Lists.newArrayList();
                Map<Integer, OrgSubAccount> subAccountMap = Maps.newHashMap();
                for (OrgSubAccount subAccount : subAccounts) {
                    subAccountOrgIds.add(subAccount.getOrgId());
                    orgIds.add(subAccount.getOrgId());
                    subAccountMap.put(subAccount.getOrgId(), subAccount);
                }
                Map<Integer, OrgAccount> slaveAccountMap = orgAccountService.getOrgAccountMap(subAccountOrgIds);
                Map<Integer, OrgInfo> slaveInfoMap = orgInfoDao.getOrgInfoMap(subAccountOrgIds);
                // makeSlaveDto reads the master's TX account, so isAll callers need a non-null
                // txAccount here.
                List<CampusAccountDto> slaves = makeSlaveDto(slaveAccountMap, slaveInfoMap, subAccountMap, txAccount);
                for (CampusAccountDto dto : slaves) {
                    // && binds tighter than ||, so each filter forms its own pair. A row is
                    // skipped when any supplied filter fails, which matches the AND logic used for
                    // the master.
                    if (StringUtils.isNotBlank(name) && !dto.getName().contains(name)
                            || StringUtils.isNotBlank(mobile) && !dto.getMobile().contains(mobile)
                            || (null != type && !dto.getType().equals(type))) {
                        continue;
                    }
                    orgAccountCount++;
                    data.add(dto);
                }
            }
        }
        //data中的账号排在前面，子账号用offset与limit从库中分页补足
        int curPageCount = (pageDto.getPageNum() - 1) * pageDto.getPageSize();
        // curPageCount is the offset into the merged list. Take pageSize 10 with 3 in-memory rows.
        // Page 1 keeps those 3 and fetches 7 cascade rows. Page 2 has offset 10, which is more
        // than 3, so it takes the last branch with a database offset of 10 - 3 = 7.
        if (curPageCount == 0) {//第一页
            if (data.size() >= pageDto.getPageSize()) {//去掉本次多余的数据
                data = data.subList(0, pageDto.getPageSize());
            } else {
                //搜索结果不足以一页，从库中再取一部分数据补足
                pageDto.setPageSize(pageDto.getPageSize() - data.size());
                // The page size was reduced by the in-memory rows just above, so only the
                // remaining slots are requested from the database.
                List<TXCascadeAccount> cascadeAccounts = txCascadeAccountDao.getByOrgIds(orgIds, mobile, name, type, pageDto);
                if (CollectionUtils.isNotEmpty(cascadeAccounts)) {
                    Set<Integer> cascadeAccountOrgIds = Sets.newHashSet();
                    Set<Integer> credentialIds = Sets.newHashSet();
                    for (TXCascadeAccount cascadeAccount : cascadeAccounts) {
                        cascadeAccountOrgIds.add(cascadeAccount.getOrgId());
                        credentialIds.add(cascadeAccount.getCredentialId());
                    }
                    Map<Integer, OrgAccount> orgAccountMap = orgAccountService.getOrgAccountMap(new ArrayList<>(cascadeAccountOrgIds));
                    Map<Integer, OrgInfo> orgInfoMap = orgInfoDao.getOrgInfoMap(new ArrayList<>(cascadeAccountOrgIds));
                    Map<Integer, TXCascadeCredential> credentialMap = txCascadeCredentialDao.getCredentialMap(new ArrayList<>(credentialIds));
                    List<CampusAccountDto> dtos = makeCascadeDto(orgAccountMap, orgInfoMap, credentialMap, cascadeAccounts, txAccountMap);
                    data.addAll(dtos);
                }
            }
        } else if (data.size() >= curPageCount) {//本页仍包含data中的账号
            // A page that straddles both sources. With 12 in-memory rows and page 2 of size 10,
            // rows 10 and 11 are kept, and 8 cascade rows are fetched from database offset 0.
            data = data.subList(curPageCount, data.size());
            if (data.size() >= pageDto.getPageSize()) {//条目数达到了页数的大小
                data = data.subList(0, pageDto.getPageSize());
            } else {//条目没有达到页数的大小，从子账号的开头补足
                pageDto.setCurPageCount(0);
                pageDto.setPageSize(pageDto.getPageSize() - data.size());
                List<TXCascadeAccount> cascadeAccounts = txCascadeAccountDao.getByOrgIds(orgIds, mobile, name, type, pageDto);
                if (CollectionUtils.isNotEmpty(cascadeAccounts)) {
                    Set<Integer> cascadeAccountOrgIds = Sets.newHashSet();
                    Set<Integer> credentialIds = Sets.newHashSet();
                    for (TXCascadeAccount cascadeAccount : cascadeAccounts) {
                        cascadeAccountOrgIds.add(cascadeAccount.getOrgId());
                        credentialIds.add(cascadeAccount.getCredentialId());
                    }
                    Map<Integer, OrgAccount> orgAccountMap = orgAccountService.getOrgAccountMap(new ArrayList<>(cascadeAccountOrgIds));
                    Map<Integer, OrgInfo> orgInfoMap = orgInfoDao.getOrgInfoMap(new ArrayList<>(cascadeAccountOrgIds));
                    Map<Integer, TXCascadeCredential> credentialMap = txCascadeCredentialDao.getCredentialMap(new ArrayList<>(credentialIds));
                    List<CampusAccountDto> dtos = makeCascadeDto(orgAccountMap, orgInfoMap, credentialMap, cascadeAccounts, txAccountMap);
                    data.addAll(dtos);
                }
            }
        } else {//本页只有子账号，偏移量减去data中的账号数
            // The in-memory rows all lie on earlier pages, so the database offset drops by their
            // count and the in-memory list is discarded.
            pageDto.setCurPageCount(curPageCount - data.size());
            log.debug("getAccountList the 3pageDto is:{}", pageDto);
            data.clear();
            List<TXCascadeAccount> cascadeAccounts = txCascadeAccountDao.getByOrgIds(orgIds, mobile, name, type, pageDto);
            log.debug("getAccountList the cascadeAccounts is:{}", cascadeAccounts);
            if (CollectionUtils.isNotEmpty(cascadeAccounts)) {
                Set<Integer> cascadeAccountOrgIds = Sets.newHashSet();
                Set<Integer> credentialIds = Sets.newHashSet();
                for (TXCascadeAccount cascadeAccount : cascadeAccounts) {
                    cascadeAccountOrgIds.add(cascadeAccount.getOrgId());
                    credentialIds.add(cascadeAccount.getCredentialId());
                }
                Map<Integer, OrgAccount> orgAccountMap = orgAccountService.getOrgAccountMap(new ArrayList<>(cascadeAccountOrgIds));
                Map<Integer, OrgInfo> orgInfoMap = orgInfoDao.getOrgInfoMap(new ArrayList<>(cascadeAccountOrgIds));
                Map<Integer, TXCascadeCredential> credentialMap = txCascadeCredentialDao.getCredentialMap(new ArrayList<>(credentialIds));
                List<CampusAccountDto> dtos = makeCascadeDto(orgAccountMap, orgInfoMap, credentialMap, cascadeAccounts, txAccountMap);
                data.addAll(dtos);
            }
        }
        // The total ignores paging. For example, 42 matching cascade accounts plus 3 principals
        // gives a count of 45.
        Integer count = txCascadeAccountDao.getCountByOrgIds(orgIds, mobile, name, type, null);
        log.debug("the length of orgIds is:{},the casAcc count is:{}", orgIds.size(), count);
        pageDto.setCount(count + orgAccountCount);
        return data;
    }

    /**
     * Turns cascade accounts into display rows. Each row gets campus type, online type and a
     * label, then the account's effective permission list. Rows whose org account, org info or
     * credential is missing from the prefetched maps are skipped. txAccountMap is both read and
     * written: branch orgs get their master's TX account cached in it.
     */
    private List<CampusAccountDto> makeCascadeDto(Map<Integer, OrgAccount> orgAccountMap, Map<Integer, OrgInfo> orgInfoMap,
                                                  Map<Integer, TXCascadeCredential> credentialMap, List<TXCascadeAccount> cascadeAccounts
            , Map<Integer, TXAccount> txAccountMap) {
        List<CampusAccountDto> data = Lists.newArrayList();
        for (TXCascadeAccount cascadeAccount : cascadeAccounts) {
            OrgAccount orgAccount = orgAccountMap.get(cascadeAccount.getOrgId());
            OrgInfo orgInfo = orgInfoMap.get(cascadeAccount.getOrgId());
            TXCascadeCredential credential = credentialMap.get(cascadeAccount.getCredentialId());
            TXAccount txAccount = txAccountMap.get(cascadeAccount.getOrgId());
            if (null == orgAccount || null == orgInfo || null == credential) {
                continue;
            }
            CampusAccountDto dto = new CampusAccountDto();
            dto.setType(cascadeAccount.getAccountType());//账号类型
            dto.setCampusName(orgInfo.getShortName());//校区名字
            dto.setCampusNumber(orgAccount.getNumber());//校区编号
            //同一个组织时
            if (null != txAccount && txAccount.getOrgId().intValue() == cascadeAccount.getOrgId().intValue()) {
                // The cascade org is the one that owns the TX account, so the row is labelled as a
                // master-campus account with the master prefix. onlineType is set only if a
                // sub-account row exists.
                OrgSubAccount orgSubAccount = orgSubAccountService.getByOrgId(orgAccount.getId());
                if (orgSubAccount != null) {
                    dto.setOnlineType(orgSubAccount.getOnlineType()); // 0= 线下，1 =线上
                    dto.setOnlineTypeName(OnlineType.getLable(dto.getOnlineType()));
                }
                dto.setCampusType(CampusType.MASTER.getCode());//校区类型
                dto.setTypeStr("总校" + CampusAccountType.getLabelByCode(cascadeAccount.getAccountType()));
            } else {//不同组织时，先查子组织
                // Reached for a branch org whose master account was cached in txAccountMap by an
                // earlier row, at the put below. Later rows of that branch take this branch
                // instead of repeating the parent lookup.
                if (txAccount != null) {
                    OrgSubAccount orgSubAccount = orgSubAccountService.getByOrgId(orgAccount.getId());//找校区类型
                    dto.setCampusType(orgSubAccount.getAccountType());//校区类型
                    dto.setOnlineType(orgSubAccount.getOnlineType());
                    dto.setOnlineTypeName(OnlineType.getLable(dto.getOnlineType()));
                    dto.setTypeStr(CampusAccountType.getLabelByCode(cascadeAccount.getAccountType()));
                } else {//分校区的子账号，用上级校区的天校账号
                    // First row seen for a branch org. The TX account is read from the parent
                    // (pid) and cached under the branch org id for later rows.
                    OrgSubAccount orgSubAccount = orgSubAccountService.getByOrgId(orgAccount.getId());
                    if (orgSubAccount != null) {
                        dto.setCampusType(orgSubAccount.getAccountType());//校区类型
                        dto.setOnlineType(orgSubAccount.getOnlineType());
                        dto.setOnlineTypeName(OnlineType.getLable(dto.getOnlineType()));
                        dto.setTypeStr(CampusAccountType.getLabelByCode(cascadeAccount.getAccountType()));
                        txAccount = txAccountDao.getByOrgId(orgSubAccount.getPid(), TXAccountStatus.VALID.getCode());
                        txAccountMap.put(cascadeAccount.getOrgId(), txAccount);
                    }
                }
            }

            // Name and mobile come from the shared credential, not from the org, so one person's
            // rows show the same identity in every org.
            dto.setName(credential.getName());
            dto.setMobile(credential.getMobile());
            dto.setStatus(cascadeAccount.getStatus());
            dto.setTitle(cascadeAccount.getTitle());
            dto.setCascadeId(cascadeAccount.getId());

            // Effective permissions for this account and role, keyed by permission id. Only the
            // ids are used to load the permission definitions, and each definition is then paired
            // with this account's pType.
            Map<Integer, TxAccountPermission> txAccountPermissions = txAccountPermissionService.getPMapByUidLevelRoleDevice(
                    cascadeAccount.getOrgId().longValue(), cascadeAccount.getId(), txAccount, cascadeAccount.getAccountType(), null);

            List<TXPermission> Permissions = txPermissionService.getAllByPid(new ArrayList<>(txAccountPermissions.keySet()));

            List<TXPermissionNodeDto> result = new ArrayList<>();

            for (TXPermission txPermission : Permissions) {
                TxAccountPermission txAccountPermission = txAccountPermissions.get(txPermission.getId());

                TXPermissionNodeDto nodeDto = new TXPermissionNodeDto();
                nodeDto.setCode(txPermission.getCode());
                nodeDto.setName(txPermission.getName());
                nodeDto.setType(txAccountPermission.getPType());

                result.add(nodeDto);
            }

            dto.setAuthList(result);
            data.add(dto);
        }
        return data;
    }


    /**
     * Builds rows for branch principals. Every row gets the same permission list, resolved once
     * from the master's TX account with the BRANCH_SCH_PRESIDENT role. Rows follow the key order
     * of orgAccountMap and are skipped when any of the three maps lacks the org.
     */
    private List<CampusAccountDto> makeSlaveDto(Map<Integer, OrgAccount> orgAccountMap, Map<Integer, OrgInfo> orgInfoMap
            , Map<Integer, OrgSubAccount> subAccountMap, TXAccount txAccount) {
        //分校区负责人的权限相同，只需查询一次
        Map<Integer, TxAccountPermission> txAccountPermissions = txAccountPermissionService.getPMapByUidLevelRoleDevice(
                txAccount.getOrgId().longValue(), null, txAccount, RoleType.BRANCH_SCH_PRESIDENT.type, null);

        List<TXPermission> Permissions = txPermissionService.getAllByPid(new ArrayList<>(txAccountPermissions.keySet()));
        List<CampusAccountDto> data = Lists.newArrayList();
        for (Integer orgId : orgAccountMap.keySet()) {
            OrgAccount orgAccount = orgAccountMap.get(orgId);
            OrgInfo orgInfo = orgInfoMap.get(orgId);
            OrgSubAccount subAccount = subAccountMap.get(orgId);
            if (null == orgAccount || null == orgInfo || null == subAccount) {
                continue;
            }
            CampusAccountDto dto = new CampusAccountDto();
            dto.setType(CampusAccountType.SLAVE_PRINCIPAL.getCode());
            dto.setTypeStr(CampusAccountType.SLAVE_PRINCIPAL.getLabel());
            dto.setOnlineType(subAccount.getOnlineType()); // 0= 线下，1 =线上
            dto.setOnlineTypeName(OnlineType.getLable(dto.getOnlineType()));
            dto.setCampusType(subAccount.getAccountType());
            dto.setCampusName(orgInfo.getShortName());
            dto.setCampusNumber(orgAccount.getNumber());
            // A branch principal is shown with the org's contact name and the org account's login
            // mobile. It has no cascade credential.
            dto.setName(orgInfo.getContacts());
            dto.setMobile(orgAccount.getMobile());
            dto.setStatus(subAccount.getStatus());
            dto.setTitle(subAccount.getTitle());
            log.debug("makeSlaveDto orgAccount is:{}", orgAccount);
            log.debug("makeSlaveDto txAccount is:{}", txAccount);


            List<TXPermissionNodeDto> result = new ArrayList<>();
            for (TXPermission txPermission : Permissions) {
                TxAccountPermission txAccountPermission = txAccountPermissions.get(txPermission.getId());

                TXPermissionNodeDto nodeDto = new TXPermissionNodeDto();
                nodeDto.setCode(txPermission.getCode());
                nodeDto.setName(txPermission.getName());
                nodeDto.setType(txAccountPermission.getPType());

                result.add(nodeDto);
            }

            dto.setAuthList(result);

            data.add(dto);
        }
        return data;
    }

    /**
     * Builds the principal row for the org being viewed. If that org is itself a branch (pid > 0),
     * it is relabelled as a branch principal and its permissions come from the parent's TX account
     * with the BRANCH_SCH_PRESIDENT role. Otherwise it is the master principal, with the PRESIDENT
     * role, status NORMAL and its own TX account. The permission node list is built the same way
     * in both cases.
     */
    private CampusAccountDto makeMasterDto(OrgAccount orgAccount, OrgInfo orgInfo) {
        CampusAccountDto dto = new CampusAccountDto();
        dto.setType(CampusAccountType.MASTER_PRINCIPAL.getCode());
        dto.setTypeStr(CampusAccountType.MASTER_PRINCIPAL.getLabel());
        dto.setCampusType(CampusType.MASTER.getCode());
        dto.setCampusName(orgInfo.getShortName());
        dto.setCampusNumber(orgAccount.getNumber());
        dto.setName(orgInfo.getContacts());
        dto.setMobile(orgAccount.getMobile());
        Map<Integer, TxAccountPermission> txAccountPermissions = null;
        TXAccount txAccount = txAccountService.getTXAccountByOrgId(orgAccount.getId());
        OrgSubAccount orgSubAccount = orgSubAccountService.getByOrgId(orgAccount.getId());
        // Here txAccount, first read from txAccountService, is replaced by the parent's valid TX
        // account.
        if (null != orgSubAccount && orgSubAccount.getPid() > 0) {//分校区使用上级校区的天校账号
            txAccount = txAccountDao.getByOrgId(orgSubAccount.getPid(), TXAccountStatus.VALID.getCode());
            dto.setOnlineType(orgSubAccount.getOnlineType()); // 0= 线下，1 =线上
            dto.setOnlineTypeName(OnlineType.getLable(dto.getOnlineType()));
            dto.setCampusType(orgSubAccount.getAccountType());
            dto.setType(CampusAccountType.SLAVE_PRINCIPAL.getCode());
            dto.setTypeStr(CampusAccountType.SLAVE_PRINCIPAL.getLabel());
            dto.setTitle(orgSubAccount.getTitle());
            txAccountPermissions = txAccountPermissionService.getPMapByUidLevelRoleDevice(
                    orgAccount.getId().longValue(), null, txAccount, RoleType.BRANCH_SCH_PRESIDENT.type, null);
            dto.setStatus(orgSubAccount.getStatus());
        } else {
            txAccountPermissions = txAccountPermissionService.getPMapByUidLevelRoleDevice(
                    orgAccount.getId().longValue(), null, txAccount, RoleType.PRESIDENT.type, null);
            // A master principal is always shown as NORMAL, whatever the status on its sub-account
            // row.
            dto.setStatus(CampusAccountStatus.NORMAL.getCode());
            if (null != orgSubAccount) {
                dto.setTitle(orgSubAccount.getTitle());
                dto.setOnlineType(orgSubAccount.getOnlineType()); // 0= 线下，1 =线上
                dto.setOnlineTypeName(OnlineType.getLable(dto.getOnlineType()));
            }
        }
        List<TXPermission> Permissions = txPermissionService.getAllByPid(new ArrayList<>(txAccountPermissions.keySet()));
        List<TXPermissionNodeDto> result = new ArrayList<>();
        for (TXPermission txPermission : Permissions) {
            TxAccountPermission txAccountPermission = txAccountPermissions.get(txPermission.getId());
            TXPermissionNodeDto nodeDto = new TXPermissionNodeDto();
            nodeDto.setCode(txPermission.getCode());
            nodeDto.setName(txPermission.getName());
            nodeDto.setType(txAccountPermission.getPType());
            result.add(nodeDto);
        }
        dto.setAuthList(result);
        return dto;
    }


    /**
     * A subList(5, size) on six elements leaves one element, so this prints [6].
     */
    public static void main(String[] args) {

        //分页
        List<Integer> list = Lists.newArrayList();
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(5);
        list.add(6);
        list = list.subList(5, list.size());
        System.out.println(list);
    }

    /**
     * Creates a cascade sub-account in the campus given by number, under the logged-in master's
     * quota. The credential is reused when the mobile already has one. Otherwise a credential is
     * created, with a random password only when the mobile is not also an org login. Permission
     * rows are then built for the new account. Returns true only when a password SMS was sent
     * successfully; false covers both a failed send and no SMS being needed.
     */
    @Override
    public boolean addAccount(AddAccountRequest request) {
        // 检测是否超出子账号数量
        TXAccount txAccount = txAccountDao.getByOrgId(TianxiaoPCContext.getOrgId(), TXAccountStatus.VALID.getCode());
        // Without a valid TX account there is no quota to check, so the call fails with
        // SIGN_INVALIDATE.
        if (txAccount == null) {
            throw new BussinessException(CommonErrorCode.SIGN_INVALIDATE);
        }
        List<Integer> orgIds = Lists.newArrayList();
        orgIds.add(TianxiaoPCContext.getOrgId());
        // Cascade accounts are counted across the master and every slave, whatever their status,
        // so all branches draw on one shared quota.
        List<OrgSubAccount> subAccounts = orgSubAccountService.getSlavesIgnoreStatus(TianxiaoPCContext.getOrgId(), null);
        if (CollectionUtils.isNotEmpty(subAccounts)) {
            for (OrgSubAccount subAccount : subAccounts) {
                orgIds.add(subAccount.getOrgId());
            }
        }
        boolean sendSms = false;
        String password = RestUtils.randomPwd(7);
        Integer count = txCascadeAccountDao.getCountByOrgIds(orgIds);
        // Campus slots are deducted from the cascade quota. With cascadeAccountCount 20 and
        // campusCount 5 there are 15 staff slots, so with 15 existing accounts 16 > 15 throws.
        if ((count + 1) > (txAccount.getCascadeAccountCount() - txAccount.getCampusCount())) {
            throw new BussinessException(CrmErrorCode.EXCESS_CASCADE_ACCOUNT_COUNT);
        }
        // Despite the variable name, this is whichever campus the request's number points at, and
        // the new account is created in that org.
        OrgAccount master = orgAccountService.getOrgAccountByNumber(request.getCampusNumber());
        TXCascadeCredential credential = txCascadeCredentialDao.getByMobile(request.getMobile());
        // An existing credential is reused as it is, so its stored name and password are kept even
        // if the request gives a different name.
        if (credential == null) {
            credential = new TXCascadeCredential();
            credential.setCreateTime(new Date());
            credential.setMobile(request.getMobile());
            credential.setName(request.getName());
            OrgAccount credentialOrg = orgAccountService.getOrgAccountByMobile(request.getMobile());
            // A mobile that is already an org login gets no cascade password and no SMS.
            if (credentialOrg == null) {
                credential.setPassword(PasswordUtil.createHash(password));
                sendSms = true;
            }
            txCascadeCredentialDao.save(credential);
        }
        TXCascadeAccount txCascadeAccount = new TXCascadeAccount();
        txCascadeAccount.setAccountType(request.getType());
        txCascadeAccount.setCreateTime(new Date());
        txCascadeAccount.setCredentialId(credential.getId());
        txCascadeAccount.setOrgId(master.getId());
        txCascadeAccount.setStatus(TXCascadeAccountStatus.VALID.getCode());
        txCascadeAccount.setTitle(request.getTitle());
        txCascadeAccountDao.save(txCascadeAccount);
        // 处理权限问题
        TXAccount superAcc = findSuperTXAccount(txCascadeAccount);
        // Runs after the save because the new permission rows need the generated cascade id as
        // their uid.
        modPermission(txCascadeAccount, request, superAcc);
        boolean sendResult = false;
        // 发短信
        if (sendSms) {
            // The plain password exists only in this SMS content. A failure is logged and turns
            // into a false return value.
            try {
                String content = SmsContentHelper.createNewNewCascadePwdSmsMsg(request.getMobile(), password);
                sendResult = commonMsgService.sendTxSms(TianxiaoPCContext.getOrgIdLong(), TianxiaoPCContext.getOrgIdLong(), UserRole.ORGANIZATION.getRole(),
                        null, null, TxSmsCodeType.NEW_CASCADE_PWD, null, request.getMobile(), content);
            } catch (Throwable e) {
                log.error("send invite campus sms error:", e);
            }

            if (!sendResult) {
                log.error("send invite campus sms to :{} error:{}!code :{}", request.getMobile(), sendResult, "******");
            } else {
                log.info("send default campus pwd sms to :{} error:{}!code :{}", request.getMobile(), sendResult, "******");
            }
        }
        return sendResult;
    }

    /**
     * Sends the edit to a handler by account type. DIRECTOR and STAFF share modDirector, which
     * also moves an account between those two types. Any other type is ignored.
     */
    @Override
    public void modAccount(ModAccountRequest request) {
        CampusAccountType accountType = CampusAccountType.getTypeByCode(request.getType());
        switch (accountType) {
            case MASTER_PRINCIPAL:
                modMasterPrincipal(request);
                break;
            case SLAVE_PRINCIPAL:
                modSlavePrincipal(request);
                break;
            case DIRECTOR:
                modDirector(request);
                break;
            case STAFF:
                modDirector(request);
                break;
            default:
                break;
        }
    }

    /**
     * Hard-deletes a DIRECTOR or STAFF cascade account after releasing its leads and clearing its
     * head-teacher assignments. A release failure aborts before the delete. Principals cannot be
     * removed here.
     */
    @Override
    public void delAccount(ModAccountRequest request) {
        if (request.getType().intValue() == CampusAccountType.DIRECTOR.getCode().intValue() || request.getType().intValue() == CampusAccountType.STAFF.getCode().intValue()) {
            //删除对应的子账号
            TXCascadeAccount cascadeAccount = txCascadeAccountDao.getById(request.getCascadeId());
            // The campus number of the account's org is needed to clear head-teacher links in that
            // org's courses.
            OrgAccount orgAccount = orgAccountDao.getAccountById(cascadeAccount.getOrgId());
            try {
                releaseConsulter(cascadeAccount.getId().longValue());
                orgCourseDao.batchUpdateHeadTeacher(orgAccount.getNumber(), cascadeAccount.getId(), -1);
            } catch (Exception e) {
                log.error("modDirectorStatus - releaseConsulter - cascadeAccount:{}", cascadeAccount.getId());
                log.error("modDirectorStatus - releaseConsulter - error:{}", e);
                throw new BusinessException("释放线索失败，可尝试手动清空账号线索后再进行此操作。");
            }
            txCascadeAccountDao.deleteById(request.getCascadeId());
        } else {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "只能删除员工或主管!");
        }
    }

    /**
     * Edits the master principal. A changed mobile needs a MOD_ORG_MOBILE code that was sent to
     * the current mobile, not the new one. The title is always overwritten, and the contact name
     * changes only when a non-blank name is given.
     */
    private void modMasterPrincipal(ModAccountRequest request) {
        //更新总账号
        OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber(request.getCampusNumber());
        OrgSubAccount orgSubAccount = orgSubAccountService.getByOrgId(orgAccount.getId());

        // Takes effect only when the requested mobile is non-blank and differs. The version bump
        // is saved by the sub-account update below.
        if (StringUtils.isNotBlank(request.getMobile()) && !orgAccount.getMobile().equals(request.getMobile())) {
            if (StringUtils.isBlank(request.getCode())) {
                throw new BussinessException(SMSErrorCode.CODE_INVALID);
            }
            if (!VerifyCodeUtil.valid(false, orgAccount.getMobile(), request.getCode(), TxSmsCodeType.MOD_ORG_MOBILE.getCacheKey())) {
                throw new BussinessException(SMSErrorCode.CODE_INVALID);
            }
            orgAccount.setMobile(request.getMobile());
            orgAccountDao.update(orgAccount);
            orgSubAccount.setAccountVersion(orgSubAccount.getAccountVersion() + 1);
        }

        // The title is copied even when the request leaves it null, so an omitted title clears the
        // stored one.
        orgSubAccount.setTitle(request.getTitle());

        orgSubAccountService.update(orgSubAccount);

        if (StringUtils.isNotBlank(request.getName())) {//如果名字不为空就需要更新联系人
            OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgAccount.getId());
            orgInfo.setContacts(request.getName());
            orgInfoDao.update(orgInfo);
        }
    }

    /**
     * Edits a branch principal. Campus number and campus name are required. The short name and
     * contacts are always overwritten, the login mobile changes only when it differs and no other
     * org account uses the new one, and the title is written when the campus is a branch of the
     * logged-in master.
     */
    private void modSlavePrincipal(ModAccountRequest request) {

        if ((request.getCampusNumber() == null) || StringUtils.isEmpty(request.getCampusName())) {
            throw new BussinessException(CommonErrorCode.REQUIRE_PARAM);
        }

        OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber(request.getCampusNumber());
        if (orgAccount != null) {
            //更新orgInfo
            OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgAccount.getId());
            // Contacts are set from the request's name as given, so a missing name replaces the
            // stored contact with null.
            orgInfo.setShortName(request.getCampusName());
            orgInfo.setContacts(request.getName());
            orgInfo.setUpdateTime(new Date());
            orgInfoDao.update(orgInfo);

            //更新orgAccount
            OrgSubAccount orgSubAccount = orgSubAccountService.getSlaveIgnoreStatus(orgAccount.getId(), TianxiaoPCContext.getOrgId());
            // request.getMobile() must be non-null here because equals is called on it. The mobile
            // is changed only for a campus that is a branch of the logged-in master.
            if (!request.getMobile().equals(orgAccount.getMobile()) && null != orgSubAccount) {//手机号相同时不需要更新
                if (orgSubAccount.getAccountType().intValue() == CampusType.LEAGUE.getCode().intValue()) {
                }
                // The new mobile must not be the login of any org account. Otherwise two orgs
                // would share one login mobile.
                OrgAccount temp = orgAccountService.getOrgAccountByMobile(request.getMobile());//新手机号不能已被其他机构使用
                if (null != temp) {
                    throw new BussinessException(CrmErrorCode.MOBILE_EXIST);
                }
                orgAccount.setMobile(request.getMobile());
                orgAccount.setUpdateTime(new Date());
                orgAccountDao.update(orgAccount);
                orgSubAccount.setAccountVersion(orgSubAccount.getAccountVersion() + 1);
            }

            if (null != orgSubAccount) {
                orgSubAccount.setTitle(request.getTitle());
                orgSubAccountService.update(orgSubAccount);
            }
        } else {
            throw new BussinessException(CommonErrorCode.REQUIRE_PARAM);
        }
    }

    /**
     * Edits a DIRECTOR or STAFF cascade account. The account may move to another campus, which
     * first releases its leads in the old org. Title and version are always updated. The login
     * mobile is changed either by rewriting the credential or by switching to the credential that
     * already holds the new mobile. Finally permissions are rebuilt and the DIRECTOR/STAFF type is
     * applied.
     */
    private void modDirector(ModAccountRequest request) {
        if ((request.getCampusNumber() == null) || request.getCascadeId() == null) {
            throw new BussinessException(CommonErrorCode.REQUIRE_PARAM);
        }
        TXCascadeAccount cascadeAccount = txCascadeAccountDao.getById(request.getCascadeId());
        TXCascadeCredential credential = cascadeAccount == null ? null : txCascadeCredentialDao.getById(cascadeAccount.getCredentialId());
        if (cascadeAccount != null && credential != null) {
            OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber(request.getCampusNumber());

            // When the campus number points at another org, the account's leads and head-teacher
            // links in its current org are released first, because they belong to that org. A
            // failure aborts the whole edit.
            if (cascadeAccount.getOrgId().intValue() != orgAccount.getId().intValue()) {//放弃原线索
                try {
                    releaseConsulter(cascadeAccount.getId().longValue());
                    OrgAccount oldOrgAccount = orgAccountDao.getById(cascadeAccount.getOrgId());
                    orgCourseDao.batchUpdateHeadTeacher(oldOrgAccount.getNumber(), cascadeAccount.getId(), -1);
                } catch (Exception e) {
                    log.error("modDirectorStatus - releaseConsulter - cascadeAccount:{}", cascadeAccount.getId());
                    log.error("modDirectorStatus - releaseConsulter - error:{}", e);
                    throw new BusinessException("释放线索失败，可尝试手动清空账号线索后再进行此操作。");
                }

                cascadeAccount.setOrgId(orgAccount.getId());
            }

            cascadeAccount.setTitle(request.getTitle());
            cascadeAccount.setUpdateTime(new Date());
            // The version is bumped on every edit. In the switch-credential path below it is
            // bumped again, so version 4 ends at 6.
            cascadeAccount.setAccountVersion(cascadeAccount.getAccountVersion() + 1);
            txCascadeAccountDao.update(cascadeAccount);

            // Credentials are shared by mobile. Rewriting this credential in place therefore
            // changes the mobile and name for every cascade account linked to it, not just this
            // one.
            if (!credential.getMobile().equals(request.getMobile())) {
                TXCascadeCredential temp = txCascadeCredentialDao.getByMobile(request.getMobile());
                if (temp == null) {
                    // 目标手机号无账号  修改自己和手机号
                    credential.setName(request.getName());
                    credential.setUpdateTime(new Date());
                    credential.setMobile(request.getMobile());
                    // A password is created and sent only when the new mobile is not an org login,
                    // which is the same rule addAccount applies.
                    OrgAccount credentialOrg = orgAccountService.getOrgAccountByMobile(request.getMobile());
                    if (credentialOrg == null) {
                        String password = RestUtils.randomPwd(7);
                        credential.setPassword(PasswordUtil.createHash(password));
                        // 发短信
                        boolean sendResult = false;
                        try {
                            String content = SmsContentHelper.createNewOrgPwdSmsContent(request.getMobile(), password);
                            sendResult = commonMsgService.sendTxSms(TianxiaoPCContext.getOrgIdLong(), TianxiaoPCContext.getOrgIdLong(), UserRole.ORGANIZATION.getRole(),
                                    null, null, TxSmsCodeType.NEW_ORG_PWD, null, request.getMobile(), content);
                        } catch (Throwable e) {
                            log.error("send invite campus sms error:", e);
                        }

                        if (!sendResult) {
                            log.error("send invite campus sms to :{} error:{}!code :{}", request.getMobile(), sendResult, "******");
                        } else {
                            log.info("send default campus pwd sms to :{} error:{}!code :{}", request.getMobile(), sendResult, "******");
                        }
                    }
                    txCascadeCredentialDao.update(credential);
                    // Saved a second time here, together with the credential, after the update
                    // above.
                    txCascadeAccountDao.update(cascadeAccount);
                } else {
                    // 目标手机号有账号  修改自己，手机号和cascadeId
                    temp.setName(request.getName());
                    // The credential that already owns the new mobile takes the requested name,
                    // and this account is re-linked to it. The old credential is left unchanged.
                    temp.setUpdateTime(new Date());
                    txCascadeCredentialDao.update(temp);
                    cascadeAccount.setCredentialId(temp.getId());
                    cascadeAccount.setUpdateTime(new Date());
                    cascadeAccount.setAccountVersion(cascadeAccount.getAccountVersion() + 1);
                    txCascadeAccountDao.update(cascadeAccount);
                }
            } else {
                // Same mobile: only the credential's name changes.
                credential.setName(request.getName());
                credential.setUpdateTime(new Date());
                txCascadeCredentialDao.update(credential);
            }

            // 处理权限
            TXAccount superAcc = findSuperTXAccount(cascadeAccount);
            // ModAccountRequest is passed where modPermission expects an AddAccountRequest, so it
            // must be a subtype carrying the same auth list.
            modPermission(cascadeAccount, request, superAcc);

            // 主管和员工的角色转变
            modAccountType(cascadeAccount, request);
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
    }

    /**
     * Returns the valid TX account that sets quotas and permissions for the account's org. That is
     * the org's own account when it is a master (pid 0), otherwise the parent's. A sub-account row
     * must exist for the org.
     */
    private TXAccount findSuperTXAccount(TXCascadeAccount cascadeAccount) {
        OrgSubAccount subAcc = orgSubAccountService.getByOrgId(cascadeAccount.getOrgId());
        if (subAcc.getPid() == 0) {
            return txAccountDao.getByOrgId(subAcc.getOrgId(), TXAccountStatus.VALID.getCode());
        } else {
            return txAccountDao.getByOrgId(subAcc.getPid(), TXAccountStatus.VALID.getCode());
        }
    }

    /**
     * Applies a change between DIRECTOR and STAFF only. An unchanged type returns early, and any
     * other requested type is ignored.
     */
    private void modAccountType(TXCascadeAccount cascadeAccount, ModAccountRequest request) {
        if (cascadeAccount.getAccountType().intValue() == request.getType().intValue()) {
            return;
        }
        if (request.getType().intValue() == CampusAccountType.DIRECTOR.getCode().intValue()) {
            // 主管
            cascadeAccount.setAccountType(request.getType());
            txCascadeAccountDao.update(cascadeAccount);
        }
        if (request.getType().intValue() == CampusAccountType.STAFF.getCode().intValue()) {
            // 员工
            cascadeAccount.setAccountType(request.getType());
            txCascadeAccountDao.update(cascadeAccount);
        }
    }

    /**
     * Rewrites one cascade account's permission rows from the request. It loads every permission
     * the role may hold, on both PC and APP, and takes the requested type for each permission
     * code, adjusted by specialTypeOperate. Rows the account already owns are updated. New rows
     * are saved only if their code belongs to the permission sets allowed for that kind of campus.
     */
    private void modPermission(TXCascadeAccount cascadeAccount, AddAccountRequest request, TXAccount superAcc) {
        // 获取该角色可配置的全部权限
        List<TxAccountPermission> txAccountPermissions = txAccountPermissionService.getAllPByUidLevelRoleDevice(
                cascadeAccount.getOrgId().longValue(), null, superAcc, cascadeAccount.getAccountType(), null);

        // Every code in the auth list must exist in allPCodeMap, because the lookup below is
        // dereferenced without a null check.
        List<TXPermissionNodeDto> subAuths = request.getAuthList();

        Map<Long, TXPermission> allPCodeMap = txPermissionService.getAllTXPermissionsCodeMap();

        // Maps permission code to requested type. A repeated code in the request keeps its last
        // value.
        Map<Long, Integer> pCodeTypeMap = Maps.newHashMap(); // 请求权限集合
        for (TXPermissionNodeDto nodeDto : subAuths) {
            pCodeTypeMap.put(allPCodeMap.get(nodeDto.getCode()).getCode(), nodeDto.getType());
        }
        specialTypeOperate(pCodeTypeMap, cascadeAccount); // 针对特殊权限处理

        // Splits the role's candidate rows by device, keyed by permission id, so that each
        // permission's PC and APP rows can be set from one code lookup.
        Map<Integer, TxAccountPermission> pcMap = Maps.newHashMap();
        Map<Integer, TxAccountPermission> appMap = Maps.newHashMap();
        for (TxAccountPermission txAccountPermission : txAccountPermissions) {
            if (txAccountPermission.getDeviceType() == DeviceType.APP.getCode()) {
                appMap.put(txAccountPermission.getPId(), txAccountPermission);
            }
            if (txAccountPermission.getDeviceType() == DeviceType.PC.getCode()) {
                pcMap.put(txAccountPermission.getPId(), txAccountPermission);
            }
        }

        Map<Integer, TXPermission> allPIdMap = txPermissionService.getAllTXPermissionsIDMap();
        for (TXPermission txPermission : allPIdMap.values()) {
            TxAccountPermission pc = pcMap.get(txPermission.getId());
            Integer pTypeTemp;
            // Only permissions named in the request change the candidate type. Unnamed ones keep
            // the default type the role lookup returned.
            if (pc != null && (pTypeTemp = pCodeTypeMap.get(txPermission.getCode())) != null) {
                pc.setPType(pTypeTemp);
            }

            TxAccountPermission app = appMap.get(txPermission.getId());
            if (app != null && (pTypeTemp = pCodeTypeMap.get(txPermission.getCode())) != null) {
                app.setPType(pTypeTemp);
            }
        }

        // 需要分别处理update的数据和save的数据
        List<TxAccountPermission> ownedPList = txAccountPermissionDao.listAllConfigs(null, null,
                cascadeAccount.getId(), TXPermissionAccountType.CASCADE_ACCOUNT.getCode());
        //变成 "pc_" + permisson.Id 和permission object
        Map<String, TxAccountPermission> ownedPMap = Maps.newHashMap();
        // Existing rows are keyed by device prefix plus permission id, for example "pc_42" and
        // "app_42", so the same permission on two devices is tracked separately.
        for (TxAccountPermission tap : ownedPList) {
            if (tap.getDeviceType().equals(DeviceType.PC.getCode())) {
                ownedPMap.put("pc_" + tap.getPId(), tap);
            } else if (tap.getDeviceType().equals(DeviceType.APP.getCode())) {
                ownedPMap.put("app_" + tap.getPId(), tap);
            }
        }
        log.debug("the owned permission set size is:{}", ownedPMap.size());
        List<TxAccountPermission> updatePermissions = Lists.newArrayList();
        List<TxAccountPermission> savePermissions = Lists.newLinkedList();
        for (TxAccountPermission tap : txAccountPermissions) {
            //已有的权限更新，没有的新建
            if (tap.getDeviceType().equals(DeviceType.PC.getCode())) {
                // An existing row is updated with the requested type. A missing one is saved from
                // the candidate row, with uid set to this cascade id.
                if (ownedPMap.containsKey("pc_" + tap.getPId())) {
                    TxAccountPermission temp = ownedPMap.get("pc_" + tap.getPId());
                    temp.setPType(pCodeTypeMap.get(allPIdMap.get(tap.getPId()).getCode()));
                    updatePermissions.add(temp);
                } else {
                    tap.setCreateTime(new Date());
                    tap.setUId(cascadeAccount.getId());//更新被授权者cascadeId
                    tap.setUpdateTime(new Date());
                    savePermissions.add(tap);
                }
            } else if (tap.getDeviceType().equals(DeviceType.APP.getCode())) {
                if (ownedPMap.containsKey("app_" + tap.getPId())) {
                    TxAccountPermission temp = ownedPMap.get("app_" + tap.getPId());
                    temp.setPType(pCodeTypeMap.get(allPIdMap.get(tap.getPId()).getCode()));
                    updatePermissions.add(temp);
                } else {
                    tap.setCreateTime(new Date());
                    tap.setUId(cascadeAccount.getId());
                    tap.setUpdateTime(new Date());
                    savePermissions.add(tap);
                }
            }
        }
        log.debug("the update permission list size is:{}", updatePermissions.size());
        // Updates are written before the allowed-set filter below, which narrows only the rows
        // about to be saved.
        txAccountPermissionService.updateAll(updatePermissions);
        log.debug("before pick save permission list size is:{}", savePermissions.size());

        OrgSubAccount orgSubAccount = orgSubAccountDao.getByOrgId(cascadeAccount.getOrgId());
        Integer onlineType = orgSubAccount.getOnlineType();
        Integer pid = orgSubAccount.getPid();

        // Online campuses may gain only WANGXIAO_PERMISSION_SET entries. Offline ones get NORMAL
        // plus TIMESCARD, plus the main-campus manager set when the org is a master (pid 0) and
        // the role is CHARAGE. Any other onlineType value saves every new row unfiltered.
        if (onlineType == Flag.TRUE.getInt()) {
            pickPermissions(savePermissions, allPIdMap, TXPermissionConst.WANGXIAO_PERMISSION_SET);
        } else if (onlineType == Flag.FALSE.getInt()) {
            if (pid == 0 && (cascadeAccount.getAccountType() == RoleType.CHARAGE.type)) {
                pickPermissions(savePermissions, allPIdMap, TXPermissionConst.NORMAL_PERMISSION_SET, TXPermissionConst.MAIN_CAMPUS_MANAGER_ADDITIONAL_PERMISSION_SET, TXPermissionConst.TIMESCARD_PERMISSION_SET);
            } else {
                pickPermissions(savePermissions, allPIdMap, TXPermissionConst.NORMAL_PERMISSION_SET, TXPermissionConst.TIMESCARD_PERMISSION_SET);
            }
        }

        log.debug("the save permission set size is:{}", savePermissions.size());
        txAccountPermissionService.saveAll(savePermissions);
    }

    /**
     * Drops every pending row whose permission code is outside the union of the given sets. For
     * example, with sets {1, 2} and {3}, rows with codes 1, 2 and 3 stay and a row with code 4 is
     * removed. Every pending pId must exist in allPIdMap.
     */
    private void pickPermissions(List<TxAccountPermission> savePermissions, Map<Integer, TXPermission> allPIdMap, Set<Long>... controlSet) {
        Iterator<TxAccountPermission> iter = savePermissions.iterator();
        Set<Long> allSet = Sets.newHashSet();
        Arrays.stream(controlSet).forEach(set -> {
            allSet.addAll(set);
        });
        while (iter.hasNext()) {
            if (!allSet.contains(allPIdMap.get(iter.next().getPId()).getCode())) {
                iter.remove();
            }

        }
    }

    /**
     * Adjusts the requested code-to-type map in place before it is applied. A user who is not
     * master head cannot change the target's finance-management type. Class arrangement that is
     * requested as OWN stays OWN for managers and is forced to LOST for staff.
     */
    private void specialTypeOperate(Map<Long, Integer> pTypeMap, TXCascadeAccount cascadeAccount) {
        if (!overriewService.isMasterHead()) {
            TxAccountPermissionsDto pNow = txAccountPermissionService.universalGetPermissions(TianxiaoPCContext.getOrgId(),
                    cascadeAccount.getId(), Lists.newArrayList(TXPermissionConst.FINANCE_MANAGEMENT.getPCode()));
            // Both the APP and the PC entries must exist, otherwise the check cannot be made and
            // the call fails.
            if (null == pNow || CollectionUtils.isEmpty(pNow.getAPPps()) || CollectionUtils.isEmpty(pNow.getPCps())) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "权限校验异常");
            }

            // The current finance type is the bitwise OR of the APP and PC values, for example 1 |
            // 0 = 1. The request must carry exactly that value, and a missing entry also fails.
            Integer hasType = pNow.getAPPps().get(0).getPType() | pNow.getPCps().get(0).getPType();
            if (!hasType.equals(pTypeMap.get(TXPermissionConst.FINANCE_MANAGEMENT.getPCode()))) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "总校主管无法设置子帐号资金管理权限!");
            }
        }

        // Changes are gathered in tempMap while keySet is being iterated and written back
        // afterwards. Requests that leave class arrangement out, or do not set it to OWN, are not
        // changed.
        Map<Long, Integer> tempMap = Maps.newHashMap();
        for (Long pCode : pTypeMap.keySet()) {
            if (pCode.equals(TXPermissionConst.IF_CLASS_ARRANGE.getPCode())) { // 排课权限
                if (pTypeMap.get(pCode).equals(TXPermissionHasType.OWN.getCode())) { // 包含该权限
                    if (cascadeAccount.getAccountType() == CascadeType.MANAGER.getValue()) {
                        // 主管
                        tempMap.put(pCode, TXPermissionHasType.OWN.getCode());
                    }
                    if (cascadeAccount.getAccountType() == CascadeType.STAFF.getValue()) {
                        // 员工
                        tempMap.put(pCode, TXPermissionHasType.LOST.getCode());
                    }
                }
            }
        }
        for (Long pCode : tempMap.keySet()) {
            pTypeMap.put(pCode, tempMap.get(pCode));
        }
    }

    /**
     * Sends a status change to a handler by account type. DIRECTOR and STAFF share one handler,
     * and master-principal or unknown types do nothing.
     */
    @Override
    public void modAccountStatus(ModAccountRequest request) {
        CampusAccountType accountType = CampusAccountType.getTypeByCode(request.getType());
        switch (accountType) {
            case SLAVE_PRINCIPAL:
                modSlavePrincipalStatus(request);
                break;
            case DIRECTOR:
                modDirectorStatus(request);
                break;
            case STAFF:
                modDirectorStatus(request);
                break;
            default:
                break;
        }
    }

    /**
     * Freezes or re-enables a branch campus of the logged-in master. NORMAL is refused when the
     * org now has its own master row, meaning it runs independently; otherwise the campus is
     * re-added to HagService. FIRE records a fire time, bumps the version and removes the campus
     * from HagService. Any other status writes nothing.
     */
    private void modSlavePrincipalStatus(ModAccountRequest request) {
        OrgAccount orgAccount = orgAccountService.getOrgAccountByNumber(request.getCampusNumber());
        //冻结，启用分校

        OrgSubAccount subAccount = orgSubAccountService.getSlaveIgnoreStatus(orgAccount.getId(), TianxiaoPCContext.getOrgId());
        if (request.getStatus().intValue() == OrgSubAccountStatus.NORMAL.getCode().intValue()) {
            OrgSubAccount mainAcc = orgSubAccountService.getMaster(orgAccount.getId());//已独立开通天校账号的不能启用
            if (null != mainAcc) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "该账号已经独立开通天校账号,无法启用");
            }
            subAccount.setStatus(request.getStatus());
            subAccount.setUpdateTime(new Date());
            orgSubAccountService.update(subAccount);
            addToHag(orgAccount.getNumber());
        }
        if (request.getStatus().intValue() == OrgSubAccountStatus.FIRE.getCode().intValue()) {
            subAccount.setStatus(request.getStatus());
            subAccount.setFireTime(new Date());
            subAccount.setUpdateTime(new Date());
            subAccount.setAccountVersion(subAccount.getAccountVersion() + 1);
            orgSubAccountService.update(subAccount);
            delInHag(orgAccount.getNumber());
        }
    }

    /**
     * 将机构号从hag资源中移除
     *
     * @param orgNumber
     */
    private void delInHag(Integer orgNumber) {
        // The reverse of addToHag: the same three resource names and token properties. Each result
        // is only logged, and a null number returns without calling.
        log.info("del hag orgNumber:{}", orgNumber);
        if (orgNumber == null) {
            return;
        }
        List<Entity> entities = Lists.newArrayList();
        Entity entity = new Entity();
        entity.setName(orgNumber);
        entities.add(entity);
        WebResponse<String> result1 = hagService.delEntitiesOfResource(Long.valueOf(PropertiesReader.getValue("hag", "hag.token.id")),
                PropertiesReader.getValue("hag", "hag.token"), entities, "jigou_tianxiao_orgNumber");
        log.info("del hag {} in {} result:{}", orgNumber, "jigou_tianxiao_orgNumber", result1);
        WebResponse<String> result2 = hagService.delEntitiesOfResource(Long.valueOf(PropertiesReader.getValue("hag", "hag.token.id")),
                PropertiesReader.getValue("hag", "hag.token"), entities, "jigou_3810_orgNumber");
        log.info("del hag {} in {} result:{}", orgNumber, "jigou_3810_orgNumber", result2);
        WebResponse<String> result3 = hagService.delEntitiesOfResource(Long.valueOf(PropertiesReader.getValue("hag", "hag.token.id")),
                PropertiesReader.getValue("hag", "hag.token"), entities, "jigou_tixian_orgNumber");
        log.info("del hag {} in {} result:{}", orgNumber, "jigou_tixian_orgNumber", result3);
    }

    /**
     * Changes a cascade account's status. Reactivating to VALID has to fit within the shared
     * quota, with the same arithmetic as addAccount. PAUSE saves the status and then releases the
     * account's leads and head-teacher links, and a release failure throws. Any other status
     * writes nothing.
     */
    private void modDirectorStatus(ModAccountRequest request) {
        TXAccount txAccount = txAccountDao.getByOrgId(TianxiaoPCContext.getOrgId(), TXAccountStatus.VALID.getCode());
        if (request.getStatus().intValue() == TXCascadeAccountStatus.VALID.getCode().intValue()) {
            if (txAccount == null) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "账户不存在");
            }
            List<Integer> orgIds = Lists.newArrayList();
            orgIds.add(TianxiaoPCContext.getOrgId());
            List<OrgSubAccount> subAccounts = orgSubAccountService.getSlavesIgnoreStatus(TianxiaoPCContext.getOrgId(), null);
            if (CollectionUtils.isNotEmpty(subAccounts)) {
                for (OrgSubAccount subAccount : subAccounts) {
                    orgIds.add(subAccount.getOrgId());
                }
            }
            Integer count = txCascadeAccountDao.getCountByOrgIds(orgIds);
            // With cascadeAccountCount 20, campusCount 5 and 15 counted accounts, 16 > 15 blocks
            // the reactivation.
            if ((count + 1) > (txAccount.getCascadeAccountCount() - txAccount.getCampusCount())) {
                throw new BussinessException(CrmErrorCode.EXCESS_CASCADE_ACCOUNT_COUNT);
            }

        }
        TXCascadeAccount cascadeAccount = txCascadeAccountDao.getById(request.getCascadeId());
        if (request.getStatus().intValue() == TXCascadeAccountStatus.VALID.getCode().intValue() || request.getStatus().intValue() == TXCascadeAccountStatus.PAUSE.getCode().intValue()) {
            cascadeAccount.setStatus(request.getStatus());
            cascadeAccount.setAccountVersion(cascadeAccount.getAccountVersion() + 1);
            txCascadeAccountDao.update(cascadeAccount);
            // The status update has already been issued when the release runs, so a failure here
            // throws after that write.
            if (request.getStatus().intValue() == TXCascadeAccountStatus.PAUSE.getCode().intValue()) {
                try {
                    releaseConsulter(cascadeAccount.getId().longValue());
                    orgCourseDao.batchUpdateHeadTeacher(orgAccountDao.getAccountById(cascadeAccount.getOrgId()).getNumber(), cascadeAccount.getId(), -1);
                } catch (Exception e) {
                    log.error("modDirectorStatus - releaseConsulter - cascadeAccount:{}", cascadeAccount.getId());
                    log.error("modDirectorStatus - releaseConsulter - error:{}", e);
                    throw new BusinessException("释放线索失败，可尝试手动清空账号线索后再进行此操作。");
                }
            }
        }
    }

    /**
     * Releases every lead held by one cascade account using a single timestamp, then records a
     * PUSH_MANUAL log per lead. Three callers run it before pausing, moving or deleting an
     * account.
     */
    public void releaseConsulter(Long cascadeId) {
        Date now = new Date();
        List<Long> consulterIds = consultUserDao.listConsulterUserIdsByCascade(cascadeId);
        log.info("modAccountStatus - consulter - Release - consulterIds:{}, size:{},time:{}", consulterIds, consulterIds.size(), now.getTime());
        if (CollectionUtils.isNotEmpty(consulterIds)) {
            consultUserDao.release(consulterIds, now);
            List<TxConsulterOperationLog> manualLogs = new ArrayList<>();
            // Logs are flushed when i % 100 == 0 or at the last index. For 250 leads that gives
            // batches of 1, 100, 100 and 49. Inside the loop the variable named log hides the
            // class logger.
            for (int i = 0; i < consulterIds.size(); i++) {
                TxConsulterOperationLog log = new TxConsulterOperationLog(consulterIds.get(i), Flag.NULL.getLong(),
                        Flag.NULL.getLong(), ConsulterOperation.PUSH_MANUAL);
                manualLogs.add(log);
                if ((i % 100 == 0) || (i == consulterIds.size() - 1)) {
                    txConsulterOperationLogDao.saveAll(manualLogs);
                    manualLogs.clear();
                }
            }
        }
    }

    /**
     * Lists the master and all its slaves, whatever their status, with name, type, logo and
     * number. Org info and accounts are fetched in one batch each. Logos are fetched one campus at
     * a time. Every org needs both an info row and an account row, because both are dereferenced.
     */
    @Override
    public List<SimpleCampusDto> getAllCampusList(Integer masterOrgId) {
        List<OrgSubAccount> slaves = orgSubAccountService.getMasterAndSlaves(masterOrgId, null);
        Set<Integer> orgIdSet = slaves.stream().map(orgSubAccount -> orgSubAccount.getOrgId()).collect(Collectors.toSet());

        // A raw Map is used here, so each value has to be cast back to OrgInfo when it is read.
        Map orgInfoMap = new HashMap<Integer, OrgInfo>();
        if (!orgIdSet.isEmpty()) {
            List<OrgInfo> infos = orgInfoDao.getOrgInfos(orgIdSet);
            orgInfoMap = CollectionHelper.toKeyMap(infos, "orgId");
        }

        Map<Integer, OrgAccount> accountMap = new HashMap<>();
        if (!orgIdSet.isEmpty()) {
            List<OrgAccount> accounts = orgAccountDao.getByIds(orgIdSet);
            accountMap = CollectionHelper.toKeyMap(accounts, "id");
        }

        List<SimpleCampusDto> ret = new ArrayList<>();
        for (OrgSubAccount subAccount : slaves) {
            SimpleCampusDto dto = new SimpleCampusDto();
            OrgInfo info = (OrgInfo) orgInfoMap.get(subAccount.getOrgId());
            OrgAccount account = accountMap.get(subAccount.getOrgId());
            dto.setCampusName(info.getShortName());
            dto.setCampusType(subAccount.getAccountType());
            dto.setLogo(orgInfoService.getLogo(subAccount.getOrgId()));
            dto.setOrgNumber(account.getNumber());
            ret.add(dto);
        }
        return ret;
    }

    /**
     * Lists the campuses a visitor may switch to. Without a keyword, paging is pushed down to the
     * sub-account query. With one, all campuses are loaded, filtered by name substring and paged
     * in memory, and pageDto's count is set. Frozen campuses (status not 0) are logged and left
     * out.
     */
    @Override
    public List<SimpleCampusDto> getCampusList(Integer loginOrgId, Integer loginCascadeId, Integer visitorOrgId, Integer visitorCascadeId, String keyword, PageDto pageDto) {
        PageDto page = null;
        if (StringUtils.isBlank(keyword)) {
            page = pageDto;
        }

        List<OrgSubAccount> slaves = new ArrayList<OrgSubAccount>();
        // A visitor logged in as a cascade account sees the whole campus family only as a
        // DIRECTOR. Other cascade types see only visitorOrgId's own campus, while a principal
        // visitor (no cascade id) sees the whole family.
        if ((null != visitorCascadeId) && (visitorCascadeId > 0)) {
            TXCascadeAccount account = txCascadeAccountDao.getById(visitorCascadeId);
            if (account.getAccountType() == CampusAccountType.DIRECTOR.getCode()) {
                slaves = orgSubAccountService.getMasterAndSlaves(visitorOrgId, page);
            } else {
                slaves.add(orgSubAccountService.getByOrgId(visitorOrgId));
            }
        } else {
            slaves = orgSubAccountService.getMasterAndSlaves(visitorOrgId, page);
        }

        // A LinkedHashSet keeps the query order while removing duplicate org ids.
        Set<Integer> orgIdSet = new LinkedHashSet<>();
        if (slaves != null && slaves.size() > 0) {
            for (OrgSubAccount account : slaves) {
                orgIdSet.add(account.getOrgId());
            }
        }

        Map orgInfoMap = new HashMap<Integer, OrgInfo>();
        if (!orgIdSet.isEmpty()) {
            List<OrgInfo> infos = orgInfoDao.getOrgInfos(orgIdSet);
            orgInfoMap = CollectionHelper.toKeyMap(infos, "orgId");
        }

        Map<Integer, OrgAccount> accountMap = new HashMap<>();
        if (!orgIdSet.isEmpty()) {
            List<OrgAccount> accounts = orgAccountDao.getByIds(orgIdSet);
            accountMap = CollectionHelper.toKeyMap(accounts, "id");
        }

        List<SimpleCampusDto> ret = new ArrayList<>();
        for (OrgSubAccount subAccount : slaves) {
            if (subAccount.getStatus() == 0) {
                SimpleCampusDto dto = new SimpleCampusDto();
                OrgInfo info = (OrgInfo) orgInfoMap.get(subAccount.getOrgId());
                OrgAccount account = accountMap.get(subAccount.getOrgId());
                dto.setCampusName(info.getShortName());
                dto.setCampusType(subAccount.getAccountType());
                dto.setLogo(orgInfoService.getLogo(subAccount.getOrgId()));
                dto.setOrgNumber(account.getNumber());
                ret.add(dto);
            } else {
                log.info("Account forbidden.account={}", subAccount);
            }
        }
        if (StringUtils.isNotBlank(keyword)) {
            log.info("search campus,keyword={}", keyword);

            Iterator<SimpleCampusDto> iter = ret.iterator();

            while (iter.hasNext()) {
                if (!iter.next().getCampusName().contains(keyword)) {
                    iter.remove();
                }
            }
            pageDto.setCount(ret.size());
            if (ret.size() > 0) {
                // In-memory paging after the keyword filter. With pageNum 3, pageSize 10 and 24
                // matches, start is 20 and end is min(30, 24) = 24, so 4 rows are returned. A page
                // past the end clamps to an empty sublist.
                int start = (pageDto.getPageNum() - 1) * pageDto.getPageSize();
                start = Math.min(start, ret.size());
                int end = pageDto.getPageNum() * pageDto.getPageSize();
                end = Math.min(end, ret.size());
                return ret.subList(start, end);
            }
        }
        return ret;
    }

    /**
     * Lists the roles one person can switch between in orgId. The org-principal role appears when
     * that person's mobile is the org's login mobile; it is skipped when the sub-account status is
     * not 0 and has cascadeId 0. Each non-paused cascade account the person's credential holds in
     * orgId adds another role. With a cascade id, the person is identified by that account's
     * credential; without one, by the org's login mobile.
     */
    @Override
    public List<AccountRoleDto> getAccountRoleList(Integer orgId, Integer cascadeId) {
        List<AccountRoleDto> ret = new ArrayList<>();
        TXCascadeCredential credential = null;
        OrgAccount orgAccount = null;
        List<TXCascadeAccount> cascadeAccounts = new ArrayList<>();
        if ((null != cascadeId) && (cascadeId > 0)) {
            Map credentialMap = txCascadeCredentialDao.getTxCascadeNameAndAvatar(Arrays.asList(cascadeId));
            if ((credentialMap == null) || (credentialMap.isEmpty())) {
                log.info("Cascade id is not existed.orgId={},cascadeId={}", orgId, cascadeId);
                throw new ParameterException("子账号不存在");
            }
            // Only the first credential in the returned map is used.
            Iterator<TXCascadeCredential> iter = credentialMap.values().iterator();
            credential = iter.next();

            cascadeAccounts = txCascadeAccountDao.getByCIdAndOrgId(orgId, credential.getId());
            OrgAccount org = orgAccountDao.getAccountByMobile(credential.getMobile());
            // When the credential's mobile is not this org's login, orgAccount stays null and only
            // cascade roles are listed.
            if ((org == null) || (!org.getId().equals(orgId))) {
                log.info("Not current campus stuff.org={},currentOrgId={}", org, orgId);
            } else {
                orgAccount = org;
            }
        } else {
            orgAccount = orgAccountDao.getById(orgId);
            // Without a cascade id, the org's login mobile is looked up as a credential, so a
            // principal who is also staff sees those roles too.
            credential = txCascadeCredentialDao.getByMobile(orgAccount.getMobile());
            if (credential != null) {
                cascadeAccounts = txCascadeAccountDao.getByCIdAndOrgId(orgId, credential.getId());
            }
        }
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId);
        OrgSubAccount subAccount = orgSubAccountDao.getByOrgId(orgId);
        OrgAccount org = orgAccountDao.getAccountById(orgId);
        // All three org records must exist, otherwise the call fails before any role is built.
        if ((orgInfo == null) || (subAccount == null) || (org == null)) {
            log.info("Account orgInfo={},org={},subAccount={}", new Object[]{orgInfo, org, subAccount});
            throw new ParameterException("账号信息不存在");
        }

        if (orgAccount != null) {
            if (subAccount.getStatus() == 0) {
                AccountRoleDto roleDto = new AccountRoleDto();
                roleDto.setAvatar(orgInfoService.getLogo(orgAccount.getId()));
                roleDto.setCampusName(orgInfo.getShortName());
                roleDto.setUsername(orgInfo.getContacts());
                roleDto.setRoleName(CampusAccountType.getLabelByCode(subAccount.getAccountType()));
                roleDto.setMobile(orgAccount.getMobile());
                roleDto.setOrgNumber(orgAccount.getNumber());
                roleDto.setCascadeId(0);
                // When no logo is set, a fixed default image is used instead.
                if (StringUtils.isBlank(roleDto.getAvatar())) {
                    roleDto.setAvatar("https://img.example/21565943_l6z55rbz.png");
                }
                ret.add(roleDto);
            }
        }
        if ((cascadeAccounts != null) && (cascadeAccounts.size() > 0)) {
            for (TXCascadeAccount account : cascadeAccounts) {
                if (account.getStatus() == TXCascadeAccountStatus.PAUSE.getCode()) {
                    continue;
                }
                AccountRoleDto roleDto = new AccountRoleDto();
                roleDto.setAvatar(credential.getAvatar());
                if (StringUtils.isBlank(roleDto.getAvatar())) {
                    roleDto.setAvatar("https://img.example/21565943_l6z55rbz.png");
                }
                roleDto.setCampusName(orgInfo.getShortName());
                roleDto.setUsername(credential.getName());
                roleDto.setRoleName(CampusAccountType.getLabelByCode(account.getAccountType()));
                roleDto.setOrgNumber(org.getNumber());
                roleDto.setCascadeId(account.getId());
                roleDto.setMobile(credential.getMobile());
                ret.add(roleDto);
            }
        }

        return ret;
    }

    /**
     * Decides which master org a login may act for. masterOrgId is the parent for a branch login
     * and the org itself otherwise. The master is returned when the person is a non-paused
     * DIRECTOR in the master org, when their mobile is the master's login, or when the login is an
     * independent master without a cascade id. Anything else returns null, meaning the login is
     * limited to its own branch.
     */
    @Override
    public Integer getMasterOrgId(int loginOrgId, Integer cascadeId) {
        OrgSubAccount subAccount = orgSubAccountDao.getByOrgId(loginOrgId);
        int masterOrgId = loginOrgId;
        if (subAccount.getPid() > 0) {
            masterOrgId = subAccount.getPid();
        }

        OrgAccount loginOrg = orgAccountDao.getById(loginOrgId);

        if ((cascadeId != null) && (cascadeId > 0)) {
            TXCascadeAccount account = txCascadeAccountDao.getById(cascadeId);
            // Preconditions.checkNotNull throws NullPointerException when the cascade account is
            // missing; the credential is checked the same way below.
            Preconditions.checkNotNull(account);

            TXCascadeCredential credential = txCascadeCredentialDao.getById(account.getCredentialId());
            Preconditions.checkNotNull(credential);

            List<TXCascadeAccount> cascadeAccounts = txCascadeAccountDao.getByCIdAndOrgId(masterOrgId, credential.getId());
            // 检测子账号是否是主校区主管
            for (TXCascadeAccount cascadeAccount : cascadeAccounts) {
                // Paused accounts and any type other than DIRECTOR are skipped. A single active
                // DIRECTOR account in the master org is enough to grant the master.
                if ((cascadeAccount.getStatus() == TXCascadeAccountStatus.PAUSE.getCode()) ||
                        (cascadeAccount.getAccountType() != CampusAccountType.DIRECTOR.getCode())) {
                    continue;
                }
                return masterOrgId;
            }
            log.info("It is not master campus director.");
            // A cascade user whose mobile is the master org's own login is treated as the master
            // principal.
            OrgAccount org = orgAccountDao.getAccountByMobile(credential.getMobile());
            if ((org != null) && (org.getId().intValue() == masterOrgId)) {
                return masterOrgId;
            }
        } else {
            // A top-level org logged in without a cascade id is its own master.
            if (subAccount.getPid() == 0) {
                return loginOrgId;
            }

            // A branch principal gets the master when their mobile also holds an active DIRECTOR
            // account in the master org.
            TXCascadeCredential credential = txCascadeCredentialDao.getByMobile(loginOrg.getMobile());
            if (credential != null) {
                List<TXCascadeAccount> cascadeAccounts = txCascadeAccountDao.getByCIdAndOrgId(masterOrgId, credential.getId());
                for (TXCascadeAccount cascadeAccount : cascadeAccounts) {
                    if ((cascadeAccount.getStatus() == TXCascadeAccountStatus.PAUSE.getCode()) ||
                            (cascadeAccount.getAccountType() != CampusAccountType.DIRECTOR.getCode())) {
                        continue;
                    }
                    return masterOrgId;
                }
            } else {
                log.info("The mobile not band sub account.mobile={}", loginOrg.getMobile());
            }

            OrgAccount orgAccount = orgAccountDao.getById(subAccount.getPid());
            // A branch whose login mobile matches the master's login is treated as the master
            // principal, and the parent's id is returned.
            if (loginOrg.getMobile().equals(orgAccount.getMobile())) {
                return orgAccount.getId();
            }
            log.info("Branch campus head.");
        }
        return null;
    }
}
