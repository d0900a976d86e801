/*
 * Contract for handlers that receive one raw message body as text.
 */
package com.ixtavan.tianxiao.points.sal.service;

public interface AbstractConsumer {

    public void consumeMesage(String messageBody);
}
