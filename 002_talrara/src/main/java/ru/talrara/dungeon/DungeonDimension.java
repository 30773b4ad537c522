/*
 * Moves players into and out of the dungeon world for administration. enterAdmin records where the
 * player stood in their persistent data, makes sure a floor exists at the fixed entry point and
 * teleports them there. leaveAdmin reads that record back, teleports the player to it or to the
 * overworld spawn, and deletes it. The record under one key is the state both calls share, so
 * entering again while already inside keeps the first return point.
 */
package ru.talrara.dungeon;

import javax.annotation.Nullable;

import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public final class DungeonDimension {
    /**
     * Key of the dungeon world; world() returns null when the server has no world under this key.
     */
    public static final RegistryKey<World> KEY = RegistryKey.func_240903_a_(
            Registry.field_239699_ae_, new ResourceLocation("talrara", "dungeons"));
    /**
     * Centre of the entry platform; players land one block above it.
     */
    public static final BlockPos ADMIN_ENTRY = new BlockPos(0, 64, 0);
    private static final String RETURN = "TalraRaDungeonAdminReturn";

    private DungeonDimension() {}

    @Nullable
    public static ServerWorld world(MinecraftServer server) {
        return server == null ? null : server.func_71218_a(KEY);
    }

    public static boolean enterAdmin(ServerPlayerEntity player) {
        if (player == null) {
            return false;
        }
        ServerWorld target = world(player.func_184102_h());
        if (target == null) {
            return false;
        }
        // The player is already in the dungeon world, so it returns before saving, and the stored
        // return point from the first entry is not overwritten with a dungeon position.
        if (player.field_70170_p.func_234923_W_().equals(KEY)) {
            return true;
        }
        saveReturn(player);
        ensureEntryPlatform(target);
        // Adds 0.5 on x and z to land in the block centre and 1.0 on y to stand on top of the
        // platform, and keeps the current rotation.
        player.func_200619_a(target,
                ADMIN_ENTRY.func_177958_n() + 0.5, ADMIN_ENTRY.func_177956_o() + 1.0,
                ADMIN_ENTRY.func_177952_p() + 0.5, player.field_70177_z, player.field_70125_A);
        // Clears accumulated fall distance so that the teleport does not carry fall damage into
        // the landing.
        player.field_70143_R = 0.0F;
        return true;
    }

    public static boolean leaveAdmin(ServerPlayerEntity player) {
        if (player == null || player.func_184102_h() == null) {
            return false;
        }
        CompoundNBT persistent = player.getPersistentData();
        // Gives an empty compound when nothing was saved, so the dimension string checked below is
        // empty and the overworld is chosen.
        CompoundNBT saved = persistent.func_74775_l(RETURN);
        ServerWorld destination = null;
        if (!saved.func_74779_i("dimension").isEmpty()) {
            try {
                RegistryKey<World> key = RegistryKey.func_240903_a_(Registry.field_239699_ae_,
                        new ResourceLocation(saved.func_74779_i("dimension")));
                destination = player.func_184102_h().func_71218_a(key);
            } catch (RuntimeException ignored) {
                destination = null;
            }
        }
        if (destination == null) {
            destination = player.func_184102_h().func_241755_D_();
        }
        double x;
        double y;
        double z;
        float yaw;
        float pitch;
        // Saved coordinates are used whenever a dimension entry exists, even if that world could
        // not be resolved and the overworld was chosen above.
        if (saved.func_74764_b("dimension")) {
            x = saved.func_74769_h("x");
            y = saved.func_74769_h("y");
            z = saved.func_74769_h("z");
            yaw = saved.func_74760_g("yaw");
            pitch = saved.func_74760_g("pitch");
        } else {
            BlockPos spawn = destination.func_241135_u_();
            x = spawn.func_177958_n() + 0.5;
            y = spawn.func_177956_o() + 1.0;
            z = spawn.func_177952_p() + 0.5;
            yaw = 0.0F;
            pitch = 0.0F;
        }
        player.func_200619_a(destination, x, y, z, yaw, pitch);
        player.field_70143_R = 0.0F;
        // With the record deleted, a second leave without a new entry sends the player to the
        // destination's spawn.
        persistent.func_82580_o(RETURN);
        return true;
    }

    private static void saveReturn(ServerPlayerEntity player) {
        CompoundNBT saved = new CompoundNBT();
        saved.func_74778_a("dimension", player.field_70170_p.func_234923_W_().func_240901_a_().toString());
        saved.func_74780_a("x", player.func_226277_ct_());
        saved.func_74780_a("y", player.func_226278_cu_());
        saved.func_74780_a("z", player.func_226281_cx_());
        saved.func_74776_a("yaw", player.field_70177_z);
        saved.func_74776_a("pitch", player.field_70125_A);
        player.getPersistentData().func_218657_a(RETURN, saved);
    }

    /**
     * Fills only the air cells of a 9 by 9 square, from -4 to +4 around the centre at the entry
     * height, so repeated calls keep existing blocks and only patch gaps.
     */
    private static void ensureEntryPlatform(ServerWorld world) {
        BlockPos.Mutable cursor = new BlockPos.Mutable();
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                cursor.func_181079_c(ADMIN_ENTRY.func_177958_n() + x,
                        ADMIN_ENTRY.func_177956_o(), ADMIN_ENTRY.func_177952_p() + z);
                if (world.func_175623_d(cursor)) {
                    world.func_175656_a(cursor, Blocks.field_196579_bG.func_176223_P());
                }
            }
        }
    }
}
