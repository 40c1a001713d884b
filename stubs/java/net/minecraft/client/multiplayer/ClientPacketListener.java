// Stand-in for the game's client side of a server connection: chat and commands go out as host output lines.
package net.minecraft.client.multiplayer;

import net.minecraft.client.main.HostOutput;
import net.minecraft.network.Connection;

public class ClientPacketListener {

    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Printed only; the game sends packets.
     */
    public void sendChat(String message) {
        HostOutput.print("send: " + message);
    }

    public void sendCommand(String command) {
        HostOutput.print("command: " + command);
    }
}
