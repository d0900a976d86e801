/*
 * Integration tests that run in the full Spring Boot context and drive the SqlTestItem DAO against
 * a real table, checking the rows that come back. Before each test, setUp creates the table if it
 * is missing and draws a new random org id. Every row built by item carries that id, and nearly
 * every query filters on it, so rows left by other tests or earlier runs do not change the counts.
 * Each test writes its own rows, reads them back through builders, condition maps or id lookups,
 * and compares the names, amounts or counts. The last test checks that a DAO whose entity names a
 * missing DataSource bean fails.
 */
package com.ixtavan.tianxiao.sqlbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.sqlbuilder.bean.Order;
import com.ixtavan.tianxiao.sqlbuilder.bean.SQLOperator;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.AndExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.GeExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.LtExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.NullExp;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.exception.NonUniqueResultException;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SqlBuilderDaoTest {

    /**
     * DAO over SqlTestItem whose protected builder helpers are exposed as public methods for these
     * tests.
     */
    @Autowired
    private SqlTestItemDaoImpl dao;
    /**
     * DAO whose entity names a DataSource bean that the context does not define; it is used only
     * to show that the lookup fails.
     */
    @Autowired
    private SqlTestOtherSourceItemDaoImpl otherSourceDao;
    /**
     * Used only to create the test table.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Random org id for the current test, between 1e9 and 9e9, drawn again before each test. Rows
     * of other tests or earlier runs almost surely carry a different id, so filtering on it
     * isolates this test's rows.
     */
    private long orgId;

    @BeforeEach
    void setUp() {
        // The table is created only if missing and is never dropped, so rows pile up across runs.
        // del_flag holds isDel, and there is no column for note.
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS yunying.sqlbuilder_test_item (id BIGINT AUTO_INCREMENT PRIMARY KEY,"
                + " org_id BIGINT, name VARCHAR(255), status INT, amount DECIMAL(12,2), del_flag TINYINT,"
                + " create_time DATETIME, num INT)");
        orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Builds an unsaved item of the current org with del_flag 0 and the current time. note is set
     * so the tests can show that an unmapped property is neither written nor read back.
     */
    private SqlTestItem item(String name, Integer status, Double amount) {
        SqlTestItem po = new SqlTestItem();
        po.setOrgId(orgId);
        po.setName(name);
        po.setStatus(status);
        po.setAmount(amount);
        po.setIsDel(0);
        po.setCreateTime(new Date());
        po.setNote("not persisted");
        return po;
    }

    /** save (all props and chosen props), saveAll, the generated ids written back, getById / getByIds. */
    @Test
    void saveWritesBackGeneratedIdsAndRowsMapBack() {
        SqlTestItem a = item("a", 1, 1.5);
        // save writes the generated id back into a.
        dao.save(a);
        assertNotNull(a.getId());
        SqlTestItem b = item("b", 2, 2.0);
        // Only orgId and name are written, so status stays null in the row, as checked further
        // down.
        dao.save(b, "orgId", "name");
        List<SqlTestItem> more = Arrays.asList(item("c", 3, 3.0), item("d", 4, 4.0));
        // Column names work here in place of property names. An id is written back into each list
        // element, and the assertion relies on these ids rising after b's.
        dao.saveAll(more, false, "org_id", "name", "status");
        assertTrue(more.get(0).getId() > b.getId() && more.get(1).getId() > more.get(0).getId());

        SqlTestItem read = dao.getById(a.getId());
        assertEquals("a", read.getName());
        assertEquals(orgId, read.getOrgId());
        assertEquals(1.5, read.getAmount());
        assertNotNull(read.getCreateTime());
        // note has no column, so the row read back leaves it null even though it was set before
        // saving.
        assertNull(read.getNote());
        assertNull(dao.getById(b.getId()).getStatus());

        // Only id and org_id are selected, so name comes back null while orgId is filled.
        List<SqlTestItem> some = dao.getByIds(Arrays.asList(a.getId(), more.get(1).getId()), "id", "org_id");
        assertEquals(2, some.size());
        assertEquals(orgId, some.get(0).getOrgId());
        assertNull(some.get(0).getName());
        // An unknown id gives null rather than an exception.
        assertNull(dao.getById(-1L));
    }

    /** Each condition kind, property and column names, expressions, empty IN / NOT IN. */
    @Test
    void conditionsSelectTheMatchingRows() {
        // pineapple has a null amount; the range, null and not-null cases below rely on this.
        dao.saveAll(Arrays.asList(item("apple", 1, 10.0), item("banana", 2, 20.0), item("cherry", 3, 30.0),
                item("pineapple", 4, null)));

        assertEquals("[banana]", names(b -> b.eq("status", 2)));
        assertEquals("[apple, cherry, pineapple]", names(b -> b.ne("status", 2)));
        assertEquals("[cherry, pineapple]", names(b -> b.gt("status", 2)));
        assertEquals("[apple, banana]", names(b -> b.lt("status", 3)));
        // Both calls add conditions that apply together. amount >= 20 keeps banana and cherry, and
        // pineapple's null amount fails. del_flag <= 0 holds for every row.
        assertEquals("[banana, cherry]", names(b -> { b.ge("amount", 20); b.le("del_flag", 0); }));
        assertEquals("[apple, banana]", names(b -> b.between("amount", 5, 25)));
        // ANYWHERE matches the text at any position, so apple matches apple and pineapple. START
        // needs the prefix, so pine matches only pineapple.
        assertEquals("[apple, pineapple]", names(b -> b.like("name", "apple", MatchMode.ANYWHERE)));
        assertEquals("[pineapple]", names(b -> b.like("name", "pine", MatchMode.START)));
        // A primitive int array is accepted as the IN values.
        assertEquals("[apple, cherry]", names(b -> b.in("status", new int[] {1, 3})));
        // An empty IN collection matches no row. The empty NOT IN set on the next line matches
        // every row of the org.
        assertEquals("[]", names(b -> b.in("status", Collections.emptyList())));
        assertEquals("[apple, banana, cherry, pineapple]", names(b -> b.notin("status", Collections.emptySet())));
        assertEquals("[banana, pineapple]", names(b -> b.notin("status", Arrays.asList(1, 3))));
        assertEquals("[apple, banana, cherry]", names(b -> b.isNotNull("amount")));
        // A NullExp on amount keeps only rows whose amount is null.
        assertEquals("[pineapple]", names(b -> b.add(new NullExp("amount"))));
        // The OR of name = apple and the range 4 <= status < 5; only pineapple, with status 4,
        // fills the range.
        assertEquals("[apple, pineapple]", names(b -> b.or(Expressions.eq("name", "apple"),
                new AndExp(new GeExp("status", 4, SQLOperator.GE), new LtExp("status", 5, SQLOperator.LT)))));
        // eqField compares two columns, here orgId's column with org_id itself, so every row
        // matches.
        assertEquals("[apple, banana, cherry, pineapple]", names(b -> b.add(Expressions.eqField("orgId", "org_id"))));
        // The year of create_time, formatted with %Y, is compared with the current year; all rows
        // were just created, so all match.
        assertEquals("[apple, banana, cherry, pineapple]", names(b -> b.dateformat("createTime", "%Y",
                String.valueOf(java.time.Year.now().getValue()))));

        SingleSqlBuilder<SqlTestItem> builder = dao.builder();
        builder.eq("orgId", orgId);
        // Four rows share this org, so uniqueResult throws NonUniqueResultException rather than
        // picking one.
        assertThrows(NonUniqueResultException.class, () -> dao.unique(builder));
    }

    /**
     * Selects id and name for the current org, applies the given conditions and orders by name
     * ascending. It returns the names as a list string such as [apple, banana], so each
     * expectation is a single string comparison.
     */
    private String names(java.util.function.Consumer<SingleSqlBuilder<SqlTestItem>> conditions) {
        SingleSqlBuilder<SqlTestItem> builder = dao.builder("id", "name");
        builder.eq("orgId", orgId);
        conditions.accept(builder);
        builder.asc("name");
        return dao.list(builder).stream().map(SqlTestItem::getName).collect(Collectors.toList()).toString();
    }

    /** setPage limits the rows and fills in count and curPageCount; asc/desc, pinyin order, setOrders, maxSize. */
    @Test
    void pagingCountsAndOrdering() {
        // Five rows with amounts 1 to 5 and single-character names for the pinyin ordering below.
        dao.saveAll(Arrays.asList(item("张", 1, 1.0), item("李", 2, 2.0), item("王", 2, 3.0), item("赵", 3, 4.0),
                item("钱", 3, 5.0)));
        PageDto page = new PageDto();
        page.setPageNum(2);
        page.setPageSize(2);
        SingleSqlBuilder<SqlTestItem> builder = dao.builder();
        builder.eq("orgId", orgId);
        builder.desc("amount");
        // Under amount descending, pages of 2 are 5,4 | 3,2 | 1, so page 2 gives 3.0 and 2.0.
        // count is the total of 5, and curPageCount is the 2 rows on this page.
        builder.setPage(page);
        List<SqlTestItem> rows = dao.list(builder);
        assertEquals(Arrays.asList(3.0, 2.0), rows.stream().map(SqlTestItem::getAmount).collect(Collectors.toList()));
        assertEquals(5, page.getCount());
        assertEquals(2, page.getCurPageCount());

        Map<String, Object> condition = new HashMap<>();
        condition.put("orgId", orgId);
        // A list value acts as IN: status 2 or 3 matches 李, 王, 赵 and 钱, four rows. With no pageNum
        // set, a page size of 3 returns three of them.
        condition.put("status", Arrays.asList(2, 3));
        PageDto byCondition = new PageDto();
        byCondition.setPageSize(3);
        assertEquals(3, dao.queryByCondition(condition, byCondition, "id").size());
        assertEquals(4, byCondition.getCount());

        SingleSqlBuilder<SqlTestItem> pinyin = dao.builder("name");
        pinyin.eq("orgId", orgId);
        // The true flag orders by pinyin: li, qian, wang, zhang, zhao. maxSize 3 keeps 李, 钱 and 王.
        pinyin.asc("name", true);
        pinyin.setMaxSize(3);
        assertEquals("[李, 钱, 王]", dao.list(pinyin).stream().map(SqlTestItem::getName).collect(Collectors.toList()).toString());

        SingleSqlBuilder<SqlTestItem> orders = dao.builder("name");
        orders.eq("orgId", orgId);
        orders.desc("name");
        // The expected order follows status descending, then amount ascending: status 3 gives 赵
        // (4.0) and 钱 (5.0), status 2 gives 李 (2.0) and 王 (3.0), then 张. So the earlier desc on
        // name does not lead the ordering.
        orders.setOrders(Arrays.asList(Order.desc("status"), Order.asc("amount")));
        assertEquals("[赵, 钱, 李, 王, 张]", dao.list(orders).stream().map(SqlTestItem::getName).collect(Collectors.toList()).toString());
    }

    /** count / sum / max / distinctCount with aliases and grouping, read as objects, lists, maps, POs, counts. */
    @Test
    void aggregatesAndGrouping() {
        // Two rows named a with status 1 and amounts 1 and 2, and one row named b with status 2
        // and amount 4.
        dao.saveAll(Arrays.asList(item("a", 1, 1.0), item("a", 1, 2.0), item("b", 2, 4.0)));

        SingleSqlBuilder<SqlTestItem> count = dao.builder();
        count.eq("orgId", orgId);
        count.count("id");
        // count(id) over the org is 3; the sum below is 1 + 2 + 4 = 7.
        assertEquals(3, dao.object(count, Integer.class));

        SingleSqlBuilder<SqlTestItem> sum = dao.builder();
        sum.eq("orgId", orgId);
        sum.sum("amount");
        assertEquals(7.0, dao.object(sum, Double.class));

        SingleSqlBuilder<SqlTestItem> grouped = dao.builder();
        grouped.eq("orgId", orgId);
        // count aliased num and max(amount) aliased amount map back onto the num and amount
        // properties. Grouped by status and ordered by the max descending, status 2 (max 4.0, one
        // row) comes first and status 1 (max 2.0, two rows) second.
        grouped.count("id", "num");
        grouped.max("amount", "amount");
        grouped.group("status");
        grouped.desc("amount");
        List<SqlTestItem> perStatus = dao.list(grouped);
        assertEquals(2, perStatus.size());
        assertEquals(2, perStatus.get(0).getStatus());
        assertEquals(4.0, perStatus.get(0).getAmount());
        assertEquals(2, perStatus.get(1).getNum());

        Map<Integer, Integer> byLabels = new HashMap<>();
        // Runs the builder's SQL and parameters directly. The result labels are the group column
        // and the aliases, so status 1 reads num 2.
        dao.getNamedJdbcTemplate().query(grouped.toSql(), grouped.collectConditionValue(),
                rs -> {
                    byLabels.put(rs.getInt("status"), rs.getInt("num"));
                });
        assertEquals(Integer.valueOf(2), byLabels.get(1));

        SingleSqlBuilder<SqlTestItem> distinct = dao.builder();
        distinct.eq("orgId", orgId);
        // Distinct names a and b give names = 2. The selected orgId appears in the map under the
        // property name.
        distinct.distinctCount("name", "names");
        distinct.select("orgId");
        distinct.group("org_id");
        Map<String, Object> row = dao.maps(distinct).get(0);
        assertEquals(2, ((Number) row.get("names")).intValue());
        assertEquals(orgId, ((Number) row.get("orgId")).longValue());

        // Only id is selected; both objects and typed list give the three ids as Long.
        SingleSqlBuilder<SqlTestItem> ids = dao.builder("id");
        ids.eq("orgId", orgId);
        assertEquals(3, dao.objects(ids, Long.class).size());
        assertEquals(3, dao.list(ids, Long.class).size());

        Map<String, Object> condition = Collections.singletonMap("orgId", orgId);
        // With true, only distinct names are counted (a and b give 2); with false, all three names
        // are counted.
        assertEquals(2, dao.countByCondition(condition, "name", true));
        assertEquals(3, dao.countByCondition(condition, "name", false));
        // Counts id per status: status 1 has 2 rows and status 2 has 1.
        Map<Integer, Integer> groupCount = dao.groupCount(condition, "id", "status", false, Integer.class);
        assertEquals(Integer.valueOf(2), groupCount.get(1));
        assertEquals(Integer.valueOf(1), groupCount.get(2));
    }

    /** update skips null values unless the flag (or WithDefaultVal) says to write them; map and column updates. */
    @Test
    void updatesHonourTheNullFlag() {
        SqlTestItem a = item("a", 1, 1.0);
        SqlTestItem b = item("b", 1, 2.0);
        dao.saveAll(Arrays.asList(a, b));

        // Only id and status are set. A plain update skips the null name, so the row keeps a.
        SqlTestItem change = new SqlTestItem();
        change.setId(a.getId());
        change.setStatus(5);
        dao.update(change);
        SqlTestItem read = dao.getById(a.getId());
        assertEquals(5, read.getStatus());
        assertEquals("a", read.getName());

        // With the true flag and name listed, the null name is written and clears the column,
        // while status keeps 5.
        dao.update(change, true, "name");
        assertNull(dao.getById(a.getId()).getName());
        assertEquals(5, dao.getById(a.getId()).getStatus());

        change.setStatus(null);
        // updateWithDefaultVal writes the listed status even though it is null.
        dao.updateWithDefaultVal(change, "status");
        assertNull(dao.getById(a.getId()).getStatus());

        // The id list covers both rows, and only the listed keys status and del_flag are set; the
        // expected result is 2 changed rows.
        Map<String, Object> params = new HashMap<>();
        params.put("id", Arrays.asList(a.getId(), b.getId()));
        params.put("status", 7);
        params.put("del_flag", 1);
        assertEquals(2, dao.update(params, "status", "del_flag"));
        assertEquals(1, dao.getById(b.getId()).getIsDel());

        // Sets one column by id and returns the number of rows changed.
        assertEquals(1, dao.updateColumnValueById(b.getId(), "amount", 9.5));
        assertEquals(9.5, dao.getById(b.getId()).getAmount());

        SqlTestItem renamed = new SqlTestItem();
        renamed.setName("renamed");
        // Matches this org with status 7, which after the map update means both rows; only name is
        // taken from renamed.
        Map<String, Object> where = new HashMap<>();
        where.put("orgId", orgId);
        where.put("status", 7);
        assertEquals(2, dao.updateWhere(where, renamed, "name"));

        SqlTestItem fresh = item("fresh", 1, 1.0);
        // With no id, the first call inserts and writes the id back; the second call, with that
        // id, updates the name.
        dao.saveOrUpdate(fresh);
        fresh.setName("fresher");
        dao.saveOrUpdate(fresh);
        assertEquals("fresher", dao.getById(fresh.getId()).getName());
    }

    /** delById, delByIds, delByCondition and delete(builder) remove only their rows. */
    @Test
    void deletesRemoveOnlyTheirRows() {
        // Five rows in one org with status 1 to 5; each delete must remove only its target,
        // leaving e.
        List<SqlTestItem> rows = Arrays.asList(item("a", 1, 1.0), item("b", 2, 1.0), item("c", 3, 1.0),
                item("d", 4, 1.0), item("e", 5, 1.0));
        dao.saveAll(rows);
        assertEquals(1, dao.delById(rows.get(0).getId()));
        assertEquals(2, dao.delByIds(Arrays.asList(rows.get(1).getId(), rows.get(2).getId())));
        Map<String, Object> condition = new HashMap<>();
        condition.put("orgId", orgId);
        condition.put("status", 4);
        // Status 4 in this org matches d alone.
        assertEquals(1, dao.delByCondition(condition));
        SingleSqlBuilder<SqlTestItem> builder = dao.builder();
        builder.eq("orgId", orgId);
        builder.gt("status", 10);
        // No row has status above 10, so nothing is removed and the result is 0.
        assertEquals(0, dao.remove(builder));
        // A null page returns every row of the org; only e is left.
        assertEquals(Collections.singletonList("e"), dao.queryByCondition(Collections.singletonMap("orgId", orgId), null)
                .stream().map(SqlTestItem::getName).collect(Collectors.toList()));
    }

    /** The DataSource bean named by @Entity(dataSourceBeanName) is the one used. */
    @Test
    void dataSourceIsTheBeanNamedByTheEntity() {
        // getAll on the other DAO fails looking up the missing DataSource bean, while the default
        // DAO still answers. The new org has no rows, so its result is an empty list.
        assertThrows(NoSuchBeanDefinitionException.class, () -> otherSourceDao.getAll());
        assertEquals(Collections.emptyList(), dao.queryByCondition(Collections.singletonMap("orgId", orgId), null));
    }
}
