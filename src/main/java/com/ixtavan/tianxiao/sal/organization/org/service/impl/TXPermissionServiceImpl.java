/*
 * Reads the permission table as maps keyed by id or code, as lists filtered by id, and as single
 * rows. listPcAccountAllAuth joins the role permission rows for the org's account with the full id
 * map from getAllTXPermissionsIDMap. That join takes the display name, falling back to the role
 * row's own name when the permission is gone from the table.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TXPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxRolePermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TXPermission;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxRolePermission;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.org.dto.auth.PcAccountCanSettingPermission;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXPermissionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The permission table (tx_permission): by id, and by code.
 */
@Service
public class TXPermissionServiceImpl implements TXPermissionService {

    @Autowired
    private TXPermissionDao txPermissionDao;
    @Autowired
    private TxRolePermissionDao txRolePermissionDao;
    @Autowired
    private TXAccountService txAccountService;

    @Override
    public Map<Integer, TXPermission> getAllTXPermissionsIDMap() {
        // LinkedHashMap keeps the DAO's row order. If a key repeats, the later row replaces the
        // earlier one but the key stays in its first position.
        Map<Integer, TXPermission> map = new LinkedHashMap<>();
        for (TXPermission permission : txPermissionDao.getAll()) {
            map.put(permission.getId(), permission);
        }
        return map;
    }

    @Override
    public Map<Long, TXPermission> getAllTXPermissionsCodeMap() {
        Map<Long, TXPermission> map = new LinkedHashMap<>();
        for (TXPermission permission : txPermissionDao.getAll()) {
            // Keyed by code. Two permissions sharing a code leave only the later one in the map.
            map.put(permission.getCode(), permission);
        }
        return map;
    }

    /** The permissions of the ids, keyed by id. */
    @Override
    public Map<Long, TXPermission> getTXPermissionsMap(List<Long> ids) {
        // Keys are widened to Long. An Integer key would never equal the caller's Long ids in
        // containsKey or get.
        Map<Long, TXPermission> map = new HashMap<>();
        if (CollectionUtils.isNotEmpty(ids)) {
            for (TXPermission permission : txPermissionDao.getByIds(ids)) {
                // Relies on getId returning a non-null Integer before widening.
                map.put(permission.getId().longValue(), permission);
            }
        }
        return map;
    }

    /** The permissions of the ids, in the order of the ids (unknown ids left out). */
    @Override
    public List<TXPermission> getTXPermissionsList(List<Long> ids) {
        Map<Long, TXPermission> map = getTXPermissionsMap(ids);
        List<TXPermission> list = new ArrayList<>();
        // Walking ids, not the map, keeps the caller's order and repeats. Example: ids [5, 9, 5]
        // with 9 unknown gives [p5, p5].
        if (ids != null) {
            for (Long id : ids) {
                if (map.containsKey(id)) {
                    list.add(map.get(id));
                }
            }
        }
        return list;
    }

    @Override
    public void saveAll(List<TXPermission> permissions) {
        txPermissionDao.saveAll(permissions);
    }

    /** The permissions of the ids. */
    @Override
    public List<TXPermission> getAllByPid(List<Integer> pid) {
        // A null or empty pid list gives an empty list without a query.
        return CollectionUtils.isEmpty(pid) ? new ArrayList<>() : txPermissionDao.getByIds(pid);
    }

    @Override
    public TXPermission getTXPermission(Long id) {
        // A null id gives null. Otherwise the Long id is narrowed to the int key the DAO takes.
        return id == null ? null : txPermissionDao.getById(id.intValue());
    }

    /**
     * The PC permissions a principal may grant staff: those of a director of the org's version, each with
     * whether the version holds it (pType of the role setting).
     */
    @Override
    public List<PcAccountCanSettingPermission> listPcAccountAllAuth(Integer orgId) {
        List<PcAccountCanSettingPermission> result = new ArrayList<>();
        TXAccount account = txAccountService.getTXAccountByOrgId(orgId);
        // An org with no service account gets an empty list.
        if (account == null) {
            return result;
        }
        // The whole table is loaded once so that each role row below is named without a separate
        // query per row.
        Map<Integer, TXPermission> permissions = getAllTXPermissionsIDMap();
        // Role rows for a director (CHARAGE) on PC at the account's vip level.
        for (TxRolePermission rolePermission : txRolePermissionDao.getTxRolePermissionsByVipLevelAndRole(
                account.getVipLevel(), RoleType.CHARAGE.type, DeviceType.PC.getCode())) {
            TXPermission permission = permissions.get(rolePermission.getPId());
            PcAccountCanSettingPermission dto = new PcAccountCanSettingPermission();
            dto.setPId(rolePermission.getPId());
            dto.setPCode(rolePermission.getPCode());
            // Uses the permission table's current name, and the role row's stored name only when
            // that id is no longer in the table.
            dto.setName(permission == null ? rolePermission.getName() : permission.getName());
            dto.setPType(rolePermission.getPType());
            result.add(dto);
        }
        return result;
    }
}
