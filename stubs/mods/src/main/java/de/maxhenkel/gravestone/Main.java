// Stand-in for Gravestone's mod: a dead player's inventory goes into a grave at the death spot unless the world keeps inventories.
package de.maxhenkel.gravestone;

import de.maxhenkel.gravestone.corelib.death.PlayerDeathEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.GameRules;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("gravestone")
public class Main {
    private static final Block GRAVESTONE = new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e));
    // What each grave holds, by world and position.
    private static final Map<World, Map<BlockPos, List<ItemStack>>> GRAVES = new WeakHashMap<>();

    public Main() {
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Block.class, this::registerBlocks);
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void registerBlocks(RegistryEvent.Register<Block> event) {
        event.getRegistry().register(GRAVESTONE.setRegistryName("gravestone", "gravestone"));
    }

    // A player's death that went through is announced with Gravestone's own event.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            MinecraftForge.EVENT_BUS.post(new PlayerDeathEvent((ServerPlayerEntity) event.getEntityLiving()));
        }
    }

    @SubscribeEvent
    public void onPlayerDeath(PlayerDeathEvent event) {
        ServerPlayerEntity player = event.getPlayer();
        World world = player.field_70170_p;
        if (world.func_82736_K().func_223586_b(GameRules.field_223600_c)) return;
        List<ItemStack> items = new ArrayList<>();
        for (NonNullList<ItemStack> compartment : List.of(player.field_71071_by.field_70462_a,
                player.field_71071_by.field_70460_b, player.field_71071_by.field_184439_c)) {
            for (int slot = 0; slot < compartment.size(); slot++) {
                if (!compartment.get(slot).func_190926_b()) items.add(compartment.get(slot));
                compartment.set(slot, ItemStack.field_190927_a);
            }
        }
        if (items.isEmpty()) return;
        BlockPos pos = player.func_233580_cy_();
        world.func_175656_a(pos, GRAVESTONE.func_176223_P());
        synchronized (GRAVES) {
            // Graves live only in this in-memory map and are gone after a restart, whereas
            // Gravestone keeps a grave's items in the grave block's tile entity.
            GRAVES.computeIfAbsent(world, ignored -> new HashMap<>()).put(pos, items);
        }
    }

    // Breaking a grave hands its items to whoever broke it.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBreak(BlockEvent.BreakEvent event) {
        List<ItemStack> items;
        synchronized (GRAVES) {
            Map<BlockPos, List<ItemStack>> graves = GRAVES.get(event.getWorld());
            items = graves == null ? null : graves.remove(event.getPos());
        }
        if (items != null) items.forEach(stack -> event.getPlayer().field_71071_by.func_70441_a(stack));
    }
}
