/*
 * Paging and total-count flag shared by the class, org and student list parameter types that
 * extend it.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.unKexiao.request;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UnKexiaoListParam {

    private Integer total;

    private PageDto pageDto;

    /**
     * True only when total is non-null and equals Flag.TRUE's int value; a null total gives false.
     */
    public boolean containsTotal() {
        if (total != null && total == Flag.TRUE.getInt()) {
            return true;
        }
        return false;
    }

}
