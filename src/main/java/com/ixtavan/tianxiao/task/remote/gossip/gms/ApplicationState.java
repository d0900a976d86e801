/*
 * Kinds of per-node application state; trailing comments give ordinals.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

public enum ApplicationState {
    STATUS,//0
    LOAD,//1
    WEIGHT;//2
}
