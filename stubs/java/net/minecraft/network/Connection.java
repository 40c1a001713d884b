// Stand-in for the game's network connection to a server; the stand-in sends no traffic and only knows the address.
package net.minecraft.network;

import java.net.SocketAddress;

public class Connection {

    private final SocketAddress remoteAddress;

    public Connection(SocketAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public SocketAddress getRemoteAddress() {
        return remoteAddress;
    }
}
