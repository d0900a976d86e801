/*
 * Holds an endpoint's heartbeat as a generation and a version, with Lombok @Data generating the
 * accessors. updateHeartBeat replaces the version with the next value from the process-wide
 * VersionGenerator. forceNewGenerationUnsafe raises the generation by one.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import com.ixtavan.tianxiao.task.remote.gossip.io.IVersionedSerializer;

import lombok.Data;

@Data
public class HeatBeatState {
    private static IVersionedSerializer<HeatBeatState> serializer = new HeatBeatStateSerializer();

    private int generation;

    private int version;

    /**
     * A new state starts at version 0 until the first updateHeartBeat.
     */
    HeatBeatState(int gen) {
        this(gen, 0);
    }

    HeatBeatState(int gen, int version) {
        this.generation = gen;
        this.version = version;
    }

    public static IVersionedSerializer<HeatBeatState> serializer() {
        return serializer;
    }

    public void updateHeartBeat() {
        version = VersionGenerator.getNextVersion();
    }

    void forceNewGenerationUnsafe() {
        ++generation;
    }

}
