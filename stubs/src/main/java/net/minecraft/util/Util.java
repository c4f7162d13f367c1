// Stand-in for Minecraft's Util: opening a link in the system browser is printed instead.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

/** Platform helpers. */
public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {}

    public static OS getPlatform() {
        return PLATFORM;
    }

    /** The operating system; opened links are recorded and printed. */
    public static final class OS {
        private final List<String> opened = new ArrayList<>();

        public void openUri(String uri) {
            opened.add(uri);
            System.out.println("[link] " + uri);
        }

        public List<String> openedLinks() {
            return opened;
        }
    }
}
