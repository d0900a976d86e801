/*
 * Result that also carries paging info; the Lombok-generated equals, hashCode and toString ignore
 * the parent's fields.
 */
package com.ixtavan.tianxiao.assignment.common.response;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
public class ResultDto extends Result {

    private PageDto pageDto;

    public ResultDto(Object data, PageDto pageDto) {
        super(data);
        this.pageDto = pageDto;
    }

}
