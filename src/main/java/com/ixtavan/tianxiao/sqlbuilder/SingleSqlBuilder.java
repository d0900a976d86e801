package com.ixtavan.tianxiao.sqlbuilder;

import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.Order;
import com.ixtavan.tianxiao.sqlbuilder.bean.SQLOperator;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.OrExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.SimpleExp;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Builds one SQL statement on the table of a PO class. Names are property names (column names are accepted
 * too); every value goes in as a named parameter, so run {@link #toSql()} with {@link #collectConditionValue()}.
 * Selected columns come back labelled with their property names, aggregates with their alias. With nothing
 * selected and no aggregate, all persisted columns are selected; otherwise the selected properties, the group
 * properties and the aggregates.
 */
public class SingleSqlBuilder<T> {

    private final EntityMapping<T> mapping;
    private final Set<String> selects = new LinkedHashSet<>();
    /** alias -> aggregate SQL with the column already resolved */
    private final Map<String, String> aggregates = new LinkedHashMap<>();
    private final List<String> groups = new ArrayList<>();
    private final List<Expression> conditions = new ArrayList<>();
    private List<Order> orders = new ArrayList<>();
    private PageDto page;
    private Integer maxSize;

    public SingleSqlBuilder(Class<T> type, String... selectProps) {
        this.mapping = EntityMapping.of(type);
        select(selectProps);
    }

    public EntityMapping<T> getMapping() {
        return mapping;
    }

    // ---- conditions (all ANDed) ----

    public SingleSqlBuilder<T> eq(String property, Object value) {
        return add(new SimpleExp(property, value, SQLOperator.EQ));
    }

    public SingleSqlBuilder<T> ne(String property, Object value) {
        return add(new SimpleExp(property, value, SQLOperator.NE));
    }

    public SingleSqlBuilder<T> gt(String property, Object value) {
        return add(new SimpleExp(property, value, SQLOperator.GT));
    }

    public SingleSqlBuilder<T> lt(String property, Object value) {
        return add(new SimpleExp(property, value, SQLOperator.LT));
    }

    public SingleSqlBuilder<T> ge(String property, Object value) {
        return add(new SimpleExp(property, value, SQLOperator.GE));
    }

    public SingleSqlBuilder<T> le(String property, Object value) {
        return add(new SimpleExp(property, value, SQLOperator.LE));
    }

    /**
     * property IN (values), values a collection or an array; empty or null values match no row.
     */
    public SingleSqlBuilder<T> in(String property, Object values) {
        return add(Expressions.in(property, values));
    }

    /**
     * property NOT IN (values); empty or null values exclude nothing.
     */
    public SingleSqlBuilder<T> notin(String property, Object values) {
        return add(Expressions.notIn(property, values));
    }

    /**
     * from &lt;= property &lt;= to.
     */
    public SingleSqlBuilder<T> between(String property, Object from, Object to) {
        return add((columnOf, params) -> columnOf.apply(property) + " between " + Expressions.bind(params, property, from)
                + " and " + Expressions.bind(params, property, to));
    }

    public SingleSqlBuilder<T> like(String property, Object value, MatchMode mode) {
        return add(Expressions.like(property, value, mode));
    }

    public SingleSqlBuilder<T> isNotNull(String property) {
        return add((columnOf, params) -> columnOf.apply(property) + " is not null");
    }

    /**
     * DATE_FORMAT(property, format) = value, e.g. ("birthday", "%m-%d", "05-01").
     */
    public SingleSqlBuilder<T> dateformat(String property, String format, Object value) {
        return add((columnOf, params) -> "date_format(" + columnOf.apply(property) + ", "
                + Expressions.bind(params, "format", format) + ") = " + Expressions.bind(params, property, value));
    }

    public SingleSqlBuilder<T> add(Expression expression) {
        conditions.add(expression);
        return this;
    }

    public SingleSqlBuilder<T> and(Expression expression) {
        return add(expression);
    }

    /**
     * Adds (e1 or e2 ...) to the conditions.
     */
    public SingleSqlBuilder<T> or(Expression... expressions) {
        return add(new OrExp(expressions));
    }

    // ---- projection and grouping ----

    public SingleSqlBuilder<T> select(String... properties) {
        if (properties != null) {
            selects.addAll(Arrays.asList(properties));
        }
        return this;
    }

    /**
     * count(property) labelled cnt_property.
     */
    public SingleSqlBuilder<T> count(String property) {
        return count(property, "cnt_" + property);
    }

    public SingleSqlBuilder<T> count(String property, String alias) {
        aggregates.put(alias, "count(" + mapping.column(property) + ")");
        return this;
    }

    public SingleSqlBuilder<T> distinctCount(String property, String alias) {
        aggregates.put(alias, "count(distinct " + mapping.column(property) + ")");
        return this;
    }

    /**
     * sum(property) labelled sum_property.
     */
    public SingleSqlBuilder<T> sum(String property) {
        return sum(property, "sum_" + property);
    }

    public SingleSqlBuilder<T> sum(String property, String alias) {
        aggregates.put(alias, "sum(" + mapping.column(property) + ")");
        return this;
    }

    /**
     * max(property) labelled max_property.
     */
    public SingleSqlBuilder<T> max(String property) {
        return max(property, "max_" + property);
    }

    public SingleSqlBuilder<T> max(String property, String alias) {
        aggregates.put(alias, "max(" + mapping.column(property) + ")");
        return this;
    }

    public SingleSqlBuilder<T> group(String property) {
        groups.add(property);
        return this;
    }

    public SingleSqlBuilder<T> groupByNames(String... properties) {
        groups.addAll(Arrays.asList(properties));
        return this;
    }

    // ---- ordering and paging ----

    public SingleSqlBuilder<T> desc(String... properties) {
        for (String p : properties) {
            orders.add(Order.desc(p));
        }
        return this;
    }

    public SingleSqlBuilder<T> asc(String... properties) {
        for (String p : properties) {
            orders.add(Order.asc(p));
        }
        return this;
    }

    /**
     * Ascending; with pinyin true Chinese text sorts by pinyin (ORDER BY CONVERT(column USING gbk)).
     */
    public SingleSqlBuilder<T> asc(String property, boolean pinyin) {
        orders.add(Order.asc(pinyin, property));
        return this;
    }

    public SingleSqlBuilder<T> addOrder(Order order) {
        orders.add(order);
        return this;
    }

    /**
     * Replaces the orders given so far.
     */
    public SingleSqlBuilder<T> setOrders(List<Order> orders) {
        this.orders = new ArrayList<>(orders);
        return this;
    }

    /**
     * Limits the query to this page (null: no paging). The DAO's list queries also fill in the page's count
     * (all matching rows) and curPageCount.
     */
    public SingleSqlBuilder<T> setPage(PageDto page) {
        this.page = page;
        return this;
    }

    public PageDto getPage() {
        return page;
    }

    /**
     * LIMIT maxSize, when no page is set.
     */
    public SingleSqlBuilder<T> setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    // ---- output ----

    public String toSql() {
        return toSql(false);
    }

    /**
     * The select statement; forUpdate appends FOR UPDATE.
     */
    public String toSql(boolean forUpdate) {
        return render(forUpdate, new LinkedHashMap<>());
    }

    /**
     * The parameter values of {@link #toSql()} (also usable with the other statements of this builder).
     */
    public Map<String, Object> collectConditionValue() {
        Map<String, Object> params = new LinkedHashMap<>();
        render(false, params);
        return params;
    }

    /**
     * select count(*) of the rows (or groups) the select finds, without ordering and paging.
     */
    public String toCountSql() {
        Map<String, Object> params = new LinkedHashMap<>();
        if (groups.isEmpty()) {
            return "select count(*) from " + mapping.getTable() + where(params);
        }
        return "select count(*) from (select " + selectList() + " from " + mapping.getTable() + where(params)
                + groupBy() + ") t";
    }

    /**
     * update ... set column = :property, ... where (the conditions); the caller adds each property's value to
     * the condition values under the property name.
     */
    public String toUpdateSql(String[] setProps) {
        StringJoiner sets = new StringJoiner(", ");
        for (String p : setProps) {
            sets.add(mapping.column(p) + " = :" + p);
        }
        return "update " + mapping.getTable() + " set " + sets + where(new LinkedHashMap<>());
    }

    public String toDeleteSql() {
        return "delete from " + mapping.getTable() + where(new LinkedHashMap<>());
    }

    @Override
    public String toString() {
        return toSql() + " " + collectConditionValue();
    }

    private String render(boolean forUpdate, Map<String, Object> params) {
        StringBuilder sql = new StringBuilder("select ").append(selectList()).append(" from ")
                .append(mapping.getTable()).append(where(params)).append(groupBy());
        if (!orders.isEmpty()) {
            StringJoiner joiner = new StringJoiner(", ", " order by ", "");
            for (Order o : orders) {
                String column = aggregates.containsKey(o.getProperty()) ? "`" + o.getProperty() + "`"
                        : mapping.column(o.getProperty());
                joiner.add((o.isPinyin() ? "convert(" + column + " using gbk)" : column) + (o.isAscending() ? " asc" : " desc"));
            }
            sql.append(joiner);
        }
        if (page != null) {
            sql.append(" limit ").append(Expressions.bind(params, "offset", page.firstNum())).append(", ")
                    .append(Expressions.bind(params, "pageSize", page.getPageSize()));
        } else if (maxSize != null) {
            sql.append(" limit ").append(Expressions.bind(params, "maxSize", maxSize));
        }
        if (forUpdate) {
            sql.append(" for update");
        }
        return sql.toString();
    }

    private String selectList() {
        Set<String> props = new LinkedHashSet<>(selects);
        if (props.isEmpty() && aggregates.isEmpty()) {
            props.addAll(mapping.getProperties());
        } else {
            props.addAll(groups);
        }
        StringJoiner joiner = new StringJoiner(", ");
        Set<String> labels = new LinkedHashSet<>();
        for (String p : props) {
            String property = mapping.property(p);
            String label = property != null ? property : p;
            if (labels.add(label)) {
                joiner.add(mapping.column(p) + " as `" + label + "`");
            }
        }
        for (Map.Entry<String, String> e : aggregates.entrySet()) {
            joiner.add(e.getValue() + " as `" + e.getKey() + "`");
        }
        return joiner.toString();
    }

    private String where(Map<String, Object> params) {
        if (conditions.isEmpty()) {
            return "";
        }
        StringJoiner joiner = new StringJoiner(" and ", " where ", "");
        for (Expression e : conditions) {
            joiner.add(e.toSql(mapping::column, params));
        }
        return joiner.toString();
    }

    private String groupBy() {
        if (groups.isEmpty()) {
            return "";
        }
        StringJoiner joiner = new StringJoiner(", ", " group by ", "");
        for (String g : groups) {
            joiner.add(mapping.column(g));
        }
        return joiner.toString();
    }
}
