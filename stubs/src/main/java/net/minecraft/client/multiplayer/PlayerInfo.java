// Stand-in for Minecraft's PlayerInfo: one tab-list entry.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** A player in the tab list. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }
}
