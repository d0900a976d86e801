/*
 * Turns one filter on a dto field, given as a lower and upper value, into a sql builder
 * Expression. It does this by looking the field up in a FieldShow map to get its po name and type.
 * andCondtions folds many such conditions into one Expression joined with and, skipping those that
 * yield null.
 */
package com.ixtavan.tianxiao.dto.query;

import com.ixtavan.tianxiao.dto.FieldShow;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import lombok.Data;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class QueryCondition {

    private static final Logger log = LoggerFactory.getLogger(QueryCondition.class);

    /**
     * 對應dto中的字段
     */
    private String fieldName;

    private Serializable lValue;
    private Serializable rValue;

    public QueryCondition(String fieldName, Serializable lValue, Serializable rValue) {
        this.fieldName = fieldName;
        this.lValue = lValue;
        this.rValue = rValue;
    }

    /**
     * Throws IllegalArgumentException if mapper is null or the field has no non-blank po name.
     * STRING fields use like on lValue only. NUMBER and DATE fields use ge on lValue, le on
     * rValue, or both joined by and, so lValue 10 and rValue 20 give and(ge(po,10), le(po,20)).
     * Other types return null.
     */
    public Expression toExpression(Map<String, FieldShow> mapper) {
        Preconditions.checkArgument(mapper != null, "mapper = null");
        FieldShow fshow = mapper.get(fieldName);

        Preconditions.checkArgument(fshow != null && StringUtils.isNoneBlank(fshow.getPoName()), "can't map to po name");

        Expression exp = null;
        String poName = fshow.getPoName();
        switch (fshow.getType()) {
            case "STRING":
                exp = Expressions.like(poName, lValue);
                break;
            case "NUMBER":
            case "DATE":
                if (lValue != null) {
                    exp = Expressions.ge(poName, lValue);
                }
                if (rValue != null) {
                    if (exp == null) {
                        exp = Expressions.le(poName, rValue);
                    } else {
                        exp = Expressions.and(exp, Expressions.le(poName, rValue));
                    }
                }
                break;
            default:
                break;
        }
        return exp;
    }

    /**
     * Returns null when conditions is null or empty, or when every condition maps to null.
     */
    public static Expression andCondtions(Collection<QueryCondition> conditions, Map<String, FieldShow> mapper) {
        if (CollectionUtils.isEmpty(conditions)) {
            return null;
        }

        Expression exp = null;

        for (QueryCondition con : conditions) {
            Expression e = con.toExpression(mapper);
            if (e != null) {
                if (exp == null) {
                    exp = e;
                } else {
                    exp = Expressions.and(exp, e);
                }
            }
        }

        log.debug("con={},map={},exp = {}", conditions, mapper, exp);

        return exp;
    }

}
