// Stand-in for the NeoForge event bus: the base of every event posted on an IEventBus.
package net.neoforged.bus.api;

public abstract class Event {
}
