/*
 * Maps the integer codes 0 and 1 to the student and parent call-user types through a lookup table
 * built once at class load.
 */
package com.ixtavan.tianxiao.biz.consult.enums;

import java.util.HashMap;
import java.util.Map;

public enum CallUserType {
  Student(0),
  Parent(1);

  private int code;
  private static Map<Integer, CallUserType> map = new HashMap<Integer, CallUserType>();

  static {
    for (CallUserType type : CallUserType.values()) {
      map.put(type.code, type);
    }
  }

  private CallUserType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Any code other than 0 or 1, such as 2, returns null.
   */
  public static CallUserType getUserType(int code) {
    return map.get(code);
  }

}
