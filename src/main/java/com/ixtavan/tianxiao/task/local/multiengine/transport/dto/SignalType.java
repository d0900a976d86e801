/*
 * Kinds of signal exchanged between task client and server, each with a numeric code and a
 * description, which is empty unless given.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transport.dto;

public enum SignalType {
  TASK_COMMOND(0), SERVER_STOP(1), TRANS_MESSAGE_VOTE(2), TRANS_MESSAGE_ACK(3), TRANS_MESSAGE_COMMIT(
      4), TRANS_MESSAGE_ROLLBACK(5), GOSSIP_MESSAGE(6);

  /**
   * Public and not final, so any caller can change these values for every user of the constant.
   */
  public int code;
  public String desc;

  SignalType(int code) {
    this(code, "");
  }

  SignalType(int code, String desc) {
    this.code = code;
    this.desc = desc;
  }
}
