package com.ixtavan.tianxiao.biz.dashboard.dto;

import lombok.Data;

@Data
public class YunYingSystemDto {
    
    private String orgName;//机构名称
    private Integer orgNumber;//机构Id
    private String mobile;//联系人手机
    /**
     * Counts are boxed Integers, so an unset one is null and unboxing it throws.
     */
    private Integer paidStudentCount;//付费学员数
    private String initial;//省区
    private String city;//城市
    private String salePerson;//销售人员
    private String saleManager;//大区经理
    private String beginTime;//开始时间
    private String endTime;//到期时间
    
    private String versionStr;//版本
    private String pinLei;//品类
    private String pingDingFenJi;//评定分级
    private Integer studentCount;//学员总数
    private Integer campusCount;//校区数量
    private Integer accountCount;//账户数量
    private String weChatTypeStr;//微信版本
    private Integer bindStudentCount;//成功绑定学员数量
    /**
     * Income and PV figures are Strings, so they must be parsed before any arithmetic.
     */
    private String onlineIncome;//线上收入
    private String offlineIncome;//线下收入
    
    private Integer classCount;//排课班级数
    private String weekPV;//最近一周机构pv
    private String monthPV;//最近一个月机构pv
    private String threeMonthPV;//最近3个月机构pv  
    private String weekSignCount;//最近一周机构签到次数
    private String dialOutCount;//机构呼出电话数量
    private Integer studentCommentCount;//学员评价数
    private Integer teacherCommentCount;//教师评价数
    private Integer vzhiboClassCount;//绑定v直播班级数量
    private Integer vzhiboClassStudent;//v直播班级人数   
    private Integer weekStudentGrowCount;//近一周学员增长
    private Integer monthStudentGrowCount;//近一个月学员增长
    private String remark;//备注

}
