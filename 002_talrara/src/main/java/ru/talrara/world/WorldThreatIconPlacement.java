package ru.talrara.world;

import net.minecraft.util.ResourceLocation;

/** Floating-icon clearance above an entity, independent of Minecraft client state. */
public final class WorldThreatIconPlacement {
    private WorldThreatIconPlacement() {}

    /** Returns the combined bounding box, adaptive clearance, and one named renderer allowance. */
    public static double height(ResourceLocation entityId, double boundingBoxHeight) {
        // Non-finite heights fall back to 1.8, and boxes under 0.25 are raised to 0.25.
        double safeHeight = Double.isFinite(boundingBoxHeight)
                ? Math.max(0.25D, boundingBoxHeight)
                : 1.8D;
        // Clearance is 16% of height, bounded to [0.6, 1.8]. A 2.0 box gets 0.6 and a 5.0 box gets
        // 0.8.
        double adaptiveClearance = Math.max(0.6D, Math.min(1.8D, safeHeight * 0.16D));
        double modelOverhang = 0.0D;
        if (entityId != null) {
            String id = entityId.toString();
            // Extra height for models drawn above their bounding box.
            if ("minecraft:witch".equals(id)) {
                modelOverhang = 0.48D;
            } else if ("iceandfire:cyclops".equals(id)) {
                modelOverhang = 2.8D;
            }
        }
        return safeHeight + adaptiveClearance + modelOverhang;
    }
}
