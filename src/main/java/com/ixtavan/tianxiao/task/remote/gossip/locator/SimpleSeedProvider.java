/*
 * Parses a seed string split on commas or semicolons into socket addresses once, at construction.
 * getSeeds serves them as a read-only view, and addSeed appends more later.
 */
package com.ixtavan.tianxiao.task.remote.gossip.locator;

import com.ixtavan.tianxiao.task.remote.gossip.utils.InetSocketAddressUtil;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleSeedProvider implements SeedProvider {

    private List<InetSocketAddress> seedList;

    public SimpleSeedProvider(String seeds) {
        // Limit -1 keeps trailing empty pieces, so "a,b," yields three entries, each passed to
        // parseInetSocketAddress.
        String[] hosts = seeds.split("[,;]", -1);
        seedList = new ArrayList<InetSocketAddress>();
        for (String host : hosts) {
            try {
                seedList.add(InetSocketAddressUtil.parseInetSocketAddress(host));
            } catch (UnknownHostException e) {
                LoggerService.warn("Seed provider couldn't lookup host:{} ", host);
            }
        }
    }

    @Override
    public List<InetSocketAddress> getSeeds() {
        // The view is backed by seedList, so seeds added later through addSeed appear in lists
        // returned earlier.
        return Collections.unmodifiableList(seedList);
    }

    public void addSeed(InetSocketAddress addr) {
        seedList.add(addr);
    }

}
