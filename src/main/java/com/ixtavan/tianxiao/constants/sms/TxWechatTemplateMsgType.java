/*
 * Holds WeChat template message definitions. Each constant carries a code, a description, a
 * "first" line format string with %s placeholders, a remark string, keyword labels and a url
 * label. The color fields take fixed defaults that neither constructor sets. All fields are public
 * and non-final, so any caller can change a constant's values.
 */
package com.ixtavan.tianxiao.constants.sms;

public enum TxWechatTemplateMsgType {
	SIGNUP_WECHAT_TEMPLATE(1, "签到成功提醒",
			"%s同学在%s课程%s。\n上课时间为%s\n", "\n请点击消息查看课表，如果对签到情况有疑问，您可致电4000000000转%s", 
			new String[]{"学生姓名", "签到时间", "签到课程",  "上课老师"}, "学生课表"),

	COURSE_NOTIFY_WECHAT_TEMPLATE(2, "课程通知提醒",
			"%s同学在%s课程即将开始，请做好上课准备并按时到课哦~\n", "\n请点击消息查看课表，如果对课程安排有疑问，您可致电4000000000转%s", 
			new String[]{"上课时间", "老师名字", "课程名称", "上课教室"}, "学生课表"),

    AFTER_COURSE_COMMENT_WECHAT_TEMPLATE(3, "课后评价提醒",
            "%s同学在%s的课程已完成。\n对老师本节课的表现感觉如何？有什么想说的请告诉我们吧~\n", "\n请点击消息给老师写评价吧~", 
            new String[]{"学员姓名", "课程名称", "主讲老师"}, "评价页面"),
    
    AFTER_COURSE_COMMENT_NOTIFY_WECHAT_TEMPLATE(4, "课后点评提醒",
            "%s老师点评了您在%s的课堂表现，快去看看吧！\n", "\n请点击消息给老师写评价吧~", 
            new String[]{"学员姓名", "课程名称", "主讲老师"}, "评价页面");
	
	public int code;
	public String desc;
	public String first;
	/**
	 * Field initializers run before the constructor body, so every constant gets these colors.
	 */
	public String firstColor = "#27B2ED";
	public String remark;
	public String remarkColor = "#27B2ED";
	public String[] keywords;
	public String keywordColor = "#878788";
	/**
	 * The default "" applies only through the five-argument constructor; each constant here uses
	 * the six-argument one and sets its own url.
	 */
	public String url = "";
	
	TxWechatTemplateMsgType(int code, String desc, String first, String remark, String[] keywords, String url){
		this.code = code;
		this.desc = desc;
		this.first = first;
		this.remark = remark;
		this.keywords = keywords;
		this.url = url;
	}
	
	/**
	 * Leaves url at its initializer value "".
	 */
	TxWechatTemplateMsgType(int code, String desc, String first, String remark, String[] keywords){
		this.code = code;
		this.desc = desc;
		this.first = first;
		this.remark = remark;
		this.keywords = keywords;
	}
}
