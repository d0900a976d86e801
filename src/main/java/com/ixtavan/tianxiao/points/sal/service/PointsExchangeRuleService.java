/*
 * Declares how a client's points exchange rules are added and read, each call scoped by the
 * logged-in user's token.
 */
package com.ixtavan.tianxiao.points.sal.service;

import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.PointsExchangeRuleDto;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.List;

public interface PointsExchangeRuleService {

    /**
     * Jackson parse and mapping errors reach the caller rather than being handled here.
     */
    public void addRule(PointsExchangeRuleDto params, BaseLoginUser token) throws JsonParseException, JsonMappingException, IOException;

    /**
     * Parse failures of stored rule text surface as the declared exceptions.
     */
    public List<PointsExchangeRuleDto> getRules(BaseLoginUser token) throws JsonParseException, JsonMappingException, IOException;
}
