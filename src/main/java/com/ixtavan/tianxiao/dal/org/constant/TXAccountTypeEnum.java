/*
 * Account types, each pairing an integer code with a display label, plus a static code-to-label
 * lookup.
 */
package com.ixtavan.tianxiao.dal.org.constant;

/**
 * 账户类型的枚举
 */
public enum TXAccountTypeEnum {

	/**
	 * 版本错误，尽快查证并更改
	 */
	ERROR_TYPE(0,"版本错误，尽快查证并更改"),
	/**
	 * 正式
	 */
	ZHENGSHI(1,"正式"),
	/**
	 * 内部
	 */
	NEIBU(2,"内部"),
	/**
	 * 测试
	 */
	CESHI(3,"测试"),
	/**
	 * 试用
	 */
	SHIYONG(4,"试用");
	private Integer code;
	private String label;
	
	private TXAccountTypeEnum(Integer code, String label){
		this.code = code;
		this.label = label;
	}
	
	public Integer getCode() {
		return code;
	}
	
	public void setCode(Integer code) {
		this.code = code;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Returns null for a null or unmatched code; otherwise scans TXAccountType.values() and
	 * compares by intValue, so equal codes match even as distinct Integer objects.
	 */
	public static String getLabel(Integer code){
		if(code != null){
			for(TXAccountType e : TXAccountType.values()){
				if(e.getCode().intValue() == code.intValue()){
					return e.getLabel();
				}
			}
		}
		return null;
	}
}
