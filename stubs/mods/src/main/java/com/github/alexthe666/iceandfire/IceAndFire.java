// Stand-in for Ice and Fire's mod: registers the fire dragon, whose body crushes the blocks it is in each tick, each
// after a GenericGriefEvent for it (cancel: the block stays).
package com.github.alexthe666.iceandfire;

import com.github.alexthe666.iceandfire.api.event.GenericGriefEvent;

import net.minecraft.block.Blocks;
import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("iceandfire")
public class IceAndFire {
    public IceAndFire() {
        FMLJavaModLoadingContext.get().getModEventBus().addGenericListener(EntityType.class, this::registerEntities);
    }

    private void registerEntities(RegistryEvent.Register<EntityType<?>> event) {
        event.getRegistry().register(new EntityType<>(FireDragon::new, EntityClassification.CREATURE, 4.0F, 3.0F).setRegistryName("iceandfire", "fire_dragon"));
    }

    private static final class FireDragon extends MonsterEntity {
        FireDragon(EntityType<? extends FireDragon> type, World world) {
            super(type, world);
        }

        @Override
        public void tick() {
            super.tick();
            if (field_70170_p.field_72995_K || !func_70089_S()) return;
            AxisAlignedBB box = func_174813_aQ();
            for (int x = (int) Math.floor(box.field_72340_a); x < box.field_72336_d; x++) {
                for (int y = (int) Math.floor(box.field_72338_b); y < box.field_72337_e; y++) {
                    for (int z = (int) Math.floor(box.field_72339_c); z < box.field_72334_f; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (field_70170_p.func_175623_d(pos) || MinecraftForge.EVENT_BUS.post(new GenericGriefEvent(this, x + 0.5D, z + 0.5D))) continue;
                        field_70170_p.func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
                    }
                }
            }
        }
    }
}
