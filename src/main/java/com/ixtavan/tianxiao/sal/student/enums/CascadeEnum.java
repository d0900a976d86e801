/*
 * Maps an account id to one of three owner labels: the common pool at -1, the main account at
 * zero, or any other sub-account.
 */
package com.ixtavan.tianxiao.sal.student.enums;

public enum  CascadeEnum {
    COMMON_POOL(-1,"公海"),
    MAIN_ACCOUNT(0,"主账号"),
    OTHER_ACCOUNT(1,"其它子账号"),
    ;
    public Integer id;
    public String label;



    private CascadeEnum(Integer id,String label){
        this.id = id;
        this.label = label;
    }

    /**
     * Any positive id, such as 5, yields the other-sub-account label; any id below -1 falls
     * through to the unknown placeholder.
     */
    public static String getLabelWithId(Integer id){
        if(id > 0){
            return OTHER_ACCOUNT.label;
        }else if (id == 0){
            return MAIN_ACCOUNT.label;
        }else if (id == -1){
            return COMMON_POOL.label;
        }else{
            return "--未知--";
        }
    }

}
