// Stand-in for Minecraft's PlayerModel (nothing is modelled here).
package net.minecraft.client.model.player;

/** The player model. */
public class PlayerModel {
}
