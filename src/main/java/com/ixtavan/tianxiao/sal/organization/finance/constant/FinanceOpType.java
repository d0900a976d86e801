/*
 * Maps finance operation codes to named operations and groups them into coarser merged types, each
 * with its own label. Three static maps, filled once when the enum class initializes, serve the
 * lookups: code to constant, merged type to label, and merged type to all of its codes.
 */
package com.ixtavan.tianxiao.sal.organization.finance.constant;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public enum FinanceOpType {
    OTHER(0, "渠道分成", 10, "其他",0), 
    ORDER(1, "支付订单", 1, "支付",0), 
    JIANGLI(2, "邀请奖励", 2, "奖励",0),
    TIXIAN(3, "申请提现", 3, "提现",0),
    TIXIAN_CHENGGONG(4, "提现成功", 3, "提现",0),
    TIXIAN_SHIBAI(5, "提现失败", 4,  "提现退回",0),
    TIXIAN_SHOUXUFEI(6, "提现手续费", 8,  "手续费",0),
    RUZHU_JIANGLI(7, "老师入驻平台奖励", 2, "奖励",0),
    HONGBAO_ZHIFU(8, "红包支付", 1,  "支付",0),
    SHOUDAN_JIANGLI(12, "首单奖励", 2, "奖励",0),
    TUIGUANG_FEIYONG(20, "推广费用", 9, "推广费用",0),
    KOUCHU_JIANGLI(21, "奖励扣除", 2, "奖励",0),
    TUIGUANG_CHONGZHI(22, "推广充值", 7, "充值",0),
    HUODONG_JIANGLI(24, "排行榜活动奖励", 2,  "奖励",0),
    FANXIAN_JIANGLI(25, "首单返现活动奖励", 2, "奖励",0),
    SHUANG12_BUTIE(26, "双十二活动补贴", 2, "奖励",0),
    YIYUAN_BUTIE(27, "一元班课补贴", 2, "奖励",0),
    XINYI_ZENGYIN(40, "心意赠饮", 1, "支付",0),
    QIANQIAN_XUEFEI(60, "签签收学费", 1, "支付",0),
    KECHOU(61, "确认课酬", 1, "支付",0),
    CHONGZHI(62, "机构充值", 7, "充值",1),
    BAOMING(63, "机构报名", 1, "支付",1),
    SETTLEMENT(64, "支付订单", 1, "支付",1),
    FAKUAN(65, "违规罚款", 10, "其他",0),
    SHOUXUFEI(68, "支付手续费", 8, "手续费",0),
    TUIFEI_SHOUXUFEI(69, "推广账户退费手续费", 8, "手续费",0),
    FUWUFEI(70, "技术服务费", 9, "推广费用",0),
    DUANXIN_GOUMAI(73, "短信购买", 10, "其他",0),
    JIAONA_YONGJIN(74, "缴纳佣金", 9, "推广费用",0),
    PAY_ORDER(77, "支付订单", 1, "支付",0),
    TUIGUANGFEI(78, "渠道推广费", 9, "推广费用",0),
    FENXIANG_FENCHENG(79, "学生分享分成", 9, "推广费用",0),
    DRAWBACK(81, "退款", 5, "退款",1),
    ZHIFU(101, "支付订单", 1, "支付",0),
    JIAOYI_WANCHENG(102, "交易完成", 1, "支付",0),
    BUFEN_TUIKUAN(103, "部分退款", 5, "退款",0),
    QUANBU_TUIKUAN(104, "全额退款", 5, "退款",0),
    ZHUANZHANG_CHENGGONG(105, "转账成功", 6, "转账",0)
    ;
    private Integer code;// 操作类型id
    private String name;// 操作名称
    private Integer opType;// 合并操作类型id
    private String opTypeName;// 合并操作名称
    /**
     * 代表生成机构流水
     */
    private Integer producePoints;//生成机构流水 1：是 0：否



    FinanceOpType(int code, String name, Integer opType, String opTypeName, Integer producePoints) {
        this.code = code;
        this.name = name;
        this.opType = opType;
        this.opTypeName = opTypeName;
        this.producePoints = producePoints;
    }

    /**
     * These maps are declared above the static block, so they already exist when it runs; moving
     * them below it would leave them null while it fills them.
     */
    private static Map<Integer, FinanceOpType> map = Maps.newHashMap();
    private static Map<Integer, String> typeNameMap = Maps.newHashMap();
    private static Map<Integer, List<Integer>> opTypeMap = Maps.newHashMap();

    static {
        for (FinanceOpType o : values())
            map.put(o.code, o);
        // A later constant overwrites an earlier one with the same opType, so all constants
        // sharing an opType must carry the same opTypeName, or the last one declared wins.
        for (FinanceOpType t : values())
            typeNameMap.put(t.getOpType(), t.getOpTypeName());
        // Appends each code to its opType's list in declaration order, e.g. opType 3 ends as [3,
        // 4] and opType 5 as [81, 103, 104].
        for (FinanceOpType t : values()) {
            List<Integer> opTypeList = Lists.newArrayList();
            if (opTypeMap.get(t.getOpType()) == null) {
                opTypeList = Lists.newArrayList();
            } else {
                opTypeList = opTypeMap.get(t.getOpType());
            }
            opTypeList.add(t.getCode());
            opTypeMap.put(t.getOpType(), opTypeList);
        }
    }

    /**
     * Returns the merged label, not the operation name: getByCode(4) gives "提现" rather than
     * "提现成功", and an unknown code such as 99 gives "未知99".
     */
    public static String getByCode(int code) {
        FinanceOpType o = map.get(code);
        if (o == null) return "未知" + code;
        return o.getOpTypeName();
    }

    public static String getByOpType(int opType) {
        String o = typeNameMap.get(opType);
        if (o == null) return "未知" + opType;
        return o;
    }

    /**
     * Concatenates the code lists of each requested merged type in input order, e.g. [3, 4] gives
     * [3, 4, 5]. A repeated id repeats its codes, and an id with no entry makes addAll throw
     * NullPointerException.
     */
    public static List<Integer> getByOpType(List<Integer> opType) {
        List<Integer> result = Lists.newArrayList();
        for (Integer id : opType) {
            result.addAll(opTypeMap.get(id));
        }
        return result;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * The static maps are keyed by the codes present at class initialization, so changing a code
     * here does not move the constant to a new key in them.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOpType() {
        return opType;
    }

    public void setOpType(Integer opType) {
        this.opType = opType;
    }

    public String getOpTypeName() {
        return opTypeName;
    }

    public void setOpTypeName(String opTypeName) {
        this.opTypeName = opTypeName;
    }
}
