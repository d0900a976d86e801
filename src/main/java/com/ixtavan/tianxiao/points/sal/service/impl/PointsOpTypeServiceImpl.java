/*
 * Manages a client's named operation types: creating, renaming, soft-deleting and listing them,
 * each scoped to the login user's clientId. saveOrUpdate picks the update or insert path from the
 * id, and both paths call doBefore first so a duplicate name within the client throws before any
 * write. del changes the row's status through the DAO rather than removing it, and getAll turns
 * the client's types into id-and-name pairs.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.points.common.exception.BusinessException;
import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.IdAndNameDto;
import com.ixtavan.tianxiao.points.dal.sys.dao.PointsOpTypeDao;
import com.ixtavan.tianxiao.points.dal.sys.po.PointsOpType;
import com.ixtavan.tianxiao.points.sal.service.PointsOpTypeService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Operation types are scoped by the client of the login user.
 */
@Service
public class PointsOpTypeServiceImpl implements PointsOpTypeService {

    @Autowired
    private PointsOpTypeDao pointsOpTypeDao;

    /**
     * A null, zero or negative id creates a new type. A positive id renames an existing one.
     */
    @Override
    public void saveOrUpdate(Long id, String name, BaseLoginUser token) {
        // The name check runs for a create and for a rename that changes the name. A name already
        // used in the client throws before anything is written.
        if (id != null && id > 0) {
            // The lookup is by id alone. Ownership is checked only in the condition below, by
            // comparing the stored clientId with the caller's.
            PointsOpType opType = pointsOpTypeDao.getById(id);
            // Renames only a type owned by the caller's client whose name actually changes.
            // Otherwise the call quietly does nothing.
            if (opType != null && Long.valueOf(token.getClientId()).equals(opType.getClientId())
                && !name.equals(opType.getName())) {
                doBefore(name, token.getClientId());
                opType.setName(name);
                opType.setUpdateTime(new Date());
                // Only name and updateTime are written, so clientId and createTime stay as stored.
                pointsOpTypeDao.update(opType, "name", "updateTime");
            }
        } else {
            doBefore(name, token.getClientId());
            // The constructor sets client and name. Both timestamps share one Date so they match
            // exactly.
            PointsOpType opType = new PointsOpType(token.getClientId(), name);
            Date now = new Date();
            opType.setCreateTime(now);
            opType.setUpdateTime(now);
            pointsOpTypeDao.save(opType);
        }
        
    }

    /**
     * Throws BusinessException when any operation type under this client already has this name.
     */
    void doBefore(String name, long clientId) {
        List<PointsOpType> opTypes = pointsOpTypeDao.getOpTypeByName(name, Sets.newHashSet(), clientId);
        if (CollectionUtils.isNotEmpty(opTypes)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, new StringBuilder("【").append(name).append("】操作类型已存在, 不能重复创建").toString());
        }
    }

    @Override
    public void del(long id, BaseLoginUser token) {
        // This is a soft delete. id and clientId travel in the same map as the new values, and
        // only delStatus and updateTime are named as fields to write.
        Map<String, Object> updateConditions = Maps.newHashMap();
        updateConditions.put("id", id);
        updateConditions.put("clientId", token.getClientId());
        updateConditions.put("delStatus", DeleteStatus.DELETED.getValue());
        updateConditions.put("updateTime", new Date());
        pointsOpTypeDao.update(updateConditions, "delStatus", "updateTime");
    }

    @Override
    public List<IdAndNameDto> getAll(BaseLoginUser token) {
        List<PointsOpType> result = pointsOpTypeDao.getOpTypeByClientId(token.getClientId());
        List<IdAndNameDto> data = Lists.newArrayList();
        // A null or empty DAO result gives an empty list, never null.
        if (CollectionUtils.isNotEmpty(result)) {
            result.stream().forEach(new Consumer<PointsOpType>() {
                // One field is reused across elements, but each call builds a new dto, so every
                // added item is distinct.
                IdAndNameDto subItem = null;
                @Override
                public void accept(PointsOpType opType) {
                    subItem = new IdAndNameDto(opType.getId(), opType.getName());
                    data.add(subItem);
                }
            });
        }
        return data;
    }

}
