/*
 * Holds one date's fan counts: new fans, cancellations and their difference, plus a flag that
 * starts false.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.statistics;

import lombok.Data;

@Data
public class FansSummaryDto {
    private String date;
    
    private int newFans;
    
    private int cancelFans;
    
    private int fansDiff;
    
    private boolean flag = false;
    
    public FansSummaryDto() {
        
    }
    
    public FansSummaryDto(String date) {
        this.date = date;
    }
}
