/*
 * Implements StorageDao on JdbcTemplateDaoSupport, which the constructor binds to the Storage
 * entity; both lookups delegate to its getById and getByIds.
 */
package com.ixtavan.tianxiao.dal.storage.dao.impl;

import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class StorageDaoImpl extends JdbcTemplateDaoSupport<Storage> implements StorageDao {

    public StorageDaoImpl() {
        super(Storage.class);
    }

    @Override
    public Storage getStorageById(Long id) {
        return getById(id);
    }

    @Override
    public Map<Long, Storage> getStorageMapByIds(Collection<Long> ids) {
        // Ids with no matching row are absent from the map, so callers must handle a missing key.
        Map<Long, Storage> map = new HashMap<>();
        for (Storage storage : getByIds(ids)) {
            map.put(storage.getId(), storage);
        }
        return map;
    }
}
