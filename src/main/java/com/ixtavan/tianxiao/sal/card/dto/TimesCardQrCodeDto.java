package com.ixtavan.tianxiao.sal.card.dto;

import java.util.Date;

import lombok.Data;

/**
 * What the QR code page of a times card shows: holder, card end and the sign-in URL the code carries.
 */
@Data
public class TimesCardQrCodeDto {
    private String name;
    private String avatar;
    private String remark;
    private Date contractEndTime;
    private String url;
}
