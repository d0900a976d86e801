/*
 * Implements the common CRUD of one PO type on Spring's NamedParameterJdbcTemplate. Most
 * operations build a SingleSqlBuilder, either from a condition map by conditionBuilder or
 * directly, render its SQL, and pass its collected condition values as named parameters. Inserts
 * are the exception: save writes their SQL itself from the EntityMapping's table and columns. List
 * reads go through list, which also runs a count query when a page is set. Column-setting writes
 * go through updateWhere, which merges set values with condition values. The template is built
 * lazily from the injected ApplicationContext, so setApplicationContext must run before the first
 * query.
 */
package com.ixtavan.tianxiao.sqlbuilder.support;

import com.ixtavan.tianxiao.sqlbuilder.EntityMapping;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.exception.NonUniqueResultException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.GenericTypeResolver;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.util.ClassUtils;

/**
 * Base of the DAO implementations (Spring beans): {@link CommonDao} over the PO's table, plus the query helpers
 * the subclasses use with a {@link SingleSqlBuilder}. It runs on the DataSource bean named by the PO's
 * {@code @Entity(dataSourceBeanName)}, else on the program's default (primary) DataSource. See {@link CommonDao}
 * for the meaning of the boolean flags.
 */
public abstract class JdbcTemplateDaoSupport<T> implements CommonDao<T> {

    /**
     * Both constructors set it before building mapping and the row mapper from it.
     */
    private final Class<T> entityClass;
    /**
     * Holds table, column and property names, id metadata, and reflective get and set of PO
     * values.
     */
    private final EntityMapping<T> mapping;
    /**
     * Entity row mapper, reused by queryList and returned by mapperOf whenever the entity class
     * itself is requested.
     */
    private final RowMapper<T> rowMapper;
    private ApplicationContext applicationContext;
    /**
     * Created on first use by getNamedJdbcTemplate; volatile makes a stored template visible to
     * other threads.
     */
    private volatile NamedParameterJdbcTemplate namedJdbcTemplate;

    protected JdbcTemplateDaoSupport(Class<T> entityClass) {
        this.entityClass = entityClass;
        this.mapping = EntityMapping.of(entityClass);
        // Rows become T through the mapping, not through Spring's bean-property mapping.
        this.rowMapper = (rs, rowNum) -> mapping.mapRow(rs);
    }

    /**
     * Takes T from the subclass's generic superclass, e.g. {@code extends JdbcTemplateDaoSupport<OrgStudent>}.
     */
    @SuppressWarnings("unchecked")
    protected JdbcTemplateDaoSupport() {
        // getUserClass looks past a CGLIB proxy subclass to the declared DAO class, whose generic
        // superclass binds T.
        this.entityClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(ClassUtils.getUserClass(getClass()),
                JdbcTemplateDaoSupport.class);
        this.mapping = EntityMapping.of(entityClass);
        this.rowMapper = (rs, rowNum) -> mapping.mapRow(rs);
    }

    /**
     * Setter injection; the context is only read later, when getNamedJdbcTemplate looks up the
     * DataSource.
     */
    @Autowired
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public NamedParameterJdbcTemplate getNamedJdbcTemplate() {
        // Lazy so the DataSource lookup happens after injection, at first use.
        if (namedJdbcTemplate == null) {
            String name = mapping.getDataSourceBeanName();
            // An empty name looks the bean up by type, which needs one DataSource bean or a
            // primary one; otherwise the named bean is used.
            DataSource dataSource = StringUtils.isEmpty(name) ? applicationContext.getBean(DataSource.class)
                    : applicationContext.getBean(name, DataSource.class);
            namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
        }
        return namedJdbcTemplate;
    }

    // ---- helpers for subclasses ----

    protected SingleSqlBuilder<T> createSqlBuilder(String... selectProps) {
        // A new builder per call, so conditions and paging never carry over between queries.
        return new SingleSqlBuilder<>(entityClass, selectProps);
    }

    protected List<T> queryList(SingleSqlBuilder<T> builder) {
        return list(builder, rowMapper);
    }

    /**
     * Rows as E: a simple type (Long, String, Date ...) from the single selected column, else E's properties
     * from the column labels.
     */
    protected <E> List<E> queryList(SingleSqlBuilder<T> builder, Class<E> type) {
        // For example, Long.class reads one column per row, while a DTO class gets its properties
        // filled from column labels.
        return list(builder, mapperOf(type));
    }

    /**
     * The one matching row, or null; more than one throws {@link NonUniqueResultException}.
     */
    protected T uniqueResult(SingleSqlBuilder<T> builder) {
        return uniqueResult(builder, false);
    }

    /**
     * As {@link #uniqueResult(SingleSqlBuilder)}; forUpdate locks the row (SELECT ... FOR UPDATE).
     */
    protected T uniqueResult(SingleSqlBuilder<T> builder, boolean forUpdate) {
        // The SQL text is kept so the exception message shows which query matched several rows.
        String sql = builder.toSql(forUpdate);
        // Every matching row is fetched so that a second one can be detected; unlike list, no page
        // count is filled in.
        List<T> list = getNamedJdbcTemplate().query(sql, builder.collectConditionValue(), rowMapper);
        if (list.size() > 1) {
            throw new NonUniqueResultException(sql);
        }
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The single selected column (e.g. a count or sum) of the first row, or null when there is no row.
     */
    protected <E> E queryForObject(SingleSqlBuilder<T> builder, Class<E> type) {
        // Only the first row is used and extra rows are ignored; no page count is run.
        List<E> list = getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                new SingleColumnRowMapper<>(type));
        return list.isEmpty() ? null : list.get(0);
    }

    protected <E> List<E> queryForList(SingleSqlBuilder<T> builder, Class<E> type) {
        return list(builder, new SingleColumnRowMapper<>(type));
    }

    /**
     * Rows as maps keyed by label (property names and aggregate aliases).
     */
    protected List<Map<String, Object>> query2ListMap(SingleSqlBuilder<T> builder) {
        List<Map<String, Object>> list = getNamedJdbcTemplate().queryForList(builder.toSql(),
                builder.collectConditionValue());
        // Fills the page count the same way list does.
        fillPage(builder, list.size());
        return list;
    }

    /**
     * Deletes the rows matching the builder's conditions; returns their number.
     */
    protected int delete(SingleSqlBuilder<T> builder) {
        return getNamedJdbcTemplate().update(builder.toDeleteSql(), builder.collectConditionValue());
    }

    /**
     * Sets setProps (null values skipped) from po on the rows matching whereCondition; returns the number of
     * rows changed.
     */
    protected int update(Map<String, Object> whereCondition, T po, String... setProps) {
        // LinkedHashMap keeps the set clause in the order of the props.
        Map<String, Object> values = new LinkedHashMap<>();
        for (String p : propsOrAll(setProps)) {
            // Normalizes a property or column name to the property name, so the id check and
            // parameter keys compare like with like.
            String property = mapping.property(p);
            Object value = mapping.getValue(po, property);
            // The id is never set and null values are skipped, so passing no setProps writes every
            // non-null, non-id property of po.
            if (value != null && !property.equals(mapping.getIdProperty())) {
                values.put(property, value);
            }
        }
        // When nothing is left to set, updateWhere returns 0 without running SQL.
        return updateWhere(conditionBuilder(whereCondition), values);
    }

    // ---- CommonDao ----

    @Override
    public T getById(Serializable id, String... props) {
        SingleSqlBuilder<T> builder = createSqlBuilder(props);
        // uniqueResult returns null when no row has this id and throws NonUniqueResultException
        // when several do.
        builder.eq(mapping.getIdProperty(), id);
        return uniqueResult(builder);
    }

    @Override
    public List<T> getByIds(Collection<?> ids, String... props) {
        // Returns an empty list without querying, since an IN list needs at least one value.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<T> builder = createSqlBuilder(props);
        builder.in(mapping.getIdProperty(), ids);
        return queryList(builder);
    }

    @Override
    public List<T> getAll(String... props) {
        return queryList(createSqlBuilder(props));
    }

    @Override
    public List<T> getByPage(PageDto pageDto, String... props) {
        SingleSqlBuilder<T> builder = createSqlBuilder(props);
        // Ordering by id gives pages a fixed row order, so consecutive pages neither repeat nor
        // skip rows.
        builder.asc(mapping.getIdProperty());
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public List<T> queryByCondition(Map<String, Object> condition, PageDto pageDto, String... props) {
        SingleSqlBuilder<T> builder = conditionBuilder(condition, props);
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public int countByCondition(Map<String, Object> condition, String field, boolean distinct) {
        SingleSqlBuilder<T> builder = conditionBuilder(condition);
        if (distinct) {
            // The alias num labels the single selected column that queryForObject reads.
            builder.distinctCount(field, "num");
        } else {
            builder.count(field, "num");
        }
        Integer count = queryForObject(builder, Integer.class);
        // No result row counts as 0.
        return count == null ? 0 : count;
    }

    @Override
    public <K> Map<K, Integer> groupCount(Map<String, Object> condition, String countField, String groupField,
            boolean distinct, Class<K> keyType) {
        // groupField is selected so that each group's key comes back beside its count.
        SingleSqlBuilder<T> builder = conditionBuilder(condition, groupField);
        if (distinct) {
            builder.distinctCount(countField, "num");
        } else {
            builder.count(countField, "num");
        }
        builder.group(groupField);
        Map<K, Integer> result = new LinkedHashMap<>();
        // The key is read from column 1 and the count from column 2, so the select list must put
        // groupField before the count. LinkedHashMap keeps the database's row order.
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            @SuppressWarnings("unchecked")
            K key = (K) JdbcUtils.getResultSetValue(rs, 1, keyType);
            result.put(key, rs.getInt(2));
        });
        return result;
    }

    @Override
    public void save(T po) {
        save(po, false);
    }

    @Override
    public void save(T po, boolean withNull) {
        save(po, withNull, new String[0]);
    }

    @Override
    public void save(T po, String... props) {
        save(po, false, props);
    }

    @Override
    public void save(T po, boolean withNull, String... props) {
        // Copied into a mutable list because the id may be appended, and Arrays.asList views are
        // fixed-size.
        List<String> properties = new ArrayList<>(propsOrAll(props));
        String idProperty = mapping.getIdProperty();
        // Even with caller-chosen props, a non-empty id is inserted; save(po, "name") with id 42
        // writes both name and id.
        if (idProperty != null && !properties.contains(idProperty) && !isEmptyId(mapping.getValue(po, idProperty))) {
            properties.add(idProperty);
        }
        StringJoiner columns = new StringJoiner(", ", "(", ")");
        StringJoiner values = new StringJoiner(", ", "(", ")");
        MapSqlParameterSource params = new MapSqlParameterSource();
        for (String p : properties) {
            String property = mapping.property(p);
            Object value = mapping.getValue(po, property);
            // An empty id on a generated key is left out so that the database assigns it.
            boolean emptyGeneratedId = property.equals(idProperty) && mapping.isGeneratedId() && isEmptyId(value);
            // hasValue drops a property named twice (for example once as a column name and once as
            // a property name), which would otherwise repeat the column.
            if (emptyGeneratedId || (value == null && !withNull) || params.hasValue(property)) {
                continue;
            }
            columns.add(mapping.column(property));
            values.add(":" + property);
            params.addValue(property, value);
        }
        // Columns and placeholders are added in the same loop, so their positions always match.
        String sql = "insert into " + mapping.getTable() + " " + columns + " values " + values;
        // With a generated id of null or 0 this branch runs, and the key the database returns is
        // written into the po's id property.
        if (mapping.isGeneratedId() && isEmptyId(mapping.getValue(po, idProperty))) {
            KeyHolder keyHolder = new GeneratedKeyHolder();
            getNamedJdbcTemplate().update(sql, params, keyHolder);
            mapping.setValue(po, idProperty, keyHolder.getKey());
        } else {
            getNamedJdbcTemplate().update(sql, params);
        }
    }

    @Override
    public void saveAll(Collection<T> pos) {
        saveAll(pos, false);
    }

    @Override
    public void saveAll(Collection<T> pos, boolean withNull) {
        saveAll(pos, withNull, new String[0]);
    }

    @Override
    public void saveAll(Collection<T> pos, String... props) {
        saveAll(pos, false, props);
    }

    /**
     * Inserts each po in turn, so each gets its generated id.
     */
    @Override
    public void saveAll(Collection<T> pos, boolean withNull, String... props) {
        // A null collection inserts nothing; each po is its own insert statement.
        if (pos != null) {
            for (T po : pos) {
                save(po, withNull, props);
            }
        }
    }

    @Override
    public void update(T po) {
        update(po, false);
    }

    @Override
    public void update(T po, boolean withNull) {
        update(po, withNull, new String[0]);
    }

    @Override
    public void update(T po, String... props) {
        update(po, false, props);
    }

    @Override
    public void update(T po, boolean withNull, String... props) {
        String idProperty = mapping.getIdProperty();
        Map<String, Object> values = new LinkedHashMap<>();
        for (String p : propsOrAll(props)) {
            String property = mapping.property(p);
            Object value = mapping.getValue(po, property);
            // The id never enters the set clause; with withNull, null values are kept and become
            // SET column = NULL.
            if (!property.equals(idProperty) && (value != null || withNull)) {
                values.put(property, value);
            }
        }
        SingleSqlBuilder<T> builder = createSqlBuilder();
        // Only the row whose id equals the po's id is changed; the row count from updateWhere is
        // dropped.
        builder.eq(idProperty, mapping.getValue(po, idProperty));
        updateWhere(builder, values);
    }

    @Override
    public int update(Map<String, Object> params, String... setProps) {
        // Copied so that removing the set keys leaves the caller's map unchanged.
        Map<String, Object> where = new LinkedHashMap<>(params);
        Map<String, Object> values = new LinkedHashMap<>();
        for (String p : setProps) {
            // Each set key moves from the conditions to the values. For example, {status: 2,
            // orgId: 7} with setProps "status" gives set status = 2 where orgId = 7. A set key
            // missing from params sets NULL.
            values.put(mapping.property(p), where.remove(p));
        }
        return updateWhere(conditionBuilder(where), values);
    }

    @Override
    public void updateWithDefaultVal(T po, String... props) {
        update(po, true, props);
    }

    @Override
    public int updateColumnValueById(Serializable id, String column, Object value) {
        SingleSqlBuilder<T> builder = createSqlBuilder();
        builder.eq(mapping.getIdProperty(), id);
        Map<String, Object> values = new LinkedHashMap<>();
        // The column is normalized to its property, because updateWhere keys values by property.
        values.put(mapping.property(column), value);
        return updateWhere(builder, values);
    }

    @Override
    public void saveOrUpdate(T po) {
        saveOrUpdate(po, new String[0]);
    }

    @Override
    public void saveOrUpdate(T po, String... props) {
        // isEmptyId treats null and numeric 0 as no id, so a po with id 0 is inserted.
        if (isEmptyId(mapping.getValue(po, mapping.getIdProperty()))) {
            save(po, props);
        } else {
            update(po, props);
        }
    }

    @Override
    public void saveOrUpdateWithDefaultVal(T po) {
        if (isEmptyId(mapping.getValue(po, mapping.getIdProperty()))) {
            // Both branches pass true with no props, so every property is written, nulls included.
            save(po, true);
        } else {
            update(po, true);
        }
    }

    @Override
    public int delById(Serializable id) {
        SingleSqlBuilder<T> builder = createSqlBuilder();
        builder.eq(mapping.getIdProperty(), id);
        return delete(builder);
    }

    @Override
    public int delByIds(Collection<?> ids) {
        // Returns 0 without a statement when there are no ids, for the same empty-IN reason as
        // getByIds.
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        SingleSqlBuilder<T> builder = createSqlBuilder();
        builder.in(mapping.getIdProperty(), ids);
        return delete(builder);
    }

    @Override
    public int delByCondition(Map<String, Object> condition) {
        // A null condition map adds no conditions to the builder.
        return delete(conditionBuilder(condition));
    }

    // ---- internals ----

    private <E> List<E> list(SingleSqlBuilder<T> builder, RowMapper<E> mapper) {
        // All list reads pass through here, so paging counts are filled in one place.
        List<E> list = getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), mapper);
        fillPage(builder, list.size());
        return list;
    }

    /**
     * With a page set: its count (all matching rows or groups) and curPageCount (rows on this page).
     */
    private void fillPage(SingleSqlBuilder<T> builder, int size) {
        PageDto page = builder.getPage();
        if (page != null) {
            // A second statement with the same condition values; count covers all matching rows,
            // while curPageCount counts only the rows just read.
            Integer count = getNamedJdbcTemplate().queryForObject(builder.toCountSql(),
                    builder.collectConditionValue(), Integer.class);
            // A null count becomes 0.
            page.setCount(count == null ? 0 : count);
            page.setCurPageCount(size);
        }
    }

    @SuppressWarnings("unchecked")
    private <E> RowMapper<E> mapperOf(Class<E> type) {
        // Asking for the entity class reuses the mapping-based mapper instead of mapping by label.
        if (type == entityClass) {
            return (RowMapper<E>) rowMapper;
        }
        // Simple value types (numbers, strings, dates and the like) read the only column; anything
        // else maps column labels to bean properties.
        if (BeanUtils.isSimpleValueType(type)) {
            return new SingleColumnRowMapper<>(type);
        }
        return new BeanPropertyRowMapper<>(type);
    }

    private SingleSqlBuilder<T> conditionBuilder(Map<String, Object> condition, String... props) {
        SingleSqlBuilder<T> builder = createSqlBuilder(props);
        if (condition != null) {
            for (Map.Entry<String, Object> e : condition.entrySet()) {
                Object value = e.getValue();
                // Any Collection or array value becomes IN; every other value, null included,
                // becomes an equality condition.
                if (value instanceof Collection || (value != null && value.getClass().isArray())) {
                    builder.in(e.getKey(), value);
                } else {
                    builder.eq(e.getKey(), value);
                }
            }
        }
        return builder;
    }

    /**
     * update ... set (property = value ...) where (the builder's conditions); nothing to set changes nothing.
     */
    private int updateWhere(SingleSqlBuilder<T> builder, Map<String, Object> values) {
        // With no set values no SQL runs and 0 is returned, instead of sending a statement with an
        // empty set clause.
        if (values.isEmpty()) {
            return 0;
        }
        // Condition values and set values share one parameter map; the set values, keyed by
        // property name, are added after the condition values.
        Map<String, Object> params = builder.collectConditionValue();
        params.putAll(values);
        // toUpdateSql receives the property names in the same order they were put into values.
        return getNamedJdbcTemplate().update(builder.toUpdateSql(values.keySet().toArray(new String[0])), params);
    }

    private Collection<String> propsOrAll(String... props) {
        // Null or empty props select every mapped property; otherwise the given names are returned
        // as they are, and callers normalize them with mapping.property.
        return props == null || props.length == 0 ? mapping.getProperties() : Arrays.asList(props);
    }

    private static boolean isEmptyId(Object id) {
        // Only null, or a Number whose long value is 0, counts as empty. For example, 0L and 0.4
        // are empty because longValue truncates, while a String id never is.
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
    }
}
