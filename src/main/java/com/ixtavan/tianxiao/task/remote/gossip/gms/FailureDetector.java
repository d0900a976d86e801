package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Phi accrual failure detector: each endpoint's news arrival times give a mean interval, and an endpoint
 * whose silence makes phi = silence / (mean * ln 10) pass the threshold is convicted (reported dead to
 * the listeners, the Gossiper).
 */
public class FailureDetector implements IFailureDetector {

    public static final IFailureDetector instance = new FailureDetector();

    private static final double PHI_CONVICT_THRESHOLD = 8;

    private static final double PHI_FACTOR = 1.0 / Math.log(10.0);

    private final Map<InetSocketAddress, ArrivalWindow> arrivalSamples = new ConcurrentHashMap<>();

    private final List<IFailureDetectionEventListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public boolean isAlive(InetSocketAddress endPoint) {
        EndpointState epState = Gossiper.instance.getEndpointStateForEndpoint(endPoint);
        return epState != null && epState.isAlive();
    }

    @Override
    public void clear(InetSocketAddress endPoint) {
        arrivalSamples.remove(endPoint);
    }

    @Override
    public void interpret(InetSocketAddress endPoint) {
        ArrivalWindow window = arrivalSamples.get(endPoint);
        if (window == null) {
            return;
        }
        double phi = window.phi(System.currentTimeMillis());
        if (phi > PHI_CONVICT_THRESHOLD) {
            LoggerService.info("convicting :{} with phi :{} ", endPoint, phi);
            for (IFailureDetectionEventListener listener : listeners) {
                listener.convict(endPoint, phi);
            }
        }
    }

    @Override
    public void report(InetSocketAddress endPoint) {
        arrivalSamples.computeIfAbsent(endPoint, ep -> new ArrivalWindow()).add(System.currentTimeMillis());
    }

    @Override
    public void remove(InetSocketAddress endPoint) {
        arrivalSamples.remove(endPoint);
    }

    @Override
    public void forceConviction(InetSocketAddress endPoint) {
        LoggerService.info("forcing conviction of :{} ", endPoint);
        // Only a shutdown notice forces a conviction (GossipShutdownVerbHandler).
        Gossiper.instance.markAsShutdown(endPoint);
        for (IFailureDetectionEventListener listener : listeners) {
            listener.convict(endPoint, PHI_CONVICT_THRESHOLD);
        }
    }

    @Override
    public void registerFailureDetectionEventListener(IFailureDetectionEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unRegisterFailureDetectionEventListener(IFailureDetectionEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The last 1000 intervals between arrivals; before the first interval the gossip interval stands in.
     * Arrivals closer than half a gossip round are the same news (a SYN's digest and the ACK2 state that
     * follows it) and count once.
     */
    private static class ArrivalWindow {

        private static final int SAMPLE_SIZE = 1000;

        private final ArrayDeque<Long> intervals = new ArrayDeque<>();

        private long sum;

        private long lastArrival;

        synchronized void add(long now) {
            if (lastArrival > 0 && now - lastArrival < Gossiper.INTERVAL_MILLIS / 2) {
                return;
            }
            if (lastArrival > 0) {
                long interval = now - lastArrival;
                intervals.addLast(interval);
                sum += interval;
                if (intervals.size() > SAMPLE_SIZE) {
                    sum -= intervals.removeFirst();
                }
            }
            lastArrival = now;
        }

        synchronized double phi(long now) {
            double mean = intervals.isEmpty() ? Gossiper.INTERVAL_MILLIS : Math.max(1.0, sum / (double) intervals.size());
            return PHI_FACTOR * (now - lastArrival) / mean;
        }
    }
}
