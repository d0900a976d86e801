package com.ixtavan.tianxiao.task.remote.multiengine.endpoint;

import java.io.Serializable;

import lombok.Data;

/**
 * A task server's host and port.
 */
@Data
public class HostConf implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String host;

    private final int port;
}
