/*
 * Holds one shared string constant, read statically without creating an instance.
 */
package com.ixtavan.tianxiao.connect.common.constant;

public class Constant {

    public final static String CC_SERVER_URL_KEY = "tx:cccr:tx_cc_server_host_port_key_set";//ip:port
}
