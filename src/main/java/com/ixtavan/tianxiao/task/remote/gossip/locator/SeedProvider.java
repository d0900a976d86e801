/*
 * Supplies the seed endpoints as a list of socket addresses.
 */
package com.ixtavan.tianxiao.task.remote.gossip.locator;

import java.net.InetSocketAddress;
import java.util.List;

public interface SeedProvider {

    List<InetSocketAddress> getSeeds();

}
