/*
 * Lists the query comparison kinds, each with a numeric type from 0 to 7 and a Chinese label.
 */
package com.ixtavan.tianxiao.enums;

public enum QueryPolicy {
    EQ(0, "精确查询"),        
    LIKE(1, "模糊查询"),      
    BETWEEN(2, "区间查询"),   
    GT(3, "大于"),           
    GE(4, "大于等于"),        
    LT(5, "小于"),           
    LE(6, "小于等于"),       
    IN(7, "批量查询");       
    
    private int    type;
    private String label;

    private QueryPolicy(int type, String label){
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    /**
     * These setters change the enum constant itself, so a new type or label is seen by every user
     * of that constant for the rest of the run.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
