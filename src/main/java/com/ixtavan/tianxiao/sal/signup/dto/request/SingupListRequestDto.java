package com.ixtavan.tianxiao.sal.signup.dto.request;

import java.util.Date;

import lombok.Data;

/**
 * The filter of a signup order list, handed on to the exports of the ERP signup records: the time
 * range the export names in its heading.
 */
@Data
public class SingupListRequestDto {
    private Date startTime;
    private Date endTime;
}
