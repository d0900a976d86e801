/*
 * Holds one endpoint's gossip state: a replaceable heartbeat, a concurrent map from application
 * state to versioned value, and an alive flag that starts true. The mutators are package-private,
 * so changes come from the gossip package. The nested serializer writes the heartbeat, then the
 * state count, then each state as its enum ordinal followed by its value, and reads them back in
 * the same order.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What this node knows of one endpoint: its heartbeat, its application states and whether it is alive.
 */
public class EndpointState {

    private static final IVersionedSerializer<EndpointState> serializer = new EndpointStateSerializer();

    /**
     * Volatile because the gossiper swaps in a newer heartbeat object whole while other threads
     * read it.
     */
    private volatile HeatBeatState heartBeatState;

    /**
     * A concurrent map lets gossip rounds iterate over it while merges add entries; a later put
     * for the same key replaces the value.
     */
    private final Map<ApplicationState, VersionedValue> applicationState = new ConcurrentHashMap<>();

    /**
     * A new state counts as alive until it is marked dead.
     */
    private volatile boolean isAlive = true;

    /**
     * The heartbeat must not be null, since toString, serialization and the gossiper's version
     * checks all read it.
     */
    EndpointState(HeatBeatState heartBeatState) {
        this.heartBeatState = heartBeatState;
    }

    public static IVersionedSerializer<EndpointState> serializer() {
        return serializer;
    }

    public HeatBeatState getHeartBeatState() {
        return heartBeatState;
    }

    void setHeartBeatState(HeatBeatState heartBeatState) {
        this.heartBeatState = heartBeatState;
    }

    public VersionedValue getApplicationState(ApplicationState key) {
        return applicationState.get(key);
    }

    /**
     * Returns the live map, not a copy, so callers see later changes.
     */
    public Map<ApplicationState, VersionedValue> getApplicationStateMap() {
        return applicationState;
    }

    void addApplicationState(ApplicationState key, VersionedValue value) {
        applicationState.put(key, value);
    }

    public boolean isAlive() {
        return isAlive;
    }

    void markAlive() {
        isAlive = true;
    }

    void markDead() {
        isAlive = false;
    }

    @Override
    public String toString() {
        // Prints generation, heartbeat version, liveness and every application state.
        return "EndpointState[generation=" + heartBeatState.getGeneration() + ", version="
                + heartBeatState.getVersion() + ", alive=" + isAlive + ", " + applicationState + "]";
    }

    /**
     * The heartbeat, then the number of application states and each as (ordinal, value).
     */
    private static class EndpointStateSerializer implements IVersionedSerializer<EndpointState> {

        @Override
        public void serialize(EndpointState epState, DataOutput dos) throws IOException {
            // The heartbeat comes first, so deserialize can build the EndpointState before it
            // reads any application state.
            HeatBeatState.serializer().serialize(epState.getHeartBeatState(), dos);
            Map<ApplicationState, VersionedValue> states = epState.getApplicationStateMap();
            // The count is written ahead of the entries so that the reader knows how many
            // (ordinal, value) pairs follow.
            dos.writeInt(states.size());
            for (Map.Entry<ApplicationState, VersionedValue> entry : states.entrySet()) {
                dos.writeInt(entry.getKey().ordinal());
                VersionedValue.serializer().serialize(entry.getValue(), dos);
            }
        }

        @Override
        public EndpointState deserialize(DataInput dis) throws IOException {
            EndpointState epState = new EndpointState(HeatBeatState.serializer().deserialize(dis));
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                // The key is found by ordinal, so both sides must declare the ApplicationState
                // constants in the same order; an ordinal outside the array throws
                // ArrayIndexOutOfBoundsException.
                ApplicationState key = ApplicationState.values()[dis.readInt()];
                epState.addApplicationState(key, VersionedValue.serializer().deserialize(dis));
            }
            return epState;
        }

        @Override
        public long serializedSize(EndpointState epState) {
            throw new UnsupportedOperationException();
        }
    }
}
