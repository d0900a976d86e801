/*
 * Data access for storage rows: the CommonDao operations, plus lookups of one file or of several
 * files keyed by id.
 */
package com.ixtavan.tianxiao.dal.storage.dao;

import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Map;

public interface StorageDao extends CommonDao<Storage> {

    Storage getStorageById(Long id);

    /** The files of the ids, by id. */
    Map<Long, Storage> getStorageMapByIds(Collection<Long> ids);
}
