// Stand-in for Forge's ForgeRegistries: the game's registries, filled with the vanilla entries the
// mods name before the mods' own registry events run.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.util.SoundEvent;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>("block", Block.class, "minecraft:air");
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item", Item.class, "minecraft:air");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>("sound_event", SoundEvent.class, null);

    static {
        net.minecraft.util.registry.Bootstrap.func_151354_b();
    }

    /** The order Forge fires the registry events in: blocks, then items, then the rest. */
    public static List<IForgeRegistry<?>> inOrder() {
        return List.of(BLOCKS, ITEMS, SOUND_EVENTS);
    }
}
