// Stand-in for Minecraft's Identifier: a namespaced id such as "dorlalix:main".
package net.minecraft.resources;

/** A namespace and a path. */
public record Identifier(String namespace, String path) {

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
