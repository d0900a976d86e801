/*
 * Deprecated catalogue of permissions. Each constant carries a numeric code, a display name, four
 * per-role int columns and a device type, all fixed by the constructor call in its declaration.
 * Nothing here looks up a constant by code, so callers either hold a constant directly or scan
 * values() themselves.
 */
package com.ixtavan.tianxiao.sal.organization.constant;

@Deprecated
public enum TXPermissionConstant {
    /**
     * Codes run 100 through 125 and then jump to 128 and 129, so a code cannot be computed from
     * ordinal(), and each new entry needs its own unused code.
     */
    CAMPUS_SETTING(100, "校区设置", 0, 1, 1, 1, 1),
    ACCOUNT_SETTING(101, "账号设置", 0, 1, 1, 1, 1),
    ZIJIN(102, "资金管理", 0, 0, 1, 1, 3),
    SHEZHIGUIZE(103, "设置规则", 0, 0, 0, 1, 1),
    CHAXUN_ZIXUNJULU(104, "查看机构所有咨询记录", 0, 0, 0, 1, 2),
    CHULI_ZIJI_ZIXUN(105, "处理分配给自己的咨询", 0, 0, 0, 0, 2),
    CHAKAN_XIANSUO(106, "查看机构所有线索信息", 0, 0, 0, 1, 3),
    SHANCHU_XIANSUO(107, "删除线索", 0, 0, 0, 1, 3),
    FENPEI_XIANSUO(108, "分配线索", 0, 0, 0, 1, 1),
    DAOCHU_XIANSUO(109, "导出线索", 0, 0, 0, 1, 1),
    JIHUO_WUXIAO_XIANSUO(110, "激活无效线索", 0, 0, 0, 0, 2),
    JGUANLI_ZIJI_XIANSUO(111, "管理分配给自己的线索", 0, 0, 0, 0, 3),
    CHAKAN_SUOYOU_XUEYUAN(112, "查看机构所有学员信息", 0, 0, 0, 0, 3),
    SHANCHU_XUEYUAN(113, "删除学员", 0, 0, 0, 1, 3),
    DAOCHU_XUEYUAN(114, "导出学员", 0, 0, 0, 1, 1),
    GUANLI_ZIJI_XUEYUAN(115, "管理分配给自己的学员", 0, 0, 0, 0, 3),
    XINZENG_BANJI(116, "新增班级", 0, 0, 0, 1, 3),
    XINZENG_LAOSHI(117, "新增老师", 0, 0, 0, 1, 2),
    XINZENG_JIAOSHI(118, "新增教室", 0, 0, 0, 1, 3),
    FENPEI_BANZHUREN(119, "分配班主任", 0, 0, 0, 1, 3),
    PAIKE(120, "是否可排课", 0, 0, 0, 0, 2),
    QIANDAO(121, "是否可签到", 0, 0, 0, 0, 2),
    SHOUKUAN(122, "是否可收款", 0, 0, 0, 1, 3),
    XINZENG_YINGXIAO(123, "新增营销活动", 0, 0, 0, 1, 2),
    PAIKE_XIANSHI(124, "是否可管理排课", 0, 0, 0, 1, 2),
    QIANDAO_XIANSHI(125, "是否可管理签到", 0, 0, 0, 1, 2),
    KEBIAO_XIANSHI(128, "是否可管理课表", 0, 0, 0, 1, 2),
    KEBIAO_GUANLI(129, "是否可以使用课表", 0, 0, 0, 1, 2);

    private long code;
    private String name;
    /**
     * In every listed constant the four role columns hold 0 or 1, masterDef is always 0, and
     * slaveDef is 1 only for CAMPUS_SETTING and ACCOUNT_SETTING.
     */
    private int masterDef;
    private int slaveDef;
    private int managerDef;
    private int employeeDef;
    private int deviceType; //1pc 2移动客户端 3都支持

    /**
     * Arguments map one to one onto the fields in the order code, name, masterDef, slaveDef,
     * managerDef, employeeDef, deviceType, so a new constant must list seven values in that order.
     */
    TXPermissionConstant(long code, String name, int masterDef, int slaveDef, int managerDef, int employeeDef, int deviceType) {
      this.code = code;
      this.name = name;
      this.masterDef = masterDef;
      this.slaveDef = slaveDef;
      this.managerDef = managerDef;
      this.employeeDef = employeeDef;
      this.deviceType = deviceType;
    }

    public long getCode() {
        return code;
    }

    /**
     * Each constant is a single shared instance, so any setter here changes the value that every
     * later caller of the matching getter sees.
     */
    public void setCode(long code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMasterDef() {
        return masterDef;
    }

    public void setMasterDef(int masterDef) {
        this.masterDef = masterDef;
    }

    public int getSlaveDef() {
        return slaveDef;
    }

    public void setSlaveDef(int slaveDef) {
        this.slaveDef = slaveDef;
    }

    public int getManagerDef() {
        return managerDef;
    }

    public void setManagerDef(int managerDef) {
        this.managerDef = managerDef;
    }

    public int getEmployeeDef() {
        return employeeDef;
    }

    public void setEmployeeDef(int employeeDef) {
        this.employeeDef = employeeDef;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
