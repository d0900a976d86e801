/*
 * Lombok data bean carrying one query request: a property name with a single value, a start and
 * end date, or a collection of values, plus sort and query policies.
 */
package com.ixtavan.tianxiao.dto.query;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.enums.QueryPolicy;
import com.ixtavan.tianxiao.enums.SortPolicy;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import lombok.Data;

@Data
public class AutoMatchQueryRequest extends BaseDto {
    /**
     * 對應的po 屬性名
     */
    private String propName;

    private String value;
    private Date start;
    private Date end;

    /**
     * The wildcard accepts any collection of Serializable elements, such as List<Long> or
     * Set<String>.
     */
    private Collection<? extends Serializable> arr;

    private SortPolicy sortPolicy;

    private QueryPolicy queryPolicy;
    private String orderName;

}
