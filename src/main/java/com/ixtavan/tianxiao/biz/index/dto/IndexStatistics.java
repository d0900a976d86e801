/*
 * Holds the home-page figures as preformatted strings; the zero defaults mean fields that are
 * never set still display a number.
 */
package com.ixtavan.tianxiao.biz.index.dto;

import lombok.Data;

@Data
public class IndexStatistics {
    
    //报名人数
    private String enrollCount = "0";
    
    //收款统计
    private String incomeAmount = "0.00";
    
    //待办事项统计
    private String todoCount = "0";
    
    //待充值
    private String toChargeCount = "0";

}
