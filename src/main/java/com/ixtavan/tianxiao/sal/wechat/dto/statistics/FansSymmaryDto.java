/*
 * Carries one date's fan counts (new, cancelled and a difference), with Lombok-generated accessors
 * and equality.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.statistics;

import lombok.Data;

@Data
public class FansSymmaryDto {
    private String date;

    private int newFans;

    private int cancelFans;

    private int fansDiff;

    public FansSymmaryDto() {
    }

    /**
     * All three counts start at zero.
     */
    public FansSymmaryDto(String date) {
        this.date = date;
    }
}
