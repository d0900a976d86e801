/*
 * Holds a student balance query, with paging supplied as a PageDto or built lazily from pageNum
 * and pageSize.
 */
package com.ixtavan.tianxiao.sal.signup.dto.request;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import lombok.Data;

@Data
public class StudentBalanceRequestDto {

    private Long studentId;

    private Integer pageSize;

    private Integer pageNum;

    private boolean needBanlacneChangeRecords = true;

    private Long orgId;

    private Integer cascadeId;

    private OrgStudent orgStudent;

    private PageDto pageDto;

    /**
     * 返回分页信息，未设置时按页码默认1、每页默认20条创建
     */
    public PageDto getPageDtoNeedInit() {
        // Built once and cached, so later pageNum or pageSize changes are ignored; e.g. pageNum
        // null, pageSize 0 gives page 1 of 20.
        if(pageDto == null){
            PageDto pageDto = new PageDto();
            pageDto.setPageNum((pageNum == null || pageNum == 0) ? 1 : pageNum);
            pageDto.setPageSize((pageSize == null || pageSize == 0) ? 20 : pageSize);
            this.pageDto = pageDto;
        }
        return this.pageDto;
    }
}
