/*
 * Pairs the two publish states with int codes and descriptions and resolves a code to its
 * description through a lookup map filled once when the class loads.
 */
package com.ixtavan.tianxiao.constant;

import java.util.HashMap;
import java.util.Map;

public enum PublishStatus {

	/**未发布*/
    UN_PUBLISH(0, "未发布"),

    /**已发布*/
    PUBLISH(1, "已发布");

    private int code;
    private String msg;
    /**
     * Filled by the static block below from values(), so it holds exactly codes 0 and 1.
     */
    private static Map<Integer, PublishStatus> map = new HashMap<>();

    static {
    	for (PublishStatus item : PublishStatus.values()) {
            map.put(item.getCode(), item);
        }
    }

    private PublishStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * A null code or an unmapped one such as 2 returns the empty string rather than null.
     */
    public static String getByCode(Integer code) {
        if (code != null && map.containsKey(code)) {
            return map.get(code).getMsg();
        }
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

}
