package com.ixtavan.tianxiao.sqlbuilder.support;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The common data access of one PO type. Property arguments take property names or column names; "props"
 * left out (or empty) means all persisted properties.
 * <p>
 * The boolean of save/update/saveAll ("withNull"): false (also the default of the forms without it) skips the
 * properties whose value is null, so an insert leaves them to the column default and an update leaves them as
 * they are; true writes null values as well (update: sets the column to NULL). The "WithDefaultVal" methods are
 * the forms with true.
 * <p>
 * Condition maps: key = property (or column), value = a collection or array (IN) or a single value (=).
 */
public interface CommonDao<T> {

    /**
     * The row with this id, or null.
     */
    T getById(Serializable id, String... props);

    List<T> getByIds(Collection<?> ids, String... props);

    List<T> getAll(String... props);

    /**
     * One page ordered by id; fills in the page's count.
     */
    List<T> getByPage(PageDto pageDto, String... props);

    /**
     * Rows matching all conditions; pageDto may be null (all rows), else its count is filled in.
     */
    List<T> queryByCondition(Map<String, Object> condition, PageDto pageDto, String... props);

    /**
     * count([distinct] field) of the rows matching the conditions.
     */
    int countByCondition(Map<String, Object> condition, String field, boolean distinct);

    /**
     * count([distinct] countField) per value of groupField (keys converted to keyType).
     */
    <K> Map<K, Integer> groupCount(Map<String, Object> condition, String countField, String groupField,
            boolean distinct, Class<K> keyType);

    /**
     * Inserts the po; a generated key is written back to its id.
     */
    void save(T po);

    void save(T po, boolean withNull);

    void save(T po, String... props);

    void save(T po, boolean withNull, String... props);

    void saveAll(Collection<T> pos);

    void saveAll(Collection<T> pos, boolean withNull);

    void saveAll(Collection<T> pos, String... props);

    void saveAll(Collection<T> pos, boolean withNull, String... props);

    /**
     * Updates the row with the po's id.
     */
    void update(T po);

    void update(T po, boolean withNull);

    void update(T po, String... props);

    void update(T po, boolean withNull, String... props);

    /**
     * Sets each of setProps to params' value for it (null included); the other keys of params are the
     * conditions. Returns the number of rows changed.
     */
    int update(Map<String, Object> params, String... setProps);

    /**
     * update(po, true, props): null values are written too.
     */
    void updateWithDefaultVal(T po, String... props);

    /**
     * Sets one column of the row with this id; returns the number of rows changed.
     */
    int updateColumnValueById(Serializable id, String column, Object value);

    /**
     * save when the po has no id (null or 0), else update.
     */
    void saveOrUpdate(T po);

    void saveOrUpdate(T po, String... props);

    /**
     * saveOrUpdate writing null values too.
     */
    void saveOrUpdateWithDefaultVal(T po);

    int delById(Serializable id);

    int delByIds(Collection<?> ids);

    int delByCondition(Map<String, Object> condition);
}
