// Stand-in for MineColonies' mod: the town hall and guard tower huts and the citizen entity. A town hall
// founds its placer's colony; a hut placed inside it becomes a building, a guard tower bringing a knight;
// using a hut upgrades its building one level, as its builder would. Its recipes (data/minecolonies/recipes)
// make the huts and two plain items.
package com.minecolonies.coremod;

import com.minecolonies.coremod.colony.CitizenData;
import com.minecolonies.coremod.colony.Colony;
import com.minecolonies.coremod.colony.ColonyManager;
import com.minecolonies.coremod.colony.buildings.Building;
import com.minecolonies.coremod.colony.jobs.JobKnight;
import com.minecolonies.coremod.entity.citizen.EntityCitizen;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("minecolonies")
public class MineColonies {
    private static final BlockHut TOWN_HALL = new BlockHut(true);
    private static final BlockHut GUARD_TOWER = new BlockHut(false);
    public static final EntityType<EntityCitizen> CITIZEN = new EntityType<>(EntityCitizen::new, EntityClassification.CREATURE, 0.6F, 1.8F);

    public MineColonies() {
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Block.class, this::registerBlocks);
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(Item.class, this::registerItems);
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(EntityType.class, this::registerEntities);
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void registerBlocks(RegistryEvent.Register<Block> event) {
        event.getRegistry().register(TOWN_HALL.setRegistryName("minecolonies", "blockhuttownhall"));
        event.getRegistry().register(GUARD_TOWER.setRegistryName("minecolonies", "blockhutguardtower"));
    }

    private void registerItems(RegistryEvent.Register<Item> event) {
        event.getRegistry().register(new BlockItem(TOWN_HALL, new Item.Properties()).setRegistryName("minecolonies", "blockhuttownhall"));
        event.getRegistry().register(new BlockItem(GUARD_TOWER, new Item.Properties()).setRegistryName("minecolonies", "blockhutguardtower"));
        // Plain items its recipes make, besides the huts.
        event.getRegistry().register(new Item(new Item.Properties()).setRegistryName("minecolonies", "supplychestdeployer"));
        event.getRegistry().register(new Item(new Item.Properties()).setRegistryName("minecolonies", "clipboard"));
    }

    private void registerEntities(RegistryEvent.Register<EntityType<?>> event) {
        event.getRegistry().register(CITIZEN.setRegistryName("minecolonies", "citizen"));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getPlacedBlock().func_177230_c() instanceof BlockHut) || !(event.getEntity() instanceof PlayerEntity)) return;
        PlayerEntity player = (PlayerEntity) event.getEntity();
        World world = event.getWorld();
        BlockPos pos = event.getPos();
        if (((BlockHut) event.getPlacedBlock().func_177230_c()).townHall) {
            Colony colony = ColonyManager.INSTANCE.createColony(world, pos, player);
            if (colony == null) {
                refuse(event, player, "You already have a colony here, or this land belongs to another colony.");
                return;
            }
            colony.addBuilding(new Building(pos, true));
            player.func_146105_b(new StringTextComponent("New colony founded: " + colony.getName() + "."), false);
            return;
        }
        Colony colony = (Colony) ColonyManager.INSTANCE.getColonyByPosFromWorld(world, pos);
        if (colony == null || !colony.getOwner().equals(player.func_110124_au())) {
            refuse(event, player, "Huts can only be placed inside your own colony.");
            return;
        }
        // Unlike MineColonies, where a newly placed hut starts at level 0 and a builder must build
        // it before it can take a worker, this stub gives the guard tower a knight as soon as it
        // is placed.
        Building tower = new Building(pos, false);
        colony.addBuilding(tower);
        CitizenData knight = new CitizenData(new JobKnight(), tower);
        colony.addCitizen(knight);
        EntityCitizen citizen = CITIZEN.func_200721_a(world);
        citizen.setCitizenData(knight);
        citizen.func_70107_b(pos.func_177958_n() + 0.5, pos.func_177956_o() + 1, pos.func_177952_p() + 0.5);
        world.func_217376_c(citizen);
        player.func_146105_b(new StringTextComponent("A knight now guards the guard tower."), false);
    }

    private static void refuse(BlockEvent.EntityPlaceEvent event, PlayerEntity player, String message) {
        event.setCanceled(true);
        player.func_146105_b(new StringTextComponent(message), false);
    }

    private static final class BlockHut extends Block {
        private final boolean townHall;

        BlockHut(boolean townHall) {
            super(AbstractBlock.Properties.func_200945_a(Material.field_151575_d));
            this.townHall = townHall;
        }

        @Override
        public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand,
                BlockRayTraceResult hit) {
            Colony colony = (Colony) ColonyManager.INSTANCE.getColonyByPosFromWorld(world, pos);
            Building building = colony == null ? null : (Building) colony.getBuildings().get(pos);
            if (building == null || !colony.getOwner().equals(player.func_110124_au())) return ActionResultType.PASS;
            // Unlike MineColonies, where using a hut block opens that building's window and an
            // upgrade waits for a builder to finish it, here one use raises the level at once, and
            // only while it is below Building.MAX_LEVEL.
            if (building.getBuildingLevel() < Building.MAX_LEVEL) building.setBuildingLevel(building.getBuildingLevel() + 1);
            player.func_146105_b(new StringTextComponent(getRegistryName().func_110623_a() + " is at level " + building.getBuildingLevel() + "."), false);
            return ActionResultType.SUCCESS;
        }
    }
}
