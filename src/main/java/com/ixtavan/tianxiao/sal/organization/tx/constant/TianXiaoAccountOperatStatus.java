/*
 * Operation kinds on an account (add, edit, disable, enable), each paired with an integer code and
 * a Chinese label.
 */
package com.ixtavan.tianxiao.sal.organization.tx.constant;

public enum TianXiaoAccountOperatStatus {
    ADD(1, "新增"), EDIT(2, "编辑"), CLOSE(3, "停用"), OPEN(4, "启用");
    private int status;
    private String desc;
    
    private TianXiaoAccountOperatStatus(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }
    
    /**
     * Scans values() in order and returns the label of the first constant whose code matches, so 2
     * gives 编辑; any unmatched code, such as 0 or 5, falls through to 未知.
     */
    public static String getValueByStatus(int status) {
        for (TianXiaoAccountOperatStatus txAOS : TianXiaoAccountOperatStatus.values()) {
            if (txAOS.getStatus() == status) {
                return txAOS.getDesc();
            }
        }
        return "未知";
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
