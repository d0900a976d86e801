/*
 * Holds one private int field, grade, with no other members.
 */
package com.ixtavan.tianxiao.sal.draw.dto;

public class PrizeStatistics {
	private int grade;
}
