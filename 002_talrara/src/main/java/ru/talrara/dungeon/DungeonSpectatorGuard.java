/*
 * Keeps a confined player in spectator mode and inside a stored box in the dungeon dimension.
 * confine writes the box and an anchor point under TAG in the player's persistent data and sets
 * spectator mode. The tick handler rebuilds the box from that data each tick and returns a player
 * who has left it to the anchor. release removes the data, which ends the checks.
 */
package ru.talrara.dungeon;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.GameType;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DungeonSpectatorGuard {
    private static final String TAG = "TalraRaDungeonSpectator";

    /**
     * The anchor is where a player who leaves the box is sent. It should lie inside the boundary;
     * otherwise the player is moved back to it on every tick.
     */
    public static void confine(ServerPlayerEntity player, DungeonBoundary boundary,
                               double anchorX, double anchorY, double anchorZ) {
        CompoundNBT data = new CompoundNBT();
        data.func_74780_a("minX", boundary.minX);
        data.func_74780_a("minY", boundary.minY);
        data.func_74780_a("minZ", boundary.minZ);
        data.func_74780_a("maxX", boundary.maxX);
        data.func_74780_a("maxY", boundary.maxY);
        data.func_74780_a("maxZ", boundary.maxZ);
        data.func_74780_a("anchorX", anchorX);
        data.func_74780_a("anchorY", anchorY);
        data.func_74780_a("anchorZ", anchorZ);
        player.getPersistentData().func_218657_a(TAG, data);
        player.func_71033_a(GameType.SPECTATOR);
    }

    /**
     * Only the stored data is removed, so the player stays in spectator mode. A null player is
     * ignored.
     */
    public static void release(ServerPlayerEntity player) {
        if (player != null) player.getPersistentData().func_82580_o(TAG);
    }

    /**
     * This is an instance method, so it runs only if an instance is registered on the event bus.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Checks run once per tick, at the END phase, and only for server-side players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        CompoundNBT state = player.getPersistentData();
        // Players without the tag return here, so for them the handler does only this lookup.
        if (!state.func_150297_b(TAG, 10)) return;
        CompoundNBT data = state.func_74775_l(TAG);
        DungeonBoundary boundary;
        // If the stored values are rejected by DungeonBoundary, the tag is dropped. The player is
        // released rather than failing again on every tick.
        try {
            boundary = new DungeonBoundary(data.func_74769_h("minX"), data.func_74769_h("minY"), data.func_74769_h("minZ"),
                    data.func_74769_h("maxX"), data.func_74769_h("maxY"), data.func_74769_h("maxZ"));
        } catch (IllegalArgumentException ignored) {
            state.func_82580_o(TAG);
            return;
        }

        ServerWorld dungeon = DungeonDimension.world(player.func_184102_h());
        // The tag is kept, so confinement resumes once the dungeon world is available again.
        if (dungeon == null) return;
        if (player.field_71134_c.func_73081_b() != GameType.SPECTATOR) player.func_71033_a(GameType.SPECTATOR);

        // Being at the right coordinates in another dimension still counts as outside.
        boolean inside = player.field_70170_p.func_234923_W_().equals(DungeonDimension.KEY)
                && boundary.contains(player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_());
        if (inside) return;

        player.func_200619_a(dungeon, data.func_74769_h("anchorX"), data.func_74769_h("anchorY"), data.func_74769_h("anchorZ"),
                player.field_70177_z, player.field_70125_A);
        player.func_213293_j(0.0, 0.0, 0.0);
        player.field_70143_R = 0.0F;
    }
}
