// Stand-in for Minecraft's Util: opening a link in the system browser is printed instead.
package net.minecraft.util;

/** Platform helpers. */
public final class Util {
    private static final OS PLATFORM = new OS();

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static final class OS {
        public void openUri(String uri) {
            System.out.println("[link] " + uri);
        }
    }
}
