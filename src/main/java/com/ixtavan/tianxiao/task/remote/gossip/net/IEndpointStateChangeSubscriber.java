package com.ixtavan.tianxiao.task.remote.gossip.net;

import com.ixtavan.tianxiao.task.remote.gossip.gms.ApplicationState;
import com.ixtavan.tianxiao.task.remote.gossip.gms.EndpointState;
import com.ixtavan.tianxiao.task.remote.gossip.gms.VersionedValue;

import java.net.InetSocketAddress;

/**
 * Receives endpoint state events for gossip peers, each endpoint given as an InetSocketAddress.
 */
public interface IEndpointStateChangeSubscriber
{
    /**
     * Use to inform interested parties about the change in the state
     * for specified endpoint
     *
     * @param endpoint endpoint for which the state change occurred.
     * @param state    state for the endpoint.  Includes the generation info and any application states.
     */
    public void onJoin(InetSocketAddress endpoint, EndpointState state);

    /**
     * Use to inform interested parties about the Generation change
     *
     * @param endpoint  endpoint whose Generation changed
     * @param state     state
     */
    public void onAlive(InetSocketAddress endpoint, EndpointState state);

    /**
     * Use to inform interested parties about the death of the specified endpoint
     *
     * @param endpoint endpoint that is reported dead
     * @param state    the EndpointState at the time when the endpoint was marked dead
     */
    public void onDead(InetSocketAddress endpoint, EndpointState state);
    /**
     * Called with the endpoint and its state on restart; NetSnitch ignores it.
     */
    void onRestart(InetSocketAddress endpoint, EndpointState state);


    /**
     * Use to inform interested parties about the change in the state
     * for specified endpoint
     *
     * @param endpoint  endpoint for which the state change occurred.
     * @param state     state that was modified.
     * @param value     new value for the state.
     */
    public void onChange(InetSocketAddress endpoint, ApplicationState state, VersionedValue value);

    /**
     * Gets only the endpoint, with no state; NetSnitch resets the outbound pool for it.
     */
    public void onRemove(InetSocketAddress endpoint);
}
