package com.ixtavan.tianxiao.biz.club.protocol;

import java.util.Map;

import lombok.Data;

/**
 * An org's membership as the upgrade page shows it: level, days left, the price of each level (by ClubRole
 * code) and the deduction.
 */
@Data
public class GetUpgradeInfo {
    private Integer userId;
    private String userName;
    private Integer number;
    private Integer vipLevel;
    private Integer remainDays;
    private Map<String, String> levelPrice;
    private Deductible deductible;
}
