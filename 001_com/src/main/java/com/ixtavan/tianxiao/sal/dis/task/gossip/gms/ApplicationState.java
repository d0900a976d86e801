package com.ixtavan.tianxiao.sal.dis.task.gossip.gms;

public enum ApplicationState {
    STATUS,//0
    LOAD,//1
    WEIGHT;//2
}
