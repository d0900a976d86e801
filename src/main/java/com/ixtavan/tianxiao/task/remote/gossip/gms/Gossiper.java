/*
 * Runs this node's gossip membership. start puts the local endpoint state into endpointStateMap
 * and schedules GossipTask; each round bumps the local heartbeat, sends a SYN of per-endpoint
 * digests (generation, highest version), and asks the FailureDetector to judge every other
 * endpoint. examineGossiper, notifyFailureDetector and applyStateLocally are the steps of the
 * exchange: they compare digests and merge newer states, and subscribers hear of joins, restarts,
 * changes and liveness. Convictions arrive through convict and move an endpoint from liveEndpoints
 * to unreachableEndpoints. start, stop, applyStateLocally, convict and each round synchronize on
 * this instance, so membership changes never interleave with a round.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.concurrent.DebuggableScheduledThreadPoolExecutor;
import com.ixtavan.tianxiao.task.remote.gossip.config.GossiperDescriptor;
import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;
import com.ixtavan.tianxiao.task.remote.gossip.locator.IApplicationStateStarting;
import com.ixtavan.tianxiao.task.remote.gossip.net.IEndpointStateChangeSubscriber;
import com.ixtavan.tianxiao.task.remote.gossip.net.Message;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessageVerb;
import com.ixtavan.tianxiao.task.remote.gossip.net.MessagingService;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Gossip membership of this node (in the style of Cassandra's gossiper). Once a second it beats its own
 * heartbeat and sends a SYN with the digests of every endpoint it knows to one live member, now and then
 * to an unreachable one, and to a seed while it knows too few; the SYN/ACK/ACK2 exchange then brings
 * both sides the newer states. Endpoints with newer states are alive; the FailureDetector convicts the
 * silent ones, which are then dead until newer states come in (a new generation for one that announced
 * its shutdown).
 */
public class Gossiper implements IFailureDetectionEventListener {

    /**
     * The single instance; the constructor is private.
     */
    public static final Gossiper instance = new Gossiper();

    /**
     * The FailureDetector also uses this value, as the mean interval before any sample exists and
     * to fold arrivals closer than half a round into one.
     */
    static final int INTERVAL_MILLIS = 1000;

    /**
     * One scheduled executor runs every gossip round.
     */
    private final DebuggableScheduledThreadPoolExecutor executor = new DebuggableScheduledThreadPoolExecutor("GossipTasks");

    private final Random random = new Random();

    private final List<IEndpointStateChangeSubscriber> subscribers = new CopyOnWriteArrayList<>();

    private final List<IApplicationStateStarting> startingListeners = new CopyOnWriteArrayList<>();

    /**
     * Keyed by endpoint; after start it includes the local endpoint, so local state goes out in
     * each round's digests.
     */
    private final Map<InetSocketAddress, EndpointState> endpointStateMap = new ConcurrentHashMap<>();

    /**
     * Other endpoints only. Entries are added by markAlive and removed by markDead.
     */
    private final Set<InetSocketAddress> liveEndpoints = ConcurrentHashMap.newKeySet();

    /**
     * Maps each endpoint marked dead to the time in milliseconds of that marking; markAlive
     * removes the entry.
     */
    private final Map<InetSocketAddress, Long> unreachableEndpoints = new ConcurrentHashMap<>();

    /**
     * Seed addresses other than this node, filled by start.
     */
    private final Set<InetSocketAddress> seeds = ConcurrentHashMap.newKeySet();

    /** The generation in which each endpoint announced its shutdown. */
    private final Map<InetSocketAddress, Integer> shutdownGenerations = new ConcurrentHashMap<>();

    /**
     * Null until start runs, so calls such as addLocalApplicationState need start to have run
     * first.
     */
    private volatile InetSocketAddress localEndpoint;

    private volatile HostConf localHostConf;

    private volatile boolean enabled;

    /**
     * Written in start and read in stop, both under this object's lock.
     */
    private ScheduledFuture<?> scheduledGossipTask;

    private Gossiper() {
    }

    public void register(IEndpointStateChangeSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void register(IApplicationStateStarting starting) {
        startingListeners.add(starting);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Starts gossiping as the export server address of GossiperDescriptor; the generation tells this run
     * of the node from earlier ones.
     */
    public synchronized void start(int generationNbr) {
        // Needs GossiperDescriptor.init to have run, otherwise the address is null.
        localEndpoint = GossiperDescriptor.getExportServerAddress();
        localHostConf = new HostConf(localEndpoint.getHostString(), localEndpoint.getPort());
        // Cleared so that a repeated start does not keep seeds from an earlier configuration.
        seeds.clear();
        for (InetSocketAddress seed : GossiperDescriptor.getSeeds()) {
            // Leaving out its own address keeps the node from gossiping to itself. For example, a
            // first node whose only seed is itself ends up with an empty seed set.
            if (!seed.equals(localEndpoint)) {
                seeds.add(seed);
            }
        }
        EndpointState localState = new EndpointState(new HeatBeatState(generationNbr));
        localState.markAlive();
        endpointStateMap.put(localEndpoint, localState);
        // The FailureDetector ignores a listener that is already registered, so a second start
        // does not double its convictions.
        FailureDetector.instance.registerFailureDetectionEventListener(this);
        // Listeners run once the local state exists but before the first round, so local states
        // they add are present in the first SYN.
        for (IApplicationStateStarting starting : startingListeners) {
            starting.gossiperStarting();
        }
        enabled = true;
        // The first round runs one interval after start. Fixed delay means a round starts only
        // after the previous one has finished.
        scheduledGossipTask = executor.scheduleWithFixedDelay(new GossipTask(), INTERVAL_MILLIS, INTERVAL_MILLIS,
                TimeUnit.MILLISECONDS);
        LoggerService.info("gossip started as :{} with seeds :{} ", localEndpoint, seeds);
    }

    /**
     * Stops gossiping and tells the live members that this node shuts down, so they mark it dead at once.
     */
    public synchronized void stop() {
        // A second stop, or a stop before start, does nothing.
        if (!enabled) {
            return;
        }
        enabled = false;
        // cancel(false) does not interrupt a running round, but a round holds this same lock, so
        // none is mid-run here; a round already queued sees enabled false and returns.
        scheduledGossipTask.cancel(false);
        // The notice is serialized once and sent one-way to each live member only; unreachable
        // endpoints are not told.
        Message message = makeMessage(MessageVerb.GOSSIP_SHUTDOWN, new GossipShutdownMessage(),
                GossipShutdownMessage.serializer());
        for (InetSocketAddress endpoint : liveEndpoints) {
            MessagingService.instance().sendOneWay(message, endpoint);
        }
    }

    public void addLocalApplicationState(ApplicationState state, VersionedValue value) {
        // Requires start, which creates the local entry. The value replaces any earlier one for
        // that key, and subscribers hear of it under the local endpoint.
        endpointStateMap.get(localEndpoint).addApplicationState(state, value);
        for (IEndpointStateChangeSubscriber subscriber : subscribers) {
            subscriber.onChange(localEndpoint, state, value);
        }
    }

    /**
     * The live members other than this node.
     */
    public Set<InetSocketAddress> getLiveEndpoints() {
        // Returns a copy, so callers can neither change the set nor see later changes to it.
        return new HashSet<>(liveEndpoints);
    }

    public EndpointState getEndpointStateForEndpoint(InetSocketAddress endpoint) {
        return endpointStateMap.get(endpoint);
    }

    /**
     * A live member other than this node, chosen at random in proportion to the WEIGHT it gossips (1 when
     * it gossips none, all alike when all weigh 0); null when none is live.
     */
    public InetSocketAddress selectLiveInetSocketAddress() {
        // A snapshot keeps the indexes of weights and live in step while the live set changes.
        List<InetSocketAddress> live = new ArrayList<>(liveEndpoints);
        if (live.isEmpty()) {
            return null;
        }
        double[] weights = new double[live.size()];
        double total = 0;
        for (int i = 0; i < weights.length; i++) {
            EndpointState epState = endpointStateMap.get(live.get(i));
            VersionedValue weight = epState == null ? null : epState.getApplicationState(ApplicationState.WEIGHT);
            // A WEIGHT string that is not a number throws NumberFormatException, and negative
            // weights count as 0. For example, weights 0.5, 0.25 and 1 (none gossiped) give a
            // total of 1.75; a point of 0.6 leaves 0.1 after the first weight, which is not below
            // 0, and −0.15 after the second, so the second member is chosen.
            weights[i] = weight == null ? 1.0 : Math.max(0, Double.parseDouble(weight.value));
            total += weights[i];
        }
        // If every member weighs 0, the pick is uniform.
        if (total <= 0) {
            return live.get(random.nextInt(live.size()));
        }
        double point = random.nextDouble() * total;
        for (int i = 0; i < weights.length; i++) {
            point -= weights[i];
            if (point < 0) {
                return live.get(i);
            }
        }
        // Reached only when floating-point rounding leaves the point at 0 or above after the last
        // subtraction.
        return live.get(live.size() - 1);
    }

    /**
     * The digest version of an endpoint is the highest of its heartbeat version and all of its
     * application state versions.
     */
    public int getMaxEndpointStateVersion(EndpointState epState) {
        int maxVersion = epState.getHeartBeatState().getVersion();
        for (VersionedValue value : epState.getApplicationStateMap().values()) {
            maxVersion = Math.max(maxVersion, value.version);
        }
        return maxVersion;
    }

    /**
     * The endpoint's heartbeat and the application states newer than version, or null when it has
     * nothing newer.
     */
    public EndpointState getStateForVersionBiggerThan(InetSocketAddress endpoint, int version) {
        EndpointState epState = endpointStateMap.get(endpoint);
        if (epState == null) {
            return null;
        }
        // Created lazily; it stays null when neither the heartbeat nor any application state is
        // newer than version.
        EndpointState reqdState = null;
        if (epState.getHeartBeatState().getVersion() > version) {
            // The partial state shares the heartbeat object rather than copying it, and it is
            // always sent along when any application state qualifies.
            reqdState = new EndpointState(epState.getHeartBeatState());
        }
        for (Map.Entry<ApplicationState, VersionedValue> entry : epState.getApplicationStateMap().entrySet()) {
            if (entry.getValue().version > version) {
                if (reqdState == null) {
                    reqdState = new EndpointState(epState.getHeartBeatState());
                }
                reqdState.addApplicationState(entry.getKey(), entry.getValue());
            }
        }
        return reqdState;
    }

    /**
     * Compares the sender's digests with what this node knows: for each endpoint the sender knows newer,
     * asks for it (deltaGossipDigestList); for each this node knows newer, sends its states
     * (deltaEpStateMap).
     */
    public void examineGossiper(List<GossipDigest> gDigestList, List<GossipDigest> deltaGossipDigestList,
                                Map<InetSocketAddress, EndpointState> deltaEpStateMap) {
        for (GossipDigest gDigest : gDigestList) {
            int remoteGeneration = gDigest.generation;
            int maxRemoteVersion = gDigest.maxVersion;
            EndpointState epState = endpointStateMap.get(gDigest.endpoint);
            // For an unknown endpoint, asking from version 0 requests everything the sender has.
            if (epState == null) {
                deltaGossipDigestList.add(new GossipDigest(gDigest.endpoint, remoteGeneration, 0));
                continue;
            }
            int localGeneration = epState.getHeartBeatState().getGeneration();
            int maxLocalVersion = getMaxEndpointStateVersion(epState);
            // Gossip needs a newer generation to replace the whole state, so request everything
            // from version 0.
            if (remoteGeneration > localGeneration) {
                deltaGossipDigestList.add(new GossipDigest(gDigest.endpoint, remoteGeneration, 0));
            } else if (remoteGeneration < localGeneration) {
                // This node holds a newer generation than the sender, so it sends every state
                // above version 0.
                putNewerState(gDigest.endpoint, 0, deltaEpStateMap);
            } else if (maxRemoteVersion > maxLocalVersion) {
                // For example, remote generation 5 with version 12 against local generation 5 with
                // version 9 asks for versions above 9. When versions are equal, neither side sends
                // anything.
                deltaGossipDigestList.add(new GossipDigest(gDigest.endpoint, remoteGeneration, maxLocalVersion));
            } else if (maxRemoteVersion < maxLocalVersion) {
                putNewerState(gDigest.endpoint, maxRemoteVersion, deltaEpStateMap);
            }
        }
    }

    private void putNewerState(InetSocketAddress endpoint, int version, Map<InetSocketAddress, EndpointState> deltaEpStateMap) {
        EndpointState newer = getStateForVersionBiggerThan(endpoint, version);
        if (newer != null) {
            deltaEpStateMap.put(endpoint, newer);
        }
    }

    /**
     * Reports to the FailureDetector every known endpoint of which the digests bring newer news.
     */
    public void notifyFailureDetector(List<GossipDigest> gDigests) {
        for (GossipDigest gDigest : gDigests) {
            notifyFailureDetector(gDigest.endpoint, gDigest.generation, gDigest.maxVersion);
        }
    }

    public void notifyFailureDetector(Map<InetSocketAddress, EndpointState> remoteEpStateMap) {
        for (Map.Entry<InetSocketAddress, EndpointState> entry : remoteEpStateMap.entrySet()) {
            EndpointState remoteState = entry.getValue();
            notifyFailureDetector(entry.getKey(), remoteState.getHeartBeatState().getGeneration(),
                    getMaxEndpointStateVersion(remoteState));
        }
    }

    /**
     * Unknown endpoints are skipped here; they are first reported when they join through
     * handleMajorStateChange. The local endpoint is never reported.
     */
    private void notifyFailureDetector(InetSocketAddress endpoint, int remoteGeneration, int remoteVersion) {
        EndpointState localState = endpointStateMap.get(endpoint);
        if (localState == null || endpoint.equals(localEndpoint)) {
            return;
        }
        int localGeneration = localState.getHeartBeatState().getGeneration();
        // Only news newer than what this node holds counts as an arrival, so a resent old digest
        // does not keep a silent endpoint alive.
        if (remoteGeneration > localGeneration
                || (remoteGeneration == localGeneration && remoteVersion > getMaxEndpointStateVersion(localState))) {
            FailureDetector.instance.report(endpoint);
        }
    }

    /**
     * Takes in the newer states of other endpoints: an unknown endpoint or a new generation joins (and is
     * alive), newer versions replace older ones and bring a dead endpoint back to life, unless it announced
     * its shutdown in that generation.
     */
    public synchronized void applyStateLocally(Map<InetSocketAddress, EndpointState> epStateMap) {
        for (Map.Entry<InetSocketAddress, EndpointState> entry : epStateMap.entrySet()) {
            InetSocketAddress endpoint = entry.getKey();
            // Peers never overwrite this node's own state.
            if (endpoint.equals(localEndpoint)) {
                continue;
            }
            EndpointState remoteState = entry.getValue();
            EndpointState localState = endpointStateMap.get(endpoint);
            // An unknown endpoint, or a higher generation, replaces the whole stored state. A
            // lower generation falls through both branches and is ignored.
            if (localState == null
                    || remoteState.getHeartBeatState().getGeneration() > localState.getHeartBeatState().getGeneration()) {
                handleMajorStateChange(endpoint, remoteState, localState != null);
            } else if (remoteState.getHeartBeatState().getGeneration() == localState.getHeartBeatState().getGeneration()
                    && getMaxEndpointStateVersion(remoteState) > getMaxEndpointStateVersion(localState)) {
                applyNewStates(endpoint, localState, remoteState);
                // The endpoint revives unless it announced shutdown in this generation. For
                // example, after a shutdown in generation 7, later gen-7 heartbeats leave it dead,
                // while gen 8 comes in through handleMajorStateChange and marks it alive.
                if (!localState.isAlive() && !Integer.valueOf(localState.getHeartBeatState().getGeneration())
                        .equals(shutdownGenerations.get(endpoint))) {
                    markAlive(endpoint, localState);
                }
            }
        }
    }

    /**
     * The endpoint announced its shutdown: its later versions of this generation (its last heartbeats that
     * peers pass on) do not revive it; a new generation (its restart) does.
     */
    void markAsShutdown(InetSocketAddress endpoint) {
        // Nothing is recorded for an endpoint this node does not know.
        EndpointState epState = endpointStateMap.get(endpoint);
        if (epState != null) {
            shutdownGenerations.put(endpoint, epState.getHeartBeatState().getGeneration());
        }
    }

    /**
     * The endpoint joins or restarts, and counts as heard from now: the FailureDetector convicts it when no
     * newer news follows, as for one that a peer passes on after it stopped.
     */
    private void handleMajorStateChange(InetSocketAddress endpoint, EndpointState epState, boolean restarted) {
        LoggerService.info("node :{} has {} ", endpoint, restarted ? "restarted" : "joined");
        // Replacing the stored state drops the application states of the earlier generation.
        endpointStateMap.put(endpoint, epState);
        // Reporting starts an arrival window, so interpret can later convict this endpoint if it
        // goes silent.
        FailureDetector.instance.report(endpoint);
        for (IEndpointStateChangeSubscriber subscriber : subscribers) {
            if (restarted) {
                subscriber.onRestart(endpoint, epState);
            } else {
                subscriber.onJoin(endpoint, epState);
            }
        }
        // An endpoint is marked alive on every join or restart, after subscribers have heard of
        // it.
        markAlive(endpoint, epState);
    }

    private void applyNewStates(InetSocketAddress endpoint, EndpointState localState, EndpointState remoteState) {
        // The heartbeat is replaced only by a higher version; application states are merged key by
        // key below.
        if (remoteState.getHeartBeatState().getVersion() > localState.getHeartBeatState().getVersion()) {
            localState.setHeartBeatState(remoteState.getHeartBeatState());
        }
        for (Map.Entry<ApplicationState, VersionedValue> entry : remoteState.getApplicationStateMap().entrySet()) {
            VersionedValue localValue = localState.getApplicationState(entry.getKey());
            // A key is taken when it is new or carries a higher version, and only then are
            // subscribers told, so duplicate or older values cause no events.
            if (localValue == null || entry.getValue().version > localValue.version) {
                localState.addApplicationState(entry.getKey(), entry.getValue());
                for (IEndpointStateChangeSubscriber subscriber : subscribers) {
                    subscriber.onChange(endpoint, entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private void markAlive(InetSocketAddress endpoint, EndpointState epState) {
        epState.markAlive();
        liveEndpoints.add(endpoint);
        unreachableEndpoints.remove(endpoint);
        LoggerService.info("node :{} is now UP ", endpoint);
        for (IEndpointStateChangeSubscriber subscriber : subscribers) {
            subscriber.onAlive(endpoint, epState);
        }
    }

    private void markDead(InetSocketAddress endpoint, EndpointState epState) {
        epState.markDead();
        liveEndpoints.remove(endpoint);
        // The time of marking goes into unreachableEndpoints, and the endpoint leaves
        // liveEndpoints.
        unreachableEndpoints.put(endpoint, System.currentTimeMillis());
        // Clearing the arrival window stops further convictions until a join or restart reports
        // the endpoint again.
        FailureDetector.instance.clear(endpoint);
        LoggerService.info("node :{} is now DOWN ", endpoint);
        for (IEndpointStateChangeSubscriber subscriber : subscribers) {
            subscriber.onDead(endpoint, epState);
        }
    }

    @Override
    public synchronized void convict(InetSocketAddress endPoint, double value) {
        EndpointState epState = endpointStateMap.get(endPoint);
        // Only a live endpoint is marked dead, so repeated convictions produce a single DOWN
        // event.
        if (epState != null && epState.isAlive()) {
            markDead(endPoint, epState);
        }
    }

    public Message makeGossipDigestAckMessage(GossipDigestAckMessage gDigestAckMessage) {
        return makeMessage(MessageVerb.GOSSIP_DIGEST_ACK, gDigestAckMessage, GossipDigestAckMessage.serializer());
    }

    public Message makeGossipDigestAck2Message(GossipDigestAck2Message gDigestAck2Message) {
        return makeMessage(MessageVerb.GOSSIP_DIGEST_ACK2, gDigestAck2Message, GossipDigestAck2Message.serializer());
    }

    /**
     * Serializes the body into memory; an IOException becomes an unchecked exception that names
     * the verb.
     */
    private <T> Message makeMessage(MessageVerb verb, T body, IVersionedSerializer<T> serializer) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            serializer.serialize(body, new DataOutputStream(bos));
        } catch (IOException e) {
            throw new RuntimeException("can not serialize gossip message " + verb, e);
        }
        // The sender is localHostConf, which start sets, so messages made before start carry null.
        return new Message(localHostConf, verb, bos.toByteArray());
    }

    /**
     * One gossip round, every INTERVAL_MILLIS.
     */
    private class GossipTask implements Runnable {

        @Override
        public void run() {
            synchronized (Gossiper.this) {
                if (!enabled) {
                    return;
                }
                // Bumping the local heartbeat each round gives peers newer news of this node.
                endpointStateMap.get(localEndpoint).getHeartBeatState().updateHeartBeat();
                List<GossipDigest> digests = new ArrayList<>();
                for (Map.Entry<InetSocketAddress, EndpointState> entry : endpointStateMap.entrySet()) {
                    EndpointState epState = entry.getValue();
                    digests.add(new GossipDigest(entry.getKey(), epState.getHeartBeatState().getGeneration(),
                            getMaxEndpointStateVersion(epState)));
                }
                // Shuffling changes the order of the digests in each round.
                Collections.shuffle(digests, random);
                Message syn = makeMessage(MessageVerb.GOSSIP_DIGEST_SYN,
                        new GossipDigestSynMessage(GossiperDescriptor.getClusterName(), digests),
                        GossipDigestSynMessage.serializer());

                // One randomly chosen live member gets the SYN every round.
                boolean gossipedToSeed = sendGossip(syn, liveEndpoints);
                int unreachable = unreachableEndpoints.size();
                // The chance is unreachable / (live + 1). For example, 2 unreachable and 3 live
                // give 0.5.
                if (unreachable > 0 && random.nextDouble() < unreachable / (double) (liveEndpoints.size() + 1)) {
                    sendGossip(syn, unreachableEndpoints.keySet());
                }
                // A seed may also be contacted when this round's target was not a seed, or when
                // fewer members are live than there are seeds.
                if (!gossipedToSeed || liveEndpoints.size() < seeds.size()) {
                    // With no live members a seed is always tried; otherwise the chance is seeds /
                    // (live + unreachable). For example, 2 seeds, 3 live and 1 unreachable give
                    // 0.5.
                    if (liveEndpoints.isEmpty()
                            || random.nextDouble() < seeds.size() / (double) (liveEndpoints.size() + unreachable)) {
                        sendGossip(syn, seeds);
                    }
                }
                // Every other known endpoint is judged. Dead endpoints have a cleared window, so
                // interpret returns early for them.
                for (InetSocketAddress endpoint : endpointStateMap.keySet()) {
                    if (!endpoint.equals(localEndpoint)) {
                        FailureDetector.instance.interpret(endpoint);
                    }
                }
            }
        }

        /**
         * Sends to one endpoint of the set chosen at random; tells whether it is a seed.
         */
        private boolean sendGossip(Message message, Set<InetSocketAddress> endpoints) {
            // A list copy allows picking an element by random index.
            List<InetSocketAddress> list = new ArrayList<>(endpoints);
            if (list.isEmpty()) {
                return false;
            }
            InetSocketAddress to = list.get(random.nextInt(list.size()));
            MessagingService.instance().sendOneWay(message, to);
            // The result tells the round whether its live target already counted as seed contact.
            return seeds.contains(to);
        }
    }
}
