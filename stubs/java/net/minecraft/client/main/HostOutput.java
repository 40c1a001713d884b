// Stand-in host's output: every line the stand-in game prints for what it did (send:, sound:, screen:, ...).
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;

public final class HostOutput {

    private static final List<String> LINES = new ArrayList<>();

    private HostOutput() {
    }

    /** Prints the line on standard output and keeps it for Minecraft.hostOutput(). */
    public static void print(String line) {
        synchronized (LINES) {
            LINES.add(line);
            System.out.println(line);
            System.out.flush();
        }
    }

    public static List<String> lines() {
        synchronized (LINES) {
            return List.copyOf(LINES);
        }
    }
}
