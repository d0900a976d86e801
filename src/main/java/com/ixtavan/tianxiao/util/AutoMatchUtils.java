package com.ixtavan.tianxiao.util;

import com.ixtavan.tianxiao.dto.query.AutoMatchQueryRequest;
import com.ixtavan.tianxiao.enums.QueryPolicy;
import com.ixtavan.tianxiao.enums.SortPolicy;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns a generic query request (property, match policy, values, order) into builder conditions.
 */
public class AutoMatchUtils {

    /**
     * Adds the request's condition on propName (skipped when propName is blank or no persisted property
     * of the builder's PO, e.g. "tag") and its order: orderName by sortPolicy (DESC when unset), else id
     * descending. EQ is the default policy; BETWEEN uses start/end, IN uses arr, the others use value.
     */
    public static void wrap(SingleSqlBuilder<?> builder, AutoMatchQueryRequest request) {
        String prop = request.getPropName();
        if (StringUtils.isNotBlank(prop) && builder.getMapping().property(prop) != null) {
            QueryPolicy policy = request.getQueryPolicy() == null ? QueryPolicy.EQ : request.getQueryPolicy();
            switch (policy) {
                case LIKE:
                    builder.like(prop, request.getValue(), MatchMode.ANYWHERE);
                    break;
                case BETWEEN:
                    if (request.getStart() != null) {
                        builder.ge(prop, request.getStart());
                    }
                    if (request.getEnd() != null) {
                        builder.le(prop, request.getEnd());
                    }
                    break;
                case GT:
                    builder.gt(prop, lower(request));
                    break;
                case GE:
                    builder.ge(prop, lower(request));
                    break;
                case LT:
                    builder.lt(prop, upper(request));
                    break;
                case LE:
                    builder.le(prop, upper(request));
                    break;
                case IN:
                    builder.in(prop, request.getArr());
                    break;
                default:
                    builder.eq(prop, request.getValue());
            }
        }
        if (StringUtils.isNotBlank(request.getOrderName())) {
            if (request.getSortPolicy() == SortPolicy.ASC) {
                builder.asc(request.getOrderName());
            } else {
                builder.desc(request.getOrderName());
            }
        } else {
            builder.desc("id");
        }
    }

    private static Object lower(AutoMatchQueryRequest request) {
        return request.getValue() != null ? request.getValue() : request.getStart();
    }

    private static Object upper(AutoMatchQueryRequest request) {
        return request.getValue() != null ? request.getValue() : request.getEnd();
    }
}
