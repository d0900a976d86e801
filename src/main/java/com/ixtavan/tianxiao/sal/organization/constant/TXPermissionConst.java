/*
 * Defines the system's permission codes as enum constants, each pairing a numeric code with a
 * Chinese display name, and groups those codes into lookup collections once the class loads. Every
 * constant is built before the static block runs, so the block can read each code through
 * getPCode. It fills two one-to-many maps that link one code to related codes, and several sets
 * for the times-card, online-school, main-campus and default-role cases. The last set,
 * PERMISSION_SAVE_CONTROL_SET, is the union of the default-role set, the first map's values, the
 * online-school set and the times-card set.
 */
package com.ixtavan.tianxiao.sal.organization.constant;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * 系统权限表
 */
public enum TXPermissionConst {
	// 1-99
	CAMPUS_MANAGEMENT(1, "校区管理"),
	CONSULT_CLUE(4, "线索管理"),
	STUDENT_MANAGEMENT(5, "学员管理"),
	
	// 100-199
	CAMPUS_SETTING(100, "校区设置"),
	ACCOUNT_SETTING(101, "账号设置"),
	FINANCE_MANAGEMENT(102, "资金管理"),
	RULE_SETTING(103, "设置规则"),
	
	SEE_ALL_CONSULT_RECORD(104, "查看机构所有咨询记录"),
	PERSONAL_CONSULT_MANAGEMENT(105, "处理分配给自己的咨询"),
	SEE_ALL_CLUES(106, "查看机构所有线索信息"),
	DELETE_CLUES(107, "删除线索"),
	DISTRIBUTE_CLUES(108, "分配线索"),
	EXPORT_CLUES(109, "导出线索"),
	/** 激活无效线索 */
	ACTIVATE_INVALID_CLUES(110, "激活无效线索"),
	PERSONAL_CLUES_MANAGEMENT(111, "管理分配给自己的线索"),
	SEE_ALL_ORG_STUDENTS(112, "查看机构所有学员信息"),
	DELETE_STUDENTS(113, "删除学员"),
	EXPORT_STUDENTS(114, "导出学员"),
	PERSONAL_STUDENTS_MANAGEMENT(115, "管理分配给自己的学员"),
	ADD_NEW_CLASSES(116, "新增班级"),
	ADD_NEW_TEACHERS(117, "新增老师"),
	ADD_NEW_CLASSROOMS(118, "新增教室"),
	DISTRIBUTE_CLASSMANAGER(119, "分配班主任"),
	SHOW_ENTER_CLASS_ARRANGEMENT(120, "是否显示排课入口"),
	IF_SIGNUP(121, "是否可签到"),
	IF_COLLECT_MONEY(122, "是否可收款"),
	ADD_MARKETING_ACTIVITY(123, "新增营销活动"),
	IF_CLASS_ARRANGE(124, "是否可以排课"),
	SHOW_ENTER_SIGNUP(125, "是否显示签到入口"),
	/**
	 * Codes jump from 125 to 128 here, and later skip 158, 165 to 169, 183 and 205. A code
	 * therefore cannot be worked out from ordinal(). No two constants share a code, and each new
	 * constant should take a code that is not already used.
	 */
	SHOW_ENTER_CLASS_SCHEDULE(128, "是否显示课表入口"),
	IF_MANAGE_CLASS_SCHEDULE(129, "是否可以管理课表"),
	// 添加顶部菜单 权限操作权限id 开始
	DASHBOARD(130, "仪表盘"),
	PIC_OF_ENROLL_FUNNEL(131, "招生漏斗图"),
	REPORT_OF_CONSULT_SOURCE(132, "咨询来源分析报表"),
	WECHAT_FANS_TREND(133, "微信粉丝增减趋势"),
	TO_BE_DONE_TODAY(134, "今日待办"),
	
	MESSAGE(135, "消息"),
	NOTIFY(136, "通知"),
	COLLEAGUE_CONTACTS(137, "同事通讯录"),
	
	// 添加顶部菜单  -- 咨询
	CLUES_MANAGEMENT(138, "线索管理"),
	ENROLL_FUNNEL(139, "招生漏斗"),
	REMIND_OF_WORK(140, "工作提醒"),
	
	// 添加顶部菜单 -- 教务
	CLASS_ARRANGEMENT(141, "排课"),
	CLASS_SCHEDULE(142, "课表"),
	APPRAISE(143, "评价"),
	
	// 其他操作
	CLASS_CAN_BE_ARRANGE_PIC(144, "可排课班级首图"),
	// 添加顶部菜单 权限操作权限id 结束
	
	WECHAT_HOUSEKEEPER(145, "微信管家"),
	ZHUANJIESHAO(146, "转介绍"),
	QUANWANGBAOWEN(147, "全网爆文"),
	SAOYISAO(148, "扫一扫"),
	PHONE_400(149, "400电话"),
	GSXTUIGUANG(150, "跟谁学推广"),
	
	// 其他操作权限
	FUZESHOUTU(151, "我负责的班级首图"),
	
	TOUPIAO(152, "微信投票"),
	CHOUJIANG(153, "微信抽奖"),
	QUNFAXIAOXI(154, "群发消息"),
	QUNFADUANXIN(155, "群发短信"),
	WEIHUODONG(156, "微活动"),
	HUODONGBAOMING(157, "活动报名"),
	
	WEIGUANWANG(159, "微官网"),
	
	// 其他操作权限
	SHEBANRUKOU(160, "是否显示设班入口"),
	VZHIBO(161, "微直播"),
	// 教务顶部菜单
	KEXIAO_SUPPLEMENT(162, "补充课消信息"),
	KEXIAO_REPORT(163, "课消报表"),
	
	// 其他-是否可在课表中添加课节
	ADD_LESSON_KEBIAO(164, "是否可在课表中添加课节"),
	
	// 网校
	WX_EDIT_STUDENTS(170, "网校编辑学员"),
	WX_FORBID_STUDENTS(171, "网校禁用学员"),
	WX_ADD_NEW_COURSE(172, "网校新增课程"),
	WX_DELETE_COURSE(173, "网校删除课程"),
	WX_MANAGE_COURSE(174, "网校管理课程"),
	WX_CLASS_SCHEDULE(175, "网校排课课表"),
	WX_TEACHER_LIST(176, "网校老师列表"),
	WX_LIVE_CLASSROOM(177, "网校直播教室"),
	WX_DECORATE(178, "网校装修"),
	WX_START_SERVICE(179, "网校开通服务"),
	WX_VIDEO_FACTORY(180, "网校视频库"),
	WX_LIVE_PLAYBACK(181, "网校直播回放"),
	WX_NEWS_MANAGEMENT(182, "网校新闻管理"),
	WX_HOME_PAGE_DATA(184, "网校首页数据"),
	
	// 新增权限
	ASSIGNMENT(185, "作业管理"),
	ASSIGNMENT_MENU(186, "作业管理入口"),
	
	EXAM(187, "考试管理"),
	EXAM_MENU(188, "考试管理入口"),
	
	GRADE(189, "成绩管理"),
	GRADE_MENU(190, "成绩管理入口"),
	
	SIGN_TRANS_QUIT_DATA_ACCESS(191, "查看报转退数据"),
	
	REMAINNING_FEE(192, "查看剩余学费"),
	SINGLE_KEXIAO_LESSON_FEE(193, "查看单节课消金额"),
	STUDENT_ACCOUNT(194, "查看学员账户"),
	
	ALL_CLASSES(195, "设班-查看所有班级"),
	
	LIJIA_KEXIAO(196, "立加课消报表"),
	
	// 次卡权限码
	TIMESCARD_MANAGEMENT(197, "次卡管理"),
	TIMESCARD_BUY(198, "购买次卡"),
	TIMESCARD_DELAY(199, "操作延期"),
	TIMESCARD_QRSIGN_LIST(200, "查看扫码签到列表"),
	TIMESCARD_QRSIGN_SUPPLIMENT(201, "补充扫码签到信息"),
	TIMESCARD_INFO(202, "查看合同次卡信息"),
	
	CUSTOM_COMMENT(203, "自定义评价项"),
	CUSTOM_RECORD_TEMPLATE(204, "自定义记录模板"),
	
	POINTS_MENU(206, "是否显示积分入口"),
	POINTS_CHANGE(207, "积分变更"),
	POINTS_CONFIG(208, "积分配置");	
	
	/**
	 * Holds the code as a primitive long. The maps and sets below store it boxed as Long, so
	 * lookups in them must pass a Long, not an Integer.
	 */
	private long pCode;
	private String pName;
	
	/** 一个权限码是否关联另一个权限码,eg：设置 与 校区设置 */
	public static final Multimap<Long,Long> ONE_MULTY_CODE_MAP;
	/** 一个权限码是否关联另一个权限码,eg：设置 与 校区设置 */
	public static final Multimap<Long,Long> ONE_MULTY_CODE_LOST_MAP;
	/** 次卡权限码 */ 
	public static final Set<Long> TIMESCARD_PERMISSION_SET;
	/** 必须的网校权限 */ 
	public static final Set<Long> WANGXIAO_PERMISSION_SET;
	/** 网校禁用权限 */ 
	public static final Set<Long> WANGXIAO_NO_PERMISSION_SET;
	/** 主校区负责人额外的权限 */
	public static final Set<Long> MAIN_CAMPUS_MANAGER_ADDITIONAL_PERMISSION_SET;
	/** 通用权限 除了"主校区负责人额外的权限" */
	public static final Set<Long> NORMAL_PERMISSION_SET;
	/** 后台需要校验的权限。在权限保存逻辑中,会针对该权限例进行真正的保存（后台已经实现的权限码在此处定义） */
    public static final Set<Long> PERMISSION_SAVE_CONTROL_SET;

    
	static {
		// ArrayListMultimap keeps every value added under a key, in insertion order. A get on a
		// key that was never put returns an empty collection rather than null.
		ONE_MULTY_CODE_MAP =ArrayListMultimap.create();
		ONE_MULTY_CODE_LOST_MAP =ArrayListMultimap.create();
		
		// Key 120 receives two values, so get(120) returns [124, 164] in that order.
		ONE_MULTY_CODE_MAP.put(SHOW_ENTER_CLASS_ARRANGEMENT.getPCode(), IF_CLASS_ARRANGE.getPCode());
		//排课中有添加至课表的按钮，所以课表相关的权限在排课下
		ONE_MULTY_CODE_MAP.put(SHOW_ENTER_CLASS_ARRANGEMENT.getPCode(), ADD_LESSON_KEBIAO.getPCode());
		
		ONE_MULTY_CODE_MAP.put(IF_SIGNUP.getPCode(), SHOW_ENTER_SIGNUP.getPCode());
		// 校区管理
		ONE_MULTY_CODE_MAP.put(CAMPUS_SETTING.getPCode(), CAMPUS_MANAGEMENT.getPCode());
		// 账号设置
		ONE_MULTY_CODE_MAP.put(ACCOUNT_SETTING.getPCode(), CAMPUS_MANAGEMENT.getPCode());

		// 次卡管理
		ONE_MULTY_CODE_LOST_MAP.put(TIMESCARD_MANAGEMENT.getPCode(), TIMESCARD_BUY.getPCode());
		ONE_MULTY_CODE_LOST_MAP.put(TIMESCARD_MANAGEMENT.getPCode(), TIMESCARD_DELAY.getPCode());
		ONE_MULTY_CODE_LOST_MAP.put(TIMESCARD_MANAGEMENT.getPCode(), TIMESCARD_QRSIGN_LIST.getPCode());
		ONE_MULTY_CODE_LOST_MAP.put(TIMESCARD_MANAGEMENT.getPCode(), TIMESCARD_QRSIGN_SUPPLIMENT.getPCode());
		ONE_MULTY_CODE_LOST_MAP.put(TIMESCARD_MANAGEMENT.getPCode(), TIMESCARD_INFO.getPCode());
		//增加自定义评价项权限码
		ONE_MULTY_CODE_LOST_MAP.put(RULE_SETTING.getPCode(), CUSTOM_COMMENT.getPCode());
		ONE_MULTY_CODE_LOST_MAP.put(RULE_SETTING.getPCode(), CUSTOM_RECORD_TEMPLATE.getPCode());
		
		//次卡权限码集合
		TIMESCARD_PERMISSION_SET = Sets.newHashSet();
		// Holds the same five codes that the previous lines map from 197. Code 197 itself is not
		// in this set.
		TIMESCARD_PERMISSION_SET.add(TIMESCARD_BUY.getPCode());
		TIMESCARD_PERMISSION_SET.add(TIMESCARD_DELAY.getPCode());
		TIMESCARD_PERMISSION_SET.add(TIMESCARD_QRSIGN_LIST.getPCode());
		TIMESCARD_PERMISSION_SET.add(TIMESCARD_QRSIGN_SUPPLIMENT.getPCode());
		TIMESCARD_PERMISSION_SET.add(TIMESCARD_INFO.getPCode());
		
		// 网校必须的权限
		WANGXIAO_PERMISSION_SET = Sets.newHashSet();
		// Sixteen codes in all: 102 and 122, then 170 to 182 and 184. Codes 102 and 122 are also
		// in NORMAL_PERMISSION_SET.
		WANGXIAO_PERMISSION_SET.add(FINANCE_MANAGEMENT.getPCode()); 				// 资金管理
		WANGXIAO_PERMISSION_SET.add(IF_COLLECT_MONEY.getPCode()); 					// 是否可收款
		WANGXIAO_PERMISSION_SET.add(WX_EDIT_STUDENTS.getPCode()); 	// 编辑学生信息
		WANGXIAO_PERMISSION_SET.add(WX_FORBID_STUDENTS.getPCode()); 			// 禁用、启用用户
		WANGXIAO_PERMISSION_SET.add(WX_ADD_NEW_COURSE.getPCode()); 		// 网校新增课程
		WANGXIAO_PERMISSION_SET.add(WX_DELETE_COURSE.getPCode()); 		// 网校删除课程
		WANGXIAO_PERMISSION_SET.add(WX_MANAGE_COURSE.getPCode()); 		// 网校管理课程
		WANGXIAO_PERMISSION_SET.add(WX_CLASS_SCHEDULE.getPCode()); 		// 网校排课课表
		WANGXIAO_PERMISSION_SET.add(WX_TEACHER_LIST.getPCode()); 		// 网校老师列表
		WANGXIAO_PERMISSION_SET.add(WX_LIVE_CLASSROOM.getPCode()); 	// 网校直播教室
		WANGXIAO_PERMISSION_SET.add(WX_DECORATE.getPCode()); 				// 网校装修
		WANGXIAO_PERMISSION_SET.add(WX_START_SERVICE.getPCode()); 			// 网校开通服务
		WANGXIAO_PERMISSION_SET.add(WX_VIDEO_FACTORY.getPCode()); 			// 网校视频库
		WANGXIAO_PERMISSION_SET.add(WX_LIVE_PLAYBACK.getPCode()); 			// 网校直播回放
		WANGXIAO_PERMISSION_SET.add(WX_NEWS_MANAGEMENT.getPCode()); 		 	// 网校新闻管理
		WANGXIAO_PERMISSION_SET.add(WX_HOME_PAGE_DATA.getPCode()); 			// 网校首页数据
		
		// 网校中默认禁用的权限
		WANGXIAO_NO_PERMISSION_SET = Sets.newHashSet();
		// Codes 103, 120, 162, 163 and 195 are in this set and also in NORMAL_PERMISSION_SET, so
		// they end up in PERMISSION_SAVE_CONTROL_SET as well. Codes 4 and 5 are in none of the
		// other sets.
		WANGXIAO_NO_PERMISSION_SET.add(CONSULT_CLUE.getPCode());				// 线索管理
		WANGXIAO_NO_PERMISSION_SET.add(STUDENT_MANAGEMENT.getPCode());		// 学员管理
		WANGXIAO_NO_PERMISSION_SET.add(RULE_SETTING.getPCode());				// 设置规则
		WANGXIAO_NO_PERMISSION_SET.add(SHOW_ENTER_CLASS_ARRANGEMENT.getPCode());		// 是否显示排课入口
		WANGXIAO_NO_PERMISSION_SET.add(KEXIAO_SUPPLEMENT.getPCode());		// 补充课消信息
		WANGXIAO_NO_PERMISSION_SET.add(KEXIAO_REPORT.getPCode());		// 课消报表
		WANGXIAO_NO_PERMISSION_SET.add(ALL_CLASSES.getPCode());		// 所有班级权限
		
		//主校区负责人额外的权限
		MAIN_CAMPUS_MANAGER_ADDITIONAL_PERMISSION_SET = Sets.newHashSet();
		// Codes 100 and 101 appear in no other set. As map keys they also do not reach
		// PERMISSION_SAVE_CONTROL_SET, because only the map's values are copied.
		MAIN_CAMPUS_MANAGER_ADDITIONAL_PERMISSION_SET.add(CAMPUS_SETTING.getPCode());
		MAIN_CAMPUS_MANAGER_ADDITIONAL_PERMISSION_SET.add(ACCOUNT_SETTING.getPCode());
		
		
		//默认角色拥有权限
		NORMAL_PERMISSION_SET = Sets.newHashSet();
		// Thirty-eight distinct codes in all. Adding a code that is already present is a no-op, so
		// repeated lines would not change the size.
		NORMAL_PERMISSION_SET.add(FINANCE_MANAGEMENT.getPCode());
		NORMAL_PERMISSION_SET.add(RULE_SETTING.getPCode());         
		NORMAL_PERMISSION_SET.add(SEE_ALL_CONSULT_RECORD.getPCode());
		NORMAL_PERMISSION_SET.add(PERSONAL_CONSULT_MANAGEMENT.getPCode());
		NORMAL_PERMISSION_SET.add(SEE_ALL_CLUES.getPCode());         
		NORMAL_PERMISSION_SET.add(DELETE_CLUES.getPCode());
		NORMAL_PERMISSION_SET.add(DISTRIBUTE_CLUES.getPCode());      
		NORMAL_PERMISSION_SET.add(EXPORT_CLUES.getPCode());
		NORMAL_PERMISSION_SET.add(ACTIVATE_INVALID_CLUES.getPCode());      
		NORMAL_PERMISSION_SET.add(PERSONAL_CLUES_MANAGEMENT.getPCode());
		NORMAL_PERMISSION_SET.add(SEE_ALL_ORG_STUDENTS.getPCode());  
		NORMAL_PERMISSION_SET.add(DELETE_STUDENTS.getPCode());       
		NORMAL_PERMISSION_SET.add(EXPORT_STUDENTS.getPCode());
		NORMAL_PERMISSION_SET.add(PERSONAL_STUDENTS_MANAGEMENT.getPCode());
		NORMAL_PERMISSION_SET.add(SIGN_TRANS_QUIT_DATA_ACCESS.getPCode());
		NORMAL_PERMISSION_SET.add(REMAINNING_FEE.getPCode());
		NORMAL_PERMISSION_SET.add(SINGLE_KEXIAO_LESSON_FEE.getPCode());
		NORMAL_PERMISSION_SET.add(STUDENT_ACCOUNT.getPCode());
		NORMAL_PERMISSION_SET.add(ALL_CLASSES.getPCode());
		NORMAL_PERMISSION_SET.add(ADD_NEW_CLASSES.getPCode());       
		NORMAL_PERMISSION_SET.add(ADD_NEW_TEACHERS.getPCode());
		NORMAL_PERMISSION_SET.add(ADD_NEW_CLASSROOMS.getPCode());    
		NORMAL_PERMISSION_SET.add(DISTRIBUTE_CLASSMANAGER.getPCode());
		NORMAL_PERMISSION_SET.add(IF_SIGNUP.getPCode());
		NORMAL_PERMISSION_SET.add(SHOW_ENTER_CLASS_ARRANGEMENT.getPCode());       
		NORMAL_PERMISSION_SET.add(IF_COLLECT_MONEY.getPCode());
		NORMAL_PERMISSION_SET.add(KEXIAO_SUPPLEMENT.getPCode());
		NORMAL_PERMISSION_SET.add(KEXIAO_REPORT.getPCode());    
		NORMAL_PERMISSION_SET.add(ADD_MARKETING_ACTIVITY.getPCode());
		// 添加作业管理、考试管理、成绩管理
		NORMAL_PERMISSION_SET.add(ASSIGNMENT_MENU.getPCode());
		NORMAL_PERMISSION_SET.add(EXAM_MENU.getPCode());
		NORMAL_PERMISSION_SET.add(GRADE_MENU.getPCode());
		NORMAL_PERMISSION_SET.add(LIJIA_KEXIAO.getPCode());
		NORMAL_PERMISSION_SET.add(CUSTOM_COMMENT.getPCode());
		NORMAL_PERMISSION_SET.add(CUSTOM_RECORD_TEMPLATE.getPCode());
		// 积分
		NORMAL_PERMISSION_SET.add(POINTS_MENU.getPCode());
		NORMAL_PERMISSION_SET.add(POINTS_CHANGE.getPCode());
		NORMAL_PERMISSION_SET.add(POINTS_CONFIG.getPCode());
		
		//  权限保存控制（后台已经实现的权限码在此设置,在权限保存逻辑中,会针对该权限例进行真正的保存）
		PERMISSION_SAVE_CONTROL_SET = Sets.newHashSet();
		// Starts the union from the 38 default-role codes. Because NORMAL_PERMISSION_SET is fully
		// filled above, the copy is complete.
		PERMISSION_SAVE_CONTROL_SET.addAll(NORMAL_PERMISSION_SET);
		// Adds 124, 164, 125 and 1, none of which were in the default set, bringing the size to
		// 42. Key codes such as 100, 101 and 197 are not added.
		PERMISSION_SAVE_CONTROL_SET.addAll(ONE_MULTY_CODE_MAP.values());
		// Only the fourteen online-school codes 170 to 182 and 184 are new here, giving 56.
		PERMISSION_SAVE_CONTROL_SET.addAll(WANGXIAO_PERMISSION_SET);
		// Adds 198 to 202, giving 61 codes. Any set this line copies from must be filled before it
		// runs, so new additions to those sets belong above this point.
		PERMISSION_SAVE_CONTROL_SET.addAll(TIMESCARD_PERMISSION_SET);
	}
	
	/**
	 * The int literals are boxed to Integer, then unboxed and widened to long on assignment. Enum
	 * constructors cannot read the static collections, which are still null while the constants
	 * are being built.
	 */
	TXPermissionConst(Integer pCode, String pName) {
		this.pCode = pCode;
		this.pName = pName;
	}
	
	/**
	 * Printing the set forces class loading and so runs the static block first. HashSet iteration
	 * order is unspecified, so the printed order can differ from the order of the add calls.
	 */
	public static void main(String[] args) {
		System.out.println(PERMISSION_SAVE_CONTROL_SET);
	}
	
	/**
	 * The code is returned as a primitive long. Callers that check membership in the sets above
	 * autobox it to Long, which matches the sets' element type.
	 */
	public long getPCode() {
		return pCode;
	}
	
	public String getPName() {
		return pName;
	}


}
