// Stand-in for the game's utilities: the platform, whose openFile has no file manager here and prints "open: <path>".
package net.minecraft;

import java.io.File;
import java.util.Locale;

import net.minecraft.client.main.HostOutput;

public class Util {

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        if (name.contains("linux") || name.contains("unix")) return OS.LINUX;
        // Solaris comes out UNKNOWN here; the game reports SOLARIS.
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** Would show the file or folder in the desktop's file manager. */
        public void openFile(File file) {
            HostOutput.print("open: " + file.getAbsolutePath());
        }
    }
}
