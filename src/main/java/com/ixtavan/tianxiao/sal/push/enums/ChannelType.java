/*
 * Pairs each push channel with a numeric code from 1 to 5 and a name, and looks up a name by its
 * code.
 */
package com.ixtavan.tianxiao.sal.push.enums;

public enum ChannelType {

	BAIDU(1, "BAIDU"),
	
	HUAWEI(2, "HUAWEI"),
	
	XIAOMI(3, "XIAOMI"),
	
	JIGUANG(4, "JIGUANG"),
	
	GETUI(5, "GETUI");
	
	private int type;

	private String name;

	ChannelType(int type, String name) {
		this.type = type;
		this.name = name;
	}
	
	/**
	 * Scans values() in order, so getName(3) gives XIAOMI and an unmatched code gives an empty
	 * string, never null.
	 */
	public static String getName(int type) {
        for (ChannelType t : ChannelType.values()) {
            if (t.type == type) {
                return t.name;
            }
        }
        return "";
    }
}
