/*
 * Creates a NetworkProtocol through the ProtocolFactory interface; each create call returns a new
 * DefaultNetwork bound to the context given here.
 */
package com.valneren.flutter.defaultnetwork;

import android.content.Context;

import com.valneren.flutter.em.ProtocolFactory;
import com.valneren.flutter.networkprotocol.NetworkProtocol;

public class DefaultNetworkFactory implements ProtocolFactory<NetworkProtocol> {
    private Context context;

    public DefaultNetworkFactory(Context context) {
        this.context = context;
    }

    @Override
    public NetworkProtocol create() {
        return new DefaultNetwork(context);
    }
}
