// Stand-in for the Fabric loader: the client entrypoint a mod names in fabric.mod.json.
package net.fabricmc.api;

/** Built by the loader from each class listed under {@code entrypoints.client}; called once during client setup. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
