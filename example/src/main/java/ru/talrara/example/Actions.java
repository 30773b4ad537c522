package ru.talrara.example;

import java.util.Locale;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Direction;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What a player does with mouse and keys, for the lines that start with a dot: the example does it
 * as the game would, through the game's own calls and Forge's events.
 */
final class Actions {
    private Actions() {}

    static final String HELP = ".give <item> [n] | .slot <0-8> | .use | .useon <x y z> | .break <x y z> | .place <x y z> <block> | "
            + ".setblock <x y z> <block> | .spawn <entity> [x y z] | .attack <id> | .hurt <amount> <id> | .tp <x y z> [dimension] | .respawn | .wait <seconds> | .look";

    /** Runs one action line as the player and returns what to print. */
    static String run(ServerPlayerEntity player, String line) {
        String[] a = line.substring(1).trim().split("\\s+");
        ServerWorld world = player.func_71121_q();
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "give": {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[1]));
                ItemStack stack = new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1);
                player.field_71071_by.func_70441_a(stack);
                return "given " + a[1];
            }
            case "slot":
                player.field_71071_by.field_70461_c = Integer.parseInt(a[1]);
                return "holding " + player.func_184614_ca().func_77973_b().getRegistryName();
            case "use":
                return "use: " + player.field_71134_c.func_187250_a(player, world, player.func_184614_ca(), Hand.MAIN_HAND);
            case "useon": {
                BlockPos pos = pos(a, 1);
                BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5), Direction.UP, pos, false);
                return "use on block: " + player.field_71134_c.func_219441_a(player, world, player.func_184614_ca(), Hand.MAIN_HAND, hit);
            }
            case "break":
                return player.field_71134_c.func_180237_b(pos(a, 1)) ? "broken" : "not broken";
            case "place": {
                BlockPos pos = pos(a, 1);
                BlockState state = block(a[4]).func_176223_P();
                BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(world, pos, state, world.func_180495_p(pos.func_177977_b()), player);
                if (MinecraftForge.EVENT_BUS.post(event)) return "not placed";
                world.func_175656_a(pos, state);
                return "placed";
            }
            case "setblock":
                world.func_175656_a(pos(a, 1), block(a[4]).func_176223_P());
                return "set";
            case "spawn": {
                EntityType<?> type = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(a[1]));
                Entity entity = type == null ? null : type.func_200721_a(world);
                if (entity == null) return "cannot spawn " + a[1];
                Vector3d at = a.length > 4 ? new Vector3d(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])) : player.func_213303_ch();
                entity.func_70107_b(at.field_72450_a, at.field_72448_b, at.field_72449_c);
                if (entity instanceof MobEntity) {
                    LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn((MobEntity) entity, world, at.field_72450_a, at.field_72448_b, at.field_72449_c, SpawnReason.NATURAL);
                    MinecraftForge.EVENT_BUS.post(check);
                    if (check.getResult() == Event.Result.DENY) return "spawn denied";
                }
                return world.func_217376_c(entity) ? "spawned " + describe(entity) + " uuid " + entity.func_110124_au() : "spawn cancelled";
            }
            case "attack": {
                Entity target = world.func_73045_a(Integer.parseInt(a[1]));
                if (target == null) return "no entity " + a[1];
                player.func_71059_n(target);
                return describe(target);
            }
            case "hurt": {
                Entity attacker = world.func_73045_a(Integer.parseInt(a[2]));
                player.func_70097_a(new EntityDamageSource("mob", attacker), Float.parseFloat(a[1]));
                return "health " + player.func_110143_aJ();
            }
            case "tp":
                if (a.length > 4) {
                    ServerWorld to = player.func_184102_h().func_71218_a(RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(a[4])));
                    if (to == null) return "no dimension " + a[4];
                    player.func_200619_a(to, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), player.field_70177_z, player.field_70125_A);
                } else {
                    player.func_70634_a(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                }
                return "at " + player.func_213303_ch() + " in " + player.func_71121_q().func_234923_W_().func_240901_a_();
            case "respawn": {
                if (player.func_70089_S()) return "alive";
                ServerPlayerEntity back = player.func_184102_h().func_184103_al().func_232644_a_(player, false);
                return "respawned: health " + back.func_110143_aJ() + "/" + back.func_110138_aP();
            }
            case "wait":
                for (int i = 0; i < Integer.parseInt(a[1]) * 20; i++) player.func_184102_h().tick();
                return "waited " + a[1] + " s";
            case "look": {
                StringBuilder out = new StringBuilder("you: " + player.func_213303_ch() + " health " + player.func_110143_aJ()
                        + " in " + world.func_234923_W_().func_240901_a_());
                for (Entity entity : world.func_175647_a(Entity.class, player.func_174813_aQ().func_186662_g(32), e -> e != player)) {
                    out.append("\n  ").append(describe(entity));
                }
                return out.toString();
            }
            default:
                return HELP;
        }
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
    }

    private static String describe(Entity entity) {
        String text = "#" + entity.func_145782_y() + " " + entity.func_200200_C_().getString() + " at " + entity.func_213303_ch();
        if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity) entity;
            text += living.func_70089_S() ? " health " + living.func_110143_aJ() + "/" + living.func_110138_aP() : " dead";
        }
        return text;
    }
}
