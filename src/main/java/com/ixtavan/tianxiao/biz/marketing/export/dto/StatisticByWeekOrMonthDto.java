package com.ixtavan.tianxiao.biz.marketing.export.dto;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import lombok.Data;

@Data
public class StatisticByWeekOrMonthDto extends ExportDto {

	/**
	 * 行头
	 */
	private int efficientTotalLogin;	// 登录总次数（次
	private int efficientTotalLoginAccount;	// 登录账号总数（个账号
	private int efficientTotalLoginDevice; // 登录设备总数（台设备
	private int efficientTotalFinish;
	/**
	 * 获取客户
	 */
	private int efficientTotalClueWechat;	// 微信获客总计（微信申请好友
	private int efficientTotalClueReserv;	// 网销获客总计
	/**
	 * 维护客户
	 */
	private int efficientTotalCommentStudentNotSystem;	// 学员点评（非系统发送）
	private int efficientTotalCommentConsultNotSystem;	// 课程顾问点评（非系统发送）
	private int efficientTotalIncrementStudent;	// 新增学员数
	private int efficientTotalWechatAuthorizer;	// 学员关注数（公众号）
	/**
	 * 上课服务
	 */
	private int efficientTotalCourse;	// 排课总数
	private int efficientTotalArrangedClassTotal;	// 开课总数
	private int efficientTotalCourseSms;	// 课程提醒/打卡短信发送量
	/**
	 * 业绩
	 */
	private int efficientTotalIncomeSum;	// 消课收入总计
	private int efficientTotalSign;	// 签单收入总计
	/**
	 * 课后服务
	 */
	private int efficientTotalCommentByTeacher;	// 老师提交点评人数
	private int efficientTotalCommentByStudent;	// 学员查看结业点评数
	/**
	 * 营销互动
	 */
	private int efficientTotalActivity;	// 活动总数
	private int efficientTotalDrawActivity;	// 抽奖总数
	/**
	 * The lowercase v gives getEfficientTotalvoteActivity and setEfficientTotalvoteActivity. Any
	 * binding by property name must use this exact spelling, as with
	 * efficientTotalorgCallRecordCount.
	 */
	private int efficientTotalvoteActivity;	// 拉票总数
	private int efficientTotalReferralActivity;	// 转介绍总数
	private int efficientTotalGroupMsg;	// 群发通知总数
	private int efficientTotalUseHomePage;	// 主页使用次数
	private int efficientTotalUV;	// 学员主页访问量
	/**
	 * 家校互动
	 */
	private int efficientTotalWechatAuthorizerOfStudent;	// 学员关注数（公众号）
	private int efficientTotalorgCallRecordCount;
	private int efficientCallServiceCount;
	/**
	 * 机构入驻
	 */
	private int efficientTotalOrgOpen;	// 机构入驻数
}
