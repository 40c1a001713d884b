// Stand-in for the NeoForge loader: marks the events that are posted on each mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
