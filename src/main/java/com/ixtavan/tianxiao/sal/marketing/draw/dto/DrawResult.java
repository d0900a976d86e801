package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import lombok.Data;

/**
 * The outcome of one draw: a DrawCode code; on a win the prize name, grade and winner record id
 * (drawId); for a fan who does not follow the account, the QR code to follow and its reply keyword.
 */
@Data
public class DrawResult {
    private int code;
    private String name;
    private Integer grade;
    private Long drawId;
    private String qrcodeUrl;
    private String keyWord;
}
