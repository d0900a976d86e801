package com.ixtavan.tianxiao.sqlbuilder;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import com.ixtavan.tianxiao.sqlbuilder.util.VariableChangeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * How a PO class maps to its table: table = catalog.name from @Table (name empty: @Entity name, else the class
 * name in underscore case); the persisted properties are the fields with @Id or @Column, each stored in the
 * column @Column(name) or, without one, in the field name in underscore case. Everywhere a property is taken,
 * its column name is accepted as well.
 */
public final class EntityMapping<T> {

    private static final Map<Class<?>, EntityMapping<?>> CACHE = new ConcurrentHashMap<>();

    private final Class<T> type;
    private final String table;
    private final String dataSourceBeanName;
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final Map<String, String> columns = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, String> lowerNames = new HashMap<>();
    private String idProperty;
    private boolean generatedId;

    @SuppressWarnings("unchecked")
    public static <T> EntityMapping<T> of(Class<T> type) {
        return (EntityMapping<T>) CACHE.computeIfAbsent(type, EntityMapping::new);
    }

    private EntityMapping(Class<T> type) {
        this.type = type;
        Table t = type.getAnnotation(Table.class);
        Entity entity = type.getAnnotation(Entity.class);
        String name = t != null ? t.name() : "";
        if (StringUtils.isEmpty(name) && entity != null) {
            name = entity.name();
        }
        if (StringUtils.isEmpty(name)) {
            name = VariableChangeUtils.camelToUnderline(type.getSimpleName());
        }
        this.table = t != null && StringUtils.isNotEmpty(t.catalog()) ? t.catalog() + "." + name : name;
        this.dataSourceBeanName = entity != null ? entity.dataSourceBeanName() : "";

        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                boolean id = field.isAnnotationPresent(Id.class);
                Column column = field.getAnnotation(Column.class);
                if (Modifier.isStatic(field.getModifiers()) || (!id && column == null)) {
                    continue;
                }
                String property = field.getName();
                String columnName = column != null && StringUtils.isNotEmpty(column.name()) ? column.name()
                        : VariableChangeUtils.camelToUnderline(property);
                ReflectionUtils.makeAccessible(field);
                fields.put(property, field);
                columns.put(property, columnName);
                if (id) {
                    idProperty = property;
                    generatedId = field.isAnnotationPresent(GeneratedValue.class);
                }
            }
        }
        for (Map.Entry<String, String> e : columns.entrySet()) {
            names.putIfAbsent(e.getValue(), e.getKey());
            lowerNames.putIfAbsent(e.getValue().toLowerCase(), e.getKey());
        }
        for (String property : fields.keySet()) {
            names.put(property, property);
            lowerNames.put(property.toLowerCase(), property);
        }
    }

    public Class<T> getType() {
        return type;
    }

    /**
     * catalog.table
     */
    public String getTable() {
        return table;
    }

    /**
     * The DataSource bean named by @Entity, or "" for the default one.
     */
    public String getDataSourceBeanName() {
        return dataSourceBeanName;
    }

    public String getIdProperty() {
        return idProperty;
    }

    public boolean isGeneratedId() {
        return generatedId;
    }

    public Collection<String> getProperties() {
        return fields.keySet();
    }

    /**
     * The persisted property a property or column name stands for (exact, else ignoring case), or null.
     */
    public String property(String name) {
        String property = names.get(name);
        return property != null || name == null ? property : lowerNames.get(name.toLowerCase());
    }

    /**
     * The quoted column of a property or column name; a name that is no persisted property is taken as a column
     * in underscore case.
     */
    public String column(String name) {
        String property = property(name);
        return property != null ? "`" + columns.get(property) + "`" : VariableChangeUtils.camelToUnderline(name);
    }

    public Object getValue(Object po, String property) {
        return ReflectionUtils.getField(fields.get(property), po);
    }

    /**
     * Sets a property, converting the value to the field's type; null leaves a primitive field unchanged.
     */
    public void setValue(Object po, String property, Object value) {
        Field field = fields.get(property);
        Class<?> boxed = ClassUtils.resolvePrimitiveIfNecessary(field.getType());
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        if (value != null && !boxed.isInstance(value)) {
            value = DefaultConversionService.getSharedInstance().convert(value, boxed);
        }
        ReflectionUtils.setField(field, po, value);
    }

    /**
     * A new PO from the current row: each column label naming a property (or its column) sets that property;
     * other labels are ignored. Later labels win over earlier ones naming the same property.
     */
    public T mapRow(ResultSet rs) throws SQLException {
        T po;
        try {
            po = ReflectionUtils.accessibleConstructor(type).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            String property = property(JdbcUtils.lookupColumnName(meta, i));
            if (property != null) {
                Class<?> boxed = ClassUtils.resolvePrimitiveIfNecessary(fields.get(property).getType());
                setValue(po, property, JdbcUtils.getResultSetValue(rs, i, boxed));
            }
        }
        return po;
    }
}
