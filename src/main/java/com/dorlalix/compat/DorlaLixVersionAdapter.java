package com.dorlalix.compat;

import net.minecraft.resources.Identifier;

/** Builds ids the way this Minecraft version spells them, so shared code names no version's API. */
public final class DorlaLixVersionAdapter {
    public static final DorlaLixVersionAdapter INSTANCE = new DorlaLixVersionAdapter();

    private DorlaLixVersionAdapter() {}

    public Identifier createId(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }
}
