/*
 * Enumerates sales-lead rule options as code and label pairs, grouped into allotment, return and
 * transfer settings.
 */
package com.ixtavan.tianxiao.biz.campus.constant;

public enum SaleClueRuleValue {
    /**
     * Codes restart at zero in each group, so 0 belongs to three constants and a code identifies a
     * constant only together with its group.
     */
    CLUE_ALLOT_CAN_GET(0,"主管分配员工可领取"),
    CLUE_ALLOT_CAN_NOT_GET(1,"主管分配员工不可领取"),
    CLUE_ALLOT_AUTO_GET(2,"顺序自动分配"),
    RETURN_CLUE_YES(0,"员工可退回线索"),
    RETURN_CLUE_NO(1,"员工不可退回线索"),
    CLUE_TRANS_VALID_PUBLIC(0,"转入公海"),
    CLUE_TRANS_VALID_PRIVATE(1,"转入私海");
    
    private int code;
    private String label;
    
    private SaleClueRuleValue(int code,String label){
        this.code=code;
        this.label=label;
    }
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
}
