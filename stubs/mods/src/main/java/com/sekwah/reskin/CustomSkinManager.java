// Stand-in for ReSkin's CustomSkinManager: the skin url set for each player, which clients would load and draw.
package com.sekwah.reskin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.PlayerEntity;

public class CustomSkinManager {
    private static final Map<UUID, String> SKINS = new ConcurrentHashMap<>();

    public static void setSkin(PlayerEntity player, String url) {
        SKINS.put(player.func_110124_au(), url);
    }

    public static String getSkin(PlayerEntity player) {
        return SKINS.get(player.func_110124_au());
    }
}
