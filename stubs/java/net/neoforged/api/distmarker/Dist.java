// Stand-in for the NeoForge loader: the physical side the game runs as.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
