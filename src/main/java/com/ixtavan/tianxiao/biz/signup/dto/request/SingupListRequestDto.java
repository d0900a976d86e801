package com.ixtavan.tianxiao.biz.signup.dto.request;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * The filter of the older signup list, with its page: a search key (student, mobile, order number or
 * course name), a pay-time range and the pay-status, split-result and pay-type codes.
 */
@Data
public class SingupListRequestDto extends PageDto {

    private static final long serialVersionUID = 1L;

    private Long orgId;
    private Long orgNumber;
    private String searchKey;
    private Date startTime;
    private Date endTime;
    private List<Integer> purchaseStatusCodes;
    private List<Integer> splitCodes;
    private List<Integer> payTypeCodes;
}
