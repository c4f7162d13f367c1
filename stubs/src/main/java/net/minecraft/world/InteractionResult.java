// Stand-in for Minecraft's InteractionResult.
package net.minecraft.world;

/** The outcome of using something; PASS lets the next handler try. */
public enum InteractionResult { SUCCESS, PASS }
