// Stand-in for the Forge event bus: the base of every event posted on an IEventBus.
package net.minecraftforge.eventbus.api;

public class Event {
}
