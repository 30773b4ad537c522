/*
 * Moves a player to a position in a given server world and returns true only if the player ends up
 * in that world. The experience progress, total and level are read before the move. They are
 * written back and sent to the client in an SSetExperiencePacket only when the move changes
 * worlds.
 */
package ru.talrara.travel;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SSetExperiencePacket;
import net.minecraft.world.server.ServerWorld;

/** Телепортация игрока с сохранением опыта при смене мира. */
public final class SafeTeleport {
    private SafeTeleport() {}

    public static boolean teleport(ServerPlayerEntity player, ServerWorld destination,
            double x, double y, double z, float yaw, float pitch) {
        // The world is compared before the move, because after a successful move the player's
        // world always equals destination.
        boolean changesDimension = player.func_71121_q() != destination;
        float experienceProgress = player.field_71106_cc;
        int totalExperience = player.field_71067_cb;
        int experienceLevel = player.field_71068_ca;
        player.func_184210_p();
        player.func_200619_a(destination, x, y, z, yaw, pitch);
        // Success is judged by the player's world after the call, not by the teleport call itself.
        boolean arrived = player.func_71121_q() == destination;
        if (!arrived) return false;
        if (!changesDimension) return true;
        // После межмирового переноса возвращаем уровень и прогресс опыта
        // и синхронизируем их с клиентом.
        player.field_71106_cc = experienceProgress;
        player.field_71067_cb = totalExperience;
        player.field_71068_ca = experienceLevel;
        player.field_71135_a.func_147359_a(
                new SSetExperiencePacket(experienceProgress, totalExperience, experienceLevel));
        return true;
    }
}
