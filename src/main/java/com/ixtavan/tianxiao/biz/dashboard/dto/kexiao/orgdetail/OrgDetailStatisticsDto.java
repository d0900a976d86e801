/*
 * Holds one organisation's totals for today: durations and money are stored as raw Integer and
 * Long values, and read back through hand-written getters that pass each non-null value to
 * DashboadrKexiaoDtoHelper and return Double. Lombok @Data keeps these getters and still generates
 * setters that take the stored types.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;

import lombok.Data;

@Data
public class OrgDetailStatisticsDto {
    private Long orgId; // 机构id
    private String orgName; // 机构名称
    private Integer todayKexiaoMinute; // 今日课消时长，单位分钟
	private Double todayKexiaoHour;// 今日课消时长，单位小时
	private Long todayKexiaoHourMoney;// 今日按时课消金额
	private Integer todayKexiaoTimes; // 今日课消次数
	private Long todayKexiaoTimesMoney;// 今日按次课消金额
	private Long todayKexiaoTotalMoney;// 今日课消总额
	private Long todayQuitClassMoney; // 今日退班手续费
    
	/**
	 * A stored hour value wins. The minute count is used only when hours are unset, and null comes
	 * back when both are unset.
	 */
	public Double getTodayKexiaoHour(){
		  if(todayKexiaoHour!=null){
			  return DashboadrKexiaoDtoHelper.twoDecimal(todayKexiaoHour);
		  }
		  if(todayKexiaoMinute!=null){
			  return DashboadrKexiaoDtoHelper.durationM2H(todayKexiaoMinute);
		  }
		  return null;
	}
	 /**
	  * Returns Double while the field and its generated setter use Long, so a value read back has
	  * a different type from the value set.
	  */
	 public Double getTodayKexiaoTimesMoney( ) {
		  if(todayKexiaoTimesMoney!=null){
		return  DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoTimesMoney);
		  }
		return null;
	 }
	
	 public Double getTodayKexiaoHourMoney () {
		  if(todayKexiaoHourMoney!=null){
		 return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoHourMoney);
		  }
		return null;
		
	}
	 public Double getTodayKexiaoTotalMoney() {
		  if(todayKexiaoTotalMoney!=null){
		return  DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoTotalMoney);
		  }
		return null;
	}
	 public Double getTodayQuitClassMoney( ) {
		  if(todayQuitClassMoney!=null){
		return  DashboadrKexiaoDtoHelper.moneyDividedBy100(todayQuitClassMoney);
		  }
		return null;
	}

}
