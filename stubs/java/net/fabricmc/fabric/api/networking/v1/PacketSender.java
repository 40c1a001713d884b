// Stand-in for the Fabric API: the packet sender handed to connection callbacks.
package net.fabricmc.fabric.api.networking.v1;

/** The stand-in server connection carries no packets, and the mod sends none, so it has no members. */
public interface PacketSender {
}
