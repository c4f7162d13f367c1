// Stand-in for Minecraft's FormattedCharSequence: one wrapped line of text.
package net.minecraft.util;

/** A line produced by {@code Font.split}. */
public record FormattedCharSequence(String text) {}
