/*
 * Declares a single private int grade field and nothing else.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.dto;

public class PrizeStatistics {
  private int grade;
}
