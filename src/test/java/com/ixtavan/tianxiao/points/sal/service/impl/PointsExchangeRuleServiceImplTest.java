/*
 * Checks, against a running application and its database, that the points exchange rule service
 * lists only the newest rule of each points type for a client, and that adding a rule identical to
 * the client's latest one of that type stores no new row. A random client id from
 * PointsStudentRecordServiceImplTest keeps this run's rows apart from others, so the exact count
 * below holds.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.points.common.enums.PointsType;
import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.PointsExchangeRuleDto;
import com.ixtavan.tianxiao.points.sal.service.PointsExchangeRuleService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PointsExchangeRuleServiceImplTest {

    @Autowired
    private PointsExchangeRuleService service;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void theNewestRuleOfEachTypeIsListedAndAnUnchangedOneIsNotStoredAgain() throws Exception {
        BaseLoginUser token = PointsStudentRecordServiceImplTest.token(PointsStudentRecordServiceImplTest.random());
        // A fresh random client starts with no rules, which the count of exactly 3 later relies
        // on.
        assertTrue(service.getRules(token).isEmpty());

        service.addRule(rule(100, 3, PointsType.PRODUCT), token);
        // Repeating the same PRODUCT rule adds no row; only the first of these two calls is
        // counted below.
        service.addRule(rule(100, 3, PointsType.PRODUCT), token);
        // an older exchange rule, then a changed one
        jdbc.update("INSERT INTO yunying.points_exchange_rule (client_id, points_type, rule, del_status, create_time) "
                + "VALUES (?, 2, '{\"money\":1.0,\"points\":10,\"pointsType\":2}', 0, NOW() - INTERVAL 1 HOUR)", token.getClientId());
        // This CONSUME rule differs from the hour-old type-2 row inserted above, so it is stored
        // and, being newer, is the type-2 rule that must be listed.
        service.addRule(rule(1, 20, PointsType.CONSUME), token);

        // Three rows: one PRODUCT rule (the repeat was dropped), the older inserted row and the
        // new CONSUME rule.
        assertEquals(3, jdbc.queryForObject("SELECT COUNT(*) FROM yunying.points_exchange_rule WHERE client_id = ?",
                Integer.class, token.getClientId()));
        List<String> rules = service.getRules(token).stream()
                .map(r -> r.getPointsType() + ":" + r.getMoney() + ":" + r.getPoints()).collect(Collectors.toList());
        // One entry per type, in this order; type 2 shows 20 points from the newer rule, not 10
        // from the older row, and money prints as a double (100 becomes 100.0).
        assertEquals(List.of("1:100.0:3", "2:1.0:20"), rules);
    }

    /**
     * Builds a rule with only money, points and the numeric code of the type set.
     */
    private static PointsExchangeRuleDto rule(double money, int points, PointsType type) {
        PointsExchangeRuleDto rule = new PointsExchangeRuleDto();
        rule.setMoney(money);
        rule.setPoints(points);
        rule.setPointsType(type.getType());
        return rule;
    }
}
