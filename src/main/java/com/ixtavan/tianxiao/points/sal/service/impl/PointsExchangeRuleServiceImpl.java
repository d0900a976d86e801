/*
 * Keeps points exchange rules per client and points type as JSON snapshots in an append-only way.
 * A rule row is never updated: adding a rule writes a new row, and readers always take the latest
 * row for the type through the DAO. Reading returns the latest rule for each points type, parsed
 * back from its stored JSON, which is the same text the message consumer parses to price records.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import com.ixtavan.commons.lang.utils.JacksonUtil;
import com.ixtavan.tianxiao.points.common.constants.BizConf;
import com.ixtavan.tianxiao.points.common.enums.PointsType;
import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.PointsExchangeRuleDto;
import com.ixtavan.tianxiao.points.dal.sys.dao.PointsExchangeRuleDao;
import com.ixtavan.tianxiao.points.dal.sys.po.PointsExchangeRule;
import com.ixtavan.tianxiao.points.sal.service.PointsExchangeRuleService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PointsExchangeRuleServiceImpl implements PointsExchangeRuleService {

    private static final Logger     log = LoggerFactory.getLogger(PointsExchangeRuleServiceImpl.class);
    @Autowired
    private PointsExchangeRuleDao   pointsExchangeRuleDao;

    @Override
    public void addRule(PointsExchangeRuleDto params, BaseLoginUser token) throws JsonParseException, JsonMappingException, IOException {
        // The latest rule for the token's client and the requested points type decides whether a
        // new row is needed.
        PointsExchangeRule pointsExchangeRule = pointsExchangeRuleDao.getLastestRule(token.getClientId(), params.getPointsType());
        if (pointsExchangeRule != null) {
            PointsExchangeRuleDto json = JacksonUtil.str2Obj(pointsExchangeRule.getRule(), PointsExchangeRuleDto.class);
            // When points, money and type all equal the stored rule, nothing is written, so
            // re-submitting an unchanged rule adds no history row.
            if (params.getPoints() == json.getPoints() && params.getMoney() == json.getMoney() && params.getPointsType() == json.getPointsType()) {
                return;
            }
            pointsExchangeRule = newRule(params, token.getClientId());
        } else {
            pointsExchangeRule = newRule(params, token.getClientId());
        }
        log.info("addRule:{}", pointsExchangeRule);
        pointsExchangeRuleDao.save(pointsExchangeRule);
    }

    /**
     * Builds an unsaved, not-deleted rule row whose rule text is the whole DTO serialized as JSON.
     */
    PointsExchangeRule newRule(PointsExchangeRuleDto params, long clientId) throws JsonGenerationException, org.codehaus.jackson.map.JsonMappingException, IOException {
        PointsExchangeRule rule = new PointsExchangeRule();
        Date now = new Date();
        rule.setClientId(clientId);
        rule.setCreateTime(now);
        rule.setDelStatus(BizConf.FALSE);
        rule.setPointsType(params.getPointsType());
        // Storing the DTO itself lets readers recover points and money by parsing this text back
        // into PointsExchangeRuleDto.
        rule.setRule(JacksonUtil.obj2Str(params));
        rule.setUpdateTime(now);
        return rule;
    }

    @Override
    public List<PointsExchangeRuleDto> getRules(BaseLoginUser token) throws JsonParseException, JsonMappingException, IOException {
        List<PointsExchangeRuleDto> result = Lists.newArrayList();
        // One lookup runs per PointsType value in declaration order; types with no rule for the
        // client are left out, so the list can be shorter or empty.
        for (PointsType pointsType : PointsType.values()) {
            PointsExchangeRule rule = pointsExchangeRuleDao.getLastestRule(token.getClientId(), pointsType.getType());
            if (rule != null) {
                // Callers receive the parsed stored JSON, not the row, so ids and timestamps are
                // not included.
                result.add(JacksonUtil.str2Obj(rule.getRule(), PointsExchangeRuleDto.class));
            }
        }
        return result;
    }
}
