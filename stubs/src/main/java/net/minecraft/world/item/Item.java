// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

/** A kind of item. */
public class Item {
    public Item(Properties properties) {
    }

    /** Item settings; none are read here. */
    public static class Properties {
    }
}
