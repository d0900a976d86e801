/*
 * Exercises TxAccountPermissionService in a live Spring context. The cases cover the permission
 * listing and checks for an org's principal, auth modules derived from account permission rows,
 * the URL and token handed to the doorgod service, and the startup hook that picks a trial
 * account. Helpers insert the rows each case needs: permissions, president role links keyed by VIP
 * level, and an org built from a campus, an info row and a TXAccount. All ids are random so that
 * runs do not collide. The trial test also talks over HTTP to the hag service, whose address comes
 * from configuration.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.ApplicationAuthConfigDao;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxAccountPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TXPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxRolePermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.ApplicationAuthConfig;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TXPermission;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxAccountPermission;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxRolePermission;
import com.ixtavan.tianxiao.sal.organization.constant.ClientType;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.AuthorityDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.pcAuthority.PermissionDto;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxAccountPermissionServiceImplTest {

    @Autowired
    private TxAccountPermissionService permissionService;
    @Autowired
    private TxAccountPermissionServiceImpl permissionServiceImpl;
    @Autowired
    private TXPermissionDao permissionDao;
    @Autowired
    private TxRolePermissionDao rolePermissionDao;
    @Autowired
    private TXAccountDao txAccountDao;
    @Autowired
    private OrgSubAccountDao subAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private ApplicationAuthConfigDao menuDao;
    @Autowired
    private TxAccountPermissionDao accountPermissionDao;

    @Test
    void principalPermissionsFollowTheVersionAndTheModulesOfTheAccount() {
        // The random VIP level ties the two role permissions below to the account created for this
        // org.
        int orgId = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        int vipLevel = ThreadLocalRandom.current().nextInt(100_000, 1_000_000);
        long plainCode = ThreadLocalRandom.current().nextLong(10_000_000L, 2_000_000_000L);
        // Both role rows store pType 0. Even so, the assignment menu is later expected as type 1
        // while the account's module list is empty, so its reported type depends on the account's
        // modules and not only on the role row.
        rolePermission(vipLevel, permission(plainCode), 0);
        rolePermission(vipLevel, permission(TXPermissionConst.ASSIGNMENT_MENU.getPCode()), 0);
        TXAccount account = org(orgId, vipLevel, "");

        // A null second argument is used throughout for the principal's own view. The plain code
        // is expected with type 0 and the assignment menu with type 1, which the type helper reads
        // as not had.
        assertEquals(0, type(permissionService.findAuths((long) orgId, null, DeviceType.PC.getCode()), plainCode));
        assertEquals(1, type(permissionService.findAuths((long) orgId, null, DeviceType.PC.getCode()),
                TXPermissionConst.ASSIGNMENT_MENU.getPCode()));
        // checkPermission is expected to pass for the granted code and to fail for plainCode + 1,
        // a neighbouring code that was not granted here.
        assertTrue(permissionService.checkPermission((long) orgId, null, DeviceType.PC, plainCode));
        assertFalse(permissionService.checkPermission((long) orgId, null, DeviceType.PC, plainCode + 1));

        // Once the account lists the HW client code as its module, the assignment menu is expected
        // to turn to type 0 and the role is expected to be reported as PRESIDENT.
        account.setModuleAuth(String.valueOf(ClientType.HW.getCode()));
        // Only the moduleAuth column is named in the update, so the other fields of the account
        // row stay as they were saved.
        txAccountDao.update(account, "moduleAuth");
        AuthorityDto auths = permissionService.findAuths((long) orgId, null, DeviceType.PC.getCode());
        assertEquals(RoleType.PRESIDENT.type.longValue(), auths.getRole().longValue());
        assertEquals(0, type(auths, TXPermissionConst.ASSIGNMENT_MENU.getPCode()));
    }

    @Test
    void theAuthModulesOfAnAccountAreTheMenusOfItsPermissions() {
        int uId = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        // Each name yields a menu whose module code is made unique by uId. Each menu then gets one
        // PC account permission with uType 2 and pType 1 that points at the menu.
        for (String name : new String[] {"排课", "收费"}) {
            ApplicationAuthConfig menu = new ApplicationAuthConfig();
            menu.setModuleCode(name + uId);
            menu.setModuleName(name);
            menuDao.save(menu);
            TxAccountPermission permission = new TxAccountPermission();
            permission.setUId(uId);
            permission.setUType(2);
            // The menu id exists only after save, so the menu must be saved before the permission
            // row that refers to it.
            permission.setPId(menu.getId().intValue());
            permission.setPType(1);
            permission.setDeviceType(DeviceType.PC.getCode());
            accountPermissionDao.save(permission);
        }

        // The expected tags are the menus' module codes in the order they were inserted, each with
        // type 1.
        List<PermissionDto> modules = permissionService.listAllAuthModules(1, DeviceType.PC.getCode(), (long) uId, 2);
        assertEquals(Arrays.asList("排课" + uId, "收费" + uId), modules.stream().map(PermissionDto::getTag).collect(Collectors.toList()));
        assertEquals(Arrays.asList(1, 1), modules.stream().map(PermissionDto::getType).collect(Collectors.toList()));
    }

    @Test
    void doorgodUrlCarriesATokenOfThePrincipal() {
        int orgId = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        // The org helper sets the short name to S followed by the org id and the contact to Boss
        // followed by the org id. The token is expected to carry these as orgName and userName.
        org(orgId, 1, "");
        String url = permissionService.getUniqDoorgodUrl((long) orgId, null, ClientType.HW.getCode(),
                DeviceType.PC.getCode());

        String doorgod = PropertiesReader.getValue("config", "TX_DOORGOD_URL");
        // The URL is expected to start with the configured doorgod base and the auth path, and to
        // end with the token.
        assertTrue(url.startsWith(doorgod + "/authrization/auth.do?token="), url);
        // The + 6 skips the six characters of token=. The rest is read as URL-safe Base64 of a
        // UTF-8 JSON object.
        JSONObject token = JSONObject.fromObject(new String(
                Base64.getUrlDecoder().decode(url.substring(url.indexOf("token=") + 6)), StandardCharsets.UTF_8));
        assertEquals(orgId, token.getLong("orgId"));
        assertEquals("Boss " + orgId, token.getString("userName"));
        assertEquals("S" + orgId, token.getString("orgName"));
        assertEquals(ClientType.HW.getCode(), token.getInt("clientType"));
        assertEquals(PropertiesReader.getValue("config", "TX_ASSIGNMENT_URL") + "/main.do",
                token.getString("redirectUrl"));
    }

    @Test
    void startHookTakesTheTrialAccountListedFirstByHag() throws Exception {
        // The random number identifies both the org account and a trial entry of the form
        // number#trial. The entry is added to the hag resource through the addEntity endpoint,
        // whose address is derived from the configured downloadList URL.
        int number = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        OrgAccount account = new OrgAccount();
        account.setNumber(number);
        orgAccountDao.save(account);
        String hag = PropertiesReader.getValue("hag", "hag.http.url.downloadList");
        Map<String, String> params = new HashMap<>();
        params.put("resource", "tianxiao_trial_account");
        params.put("name", number + "#trial");
        HttpClientUtils.doPost(hag.replace("/downloadList", "/addEntity"), params);

        // Runs the startup hook by hand, after the entry exists, so that it reads the updated
        // list.
        permissionServiceImpl.afterPropertiesSet();

        // Without a name, the same parameters ask downloadList for the whole resource. The number
        // before # in its first entry is expected to match the number of the static
        // trailOrgAccount.
        params.remove("name");
        String first = JSONObject.fromObject(HttpClientUtils.doPost(hag, params)).getJSONArray("data").getString(0);
        assertEquals(Integer.valueOf(first.split("#")[0]), TxAccountPermissionServiceImpl.trailOrgAccount.getNumber());
    }

    /**
     * Saves a permission with the given code and the name p followed by the code, and returns its
     * generated id.
     */
    private long permission(long code) {
        TXPermission permission = new TXPermission();
        permission.setCode(code);
        permission.setName("p" + code);
        permissionDao.save(permission);
        return permission.getId();
    }

    /**
     * Links an existing permission to the president role at the given VIP level on PC. The
     * permission is read back so that the link can also store its code. Ids are narrowed to int,
     * so they must fit in an int.
     */
    private void rolePermission(int vipLevel, long permissionId, int pType) {
        TXPermission permission = permissionDao.getById((int) permissionId);
        TxRolePermission rolePermission = new TxRolePermission();
        rolePermission.setVipLevel(vipLevel);
        rolePermission.setRoleType(RoleType.PRESIDENT.type);
        rolePermission.setPId((int) permissionId);
        rolePermission.setPCode(permission.getCode());
        rolePermission.setPType(pType);
        rolePermission.setDeviceType(DeviceType.PC.getCode());
        rolePermissionDao.save(rolePermission);
    }

    /**
     * Creates the rows an org needs: a campus with pid 0, an info row, and an active TXAccount
     * with status 1 and the given VIP level and module list. It returns the account so that a test
     * can change it afterwards.
     */
    private TXAccount org(int orgId, int vipLevel, String moduleAuth) {
        OrgSubAccount campus = new OrgSubAccount();
        campus.setOrgId(orgId);
        campus.setPid(0);
        campus.setOnlineType(0);
        campus.setIsdel(0);
        subAccountDao.save(campus);
        OrgInfo info = new OrgInfo();
        info.setOrgId(orgId);
        info.setShortName("S" + orgId);
        info.setContacts("Boss " + orgId);
        orgInfoDao.save(info);
        TXAccount account = new TXAccount();
        account.setOrgId(orgId);
        account.setVipLevel(vipLevel);
        account.setModuleAuth(moduleAuth);
        account.setStatus(1);
        account.setIsdel(0);
        txAccountDao.save(account);
        return account;
    }

    /** The type (0 has it, 1 not) of the permission of the code, -1 when it is not listed. */
    private static int type(AuthorityDto auths, long code) {
        // The first entry whose tag equals the code written in decimal wins. For example, code 42
        // matches the tag "42" but not "042".
        List<PermissionDto> permissions = auths.getHasPermissions();
        for (PermissionDto permission : permissions) {
            if (String.valueOf(code).equals(permission.getTag())) {
                return permission.getType();
            }
        }
        return -1;
    }
}
