// Stand-in for Minecraft's SubmitNodeCollector: records the world geometry submitted in a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Collects what a frame draws in the world; textured quads are recorded as text. */
public class SubmitNodeCollector {
    private final List<String> quads = new ArrayList<>();

    public void submitQuad(PoseStack pose, Identifier texture, float width, float height, int argb) {
        double[] p = pose.last();
        quads.add(String.format("quad %s at %.2f,%.2f,%.2f size %.2fx%.2f #%08X", texture, p[0], p[1], p[2], width, height, argb));
    }

    public List<String> quads() {
        return quads;
    }
}
