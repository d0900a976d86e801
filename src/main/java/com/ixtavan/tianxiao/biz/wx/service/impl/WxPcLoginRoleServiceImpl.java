/*
 * Serves a WeChat-to-PC login flow keyed by a mobile number. getWxPcLoginRoleList gathers the
 * roles the mobile can enter as: the org account matched by mobile, plus every cascade account
 * tied to the mobile's credential. It keeps only sub-accounts that are online and in normal
 * status, and flags the role used at the last login. Every role in one listing carries the same
 * random UUID. createJumpTokenCache stores that UUID in Redis under a per-mobile key for five
 * minutes, and validateJumpToken consumes it on a match. Password checks and changes look up the
 * org account first and fall back to the cascade credential.
 */
package com.ixtavan.tianxiao.biz.wx.service.impl;

import com.ixtavan.tianxiao.biz.wx.dto.response.WxPcLoginRoleDto;
import com.ixtavan.tianxiao.biz.wx.service.WxPcLoginRoleService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.OrgSubAccountStatus;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.dal.wx.dao.WxMobileLastLoginDao;
import com.ixtavan.tianxiao.dal.wx.po.WxMobileLastLogin;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.api.OrgAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgSubAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.util.encrypt.PasswordUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WxPcLoginRoleServiceImpl implements WxPcLoginRoleService {
    private static final Logger log = LoggerFactory.getLogger(WxPcLoginRoleServiceImpl.class);

    @Autowired
    private OrgAccountService orgAccountService;
    @Autowired
    private OrgInfoService orgInfoService;
    @Autowired
    private OrgSubAccountService orgSubAccountService;
    @Autowired
    private TxCascadeCredentialService txCascadeCredentialService;
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;
    @Autowired
    private WxMobileLastLoginDao wxMobileLastLoginDao;
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Jump-token lifetime in seconds, passed to Redis expire: 5 × 60 = 300.
     */
    private static final int JUMP_TOKEN_LAST_TIME = 5 * 60; //五分钟

    @Override
    public List<WxPcLoginRoleDto> getWxPcLoginRoleList(String mobile) {
        // commons-lang3 isNumeric returns false for null, empty strings and anything with
        // non-digit characters, so all of these are rejected here.
        if (!StringUtils.isNumeric(mobile)) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "手机号码错误!");
        }

        OrgAccount account = orgAccountService.getOrgAccountByMobile(mobile);

        // The sub-account is looked up with the org account's id used as the org id.
        OrgSubAccount orgSubAccount = account == null ? null : orgSubAccountService.getByOrgId(account.getId());

        TXCascadeCredential credential = txCascadeCredentialService.getByMobile(mobile);
        // With no credential, the cascade list is empty, so the loop below adds nothing and the
        // batch lookup receives an empty key set.
        List<TXCascadeAccount> cascades = null == credential ? new ArrayList<>() : txCascadeAccountDao.getByCredentialId(credential.getId());

        // Groups cascade accounts by org id. One mobile may hold several cascade accounts in the
        // same org, and each one becomes its own role entry.
        ArrayListMultimap<Integer, TXCascadeAccount> multimap = ArrayListMultimap.create();
        for (TXCascadeAccount cascadeAccount : cascades) {
            multimap.put(cascadeAccount.getOrgId(), cascadeAccount);
        }

        List<OrgSubAccount> cascadeOrgSubAccounts = orgSubAccountService.getByOrgIds(multimap.keySet());

        List<WxPcLoginRoleDto> result = Lists.newArrayList();
        // One UUID is shared by every role built in this call.
        String uuid = UUID.randomUUID().toString();
        // The org role is added first, and only when its sub-account's online flag is true and its
        // status is NORMAL.
        if (null != orgSubAccount && orgSubAccount.getOnlineType() == Flag.TRUE.getInt()
                && orgSubAccount.getStatus() == OrgSubAccountStatus.NORMAL.getCode()) {
            result.add(makeWxPcLoginRoleDto(orgSubAccount, null, mobile, uuid));
            log.info("wx headmaster add role...");
        }

        // For each qualifying org, adds one role per cascade account of this mobile in that org.
        for (OrgSubAccount subAccount: cascadeOrgSubAccounts) {
            if (subAccount.getOnlineType() == Flag.TRUE.getInt() && subAccount.getStatus() == OrgSubAccountStatus.NORMAL.getCode()) {
                for (TXCascadeAccount cascadeAccount : multimap.get(subAccount.getOrgId())) {
                    result.add(makeWxPcLoginRoleDto(subAccount, cascadeAccount, mobile, uuid));
                    log.info("wx cascade add role...");
                }
            }
        }

        //获取上一次登录是哪个角色
        WxMobileLastLogin lastLogin = wxMobileLastLoginDao.getByMobile(mobile);
        // The last-login record is read after the list is built, so that the matching role can be
        // flagged.
        findLastLogin(lastLogin, result);
        return result;
    }

    /**
     * Does nothing when there is no record or no roles. Matches on org id and cascade id compared
     * as ints. The org role carries cascade id 0, so a record with cascade id 0 flags the org
     * role.
     */
    private void findLastLogin(WxMobileLastLogin lastLogin, List<WxPcLoginRoleDto> result) {
        if (null == lastLogin || CollectionUtils.isEmpty(result)) {
            return;
        }

        for (WxPcLoginRoleDto dto : result) {
            WxPcLoginRoleDto.WxPcAuth wxPcAuth = dto.getWxPcAuth();
            if (wxPcAuth.getOrgId().intValue() == lastLogin.getOrgId().intValue()
                    && wxPcAuth.getCascadeId().intValue() == lastLogin.getCascadeId().intValue()) {
                dto.setLastLogin(Flag.TRUE.getInt());
            }
        }
    }

    private WxPcLoginRoleDto makeWxPcLoginRoleDto(OrgSubAccount orgSubAccount, TXCascadeAccount cascadeAccount
            , String mobile, String uuid) {
        // A null cascadeAccount means the org's own role. Its auth then carries cascade id 0.
        boolean isOrg = null == cascadeAccount;

        WxPcLoginRoleDto.WxPcAuth wxPcAuth  = new WxPcLoginRoleDto.WxPcAuth(orgSubAccount.getOrgId()
                , isOrg ? 0 : cascadeAccount.getId().intValue(), mobile, uuid);

        WxPcLoginRoleDto result = new WxPcLoginRoleDto();
        // For an org role, pid 0 gives PRESIDENT and any other pid gives BRANCH_SCH_PRESIDENT. A
        // cascade role takes its account's accountType. The role name is then derived from
        // whichever type was chosen.
        result.setRoleType(isOrg ? orgSubAccount.getPid() == 0 ? RoleType.PRESIDENT.type : RoleType.BRANCH_SCH_PRESIDENT.type : cascadeAccount.getAccountType());
        result.setRoleTypeName(RoleType.getRoleType(result.getRoleType()).desc);
        result.setOrgName(orgInfoService.getOrgInfoByOrgId(orgSubAccount.getOrgId()).getShortName());
        result.setCampusLogoUrl(orgSubAccount.getCoverUrl());

        // Every role starts as not-last-login, and findLastLogin flips the one that matches.
        result.setLastLogin(Flag.FALSE.getInt());

        result.setWxPcAuth(wxPcAuth);
        result.createWxPcJumpToken();
        return result;
    }

    @Override
    public boolean createJumpTokenCache(final String mobile, final String uuid) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(mobile), "mobile is empty!");
        Preconditions.checkArgument(StringUtils.isNotEmpty(uuid), "uuid is empty!");

        // Deletes any earlier token first, because setNX only stores the value when the key is
        // absent. Without this delete, a live old token would make the new one fail.
        delJumpTokenCache(mobile);

        Boolean result = redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                String key = getKey(mobile);
                // expire runs whether or not setNX stored the value, so it also resets the TTL of
                // any key that is already there.
                boolean result = connection.setNX(key.getBytes(), uuid.getBytes());
                connection.expire(key.getBytes(), JUMP_TOKEN_LAST_TIME);
                return result;
            }
        });

        // A null result from execute is reported as false.
        return null == result ? false : result.booleanValue();
    }

    @Override
    public boolean validateJumpToken(final String mobile, final String uuid) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(mobile), "mobile is empty!");
        Preconditions.checkArgument(StringUtils.isNotEmpty(uuid), "uuid is empty!");

        String cachedUuid = redisTemplate.execute(new RedisCallback<String>() {
            @Override
            public String doInRedis(RedisConnection connection) throws DataAccessException {
                String key = getKey(mobile);
                byte[] value = connection.get(key.getBytes());
                // A missing or empty value becomes null, and StringUtils.equals with the non-empty
                // uuid then yields false.
                String result = ArrayUtils.isNotEmpty(value) ? new String(value) : null;
                return result;
            }
        });
        boolean result = StringUtils.equals(uuid, cachedUuid);
        log.info("cachedUUid exists:{}, matched:{}", cachedUuid != null, result);
        // A matching token is deleted so it works only once. On a mismatch the token stays in
        // place until it expires.
        if (result) {
            delJumpTokenCache(mobile);
        }

        return result;
    }

    @Override
    public boolean validatePassword(String mobile, String password) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(mobile), "mobile is empty!");
        Preconditions.checkArgument(StringUtils.isNotEmpty(password), "password is empty!");

        // An org account for the mobile takes precedence. The cascade credential is consulted only
        // when no org account exists.
        OrgAccount orgAccount = orgAccountService.getOrgAccountByMobile(mobile);
        if (null != orgAccount) {
            try {
                return PasswordUtil.validatePassword(password, orgAccount.getPassword());
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                log.error("password validate error:{}", e);
                return false;
            }
        } else {
            TXCascadeCredential txCascadeCredential = txCascadeCredentialService.getByMobile(mobile);
            if (null != txCascadeCredential) {
                try {
                    // A blank stored password raises a business error that asks the user to
                    // recover the password first. Hash algorithm errors are logged and reported as
                    // false.
                    if (StringUtils.isBlank(txCascadeCredential.getPassword())) {
                        throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "请尝试先找回密码再进行登录");
                    }
                    return PasswordUtil.validatePassword(password, txCascadeCredential.getPassword());
                } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                    log.error("password validate error:{}", e);
                    return false;
                }
            } else {
                // A mobile with neither an org account nor a cascade credential fails validation.
                return false;
            }
        }
    }

    /**
     * Uses the same precedence as validatePassword, so only one store is updated: the org account
     * if present, otherwise the cascade credential. It returns false when neither exists. The
     * method runs in a transaction that rolls back on any exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean changePassword(String mobile, String newPwd) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(mobile), "mobile is empty!");
        Preconditions.checkArgument(StringUtils.isNotEmpty(newPwd), "newPwd is empty!");

        OrgAccount orgAccount = orgAccountService.getOrgAccountByMobile(mobile);
        if (null != orgAccount) {
            orgAccountService.modifyPassword(orgAccount.getId(), PasswordUtil.createHash(newPwd));
            return true;
        } else {
            TXCascadeCredential txCascadeCredential = txCascadeCredentialService.getByMobile(mobile);
            if (null != txCascadeCredential) {
                txCascadeCredentialService.modifyPassword(txCascadeCredential.getId(), PasswordUtil.createHash(newPwd));
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns what Redis del reports, the number of keys removed, which is 0 when no token
     * existed.
     */
    private Long delJumpTokenCache(final String mobile) {
        Long result = redisTemplate.execute(new RedisCallback<Long>() {
            @Override
            public Long doInRedis(RedisConnection connection) throws DataAccessException {
                String key = getKey(mobile);
                Long result = connection.del(key.getBytes());
                return result;
            }
        });

        return result;
    }

    private String getKey(String mobile) {
        // One key per mobile, so each mobile holds at most one live jump token.
        return RedisKeyEnums.WX.WANGXIAO_PC_JUMP_TOKEN_PREFIX.getRedisKey() + mobile;
    }
}
