package ru.talrara.block;

import net.minecraft.block.Block;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModBlocks {

    private ModBlocks() {}

    /**
     * Entries use the "talrara" namespace, so the stand's registry id is talrara:trading_stand.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "talrara");

    public static final RegistryObject<Block> TRADING_STAND =
            BLOCKS.register("trading_stand", TradingStandBlock::new);
}
