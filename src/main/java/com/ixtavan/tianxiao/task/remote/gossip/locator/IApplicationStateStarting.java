/*
 * Hook with one method, gossiperStarting, that takes no arguments and returns nothing.
 */
package com.ixtavan.tianxiao.task.remote.gossip.locator;

public interface IApplicationStateStarting {

    void gossiperStarting();

}
