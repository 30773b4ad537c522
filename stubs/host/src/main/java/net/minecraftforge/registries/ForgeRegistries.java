// Stand-in for Forge's ForgeRegistries: the game's registries, filled with the vanilla entries the
// mods name before the mods' own registry events run.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.IRecipeSerializer;
import net.minecraft.particles.ParticleType;
import net.minecraft.potion.Effect;
import net.minecraft.util.SoundEvent;

/**
 * Holds only these ten registries; Forge's class also has fluids, tile entities, biomes and more.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>("block", Block.class, "minecraft:air");
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item", Item.class, "minecraft:air");
    public static final IForgeRegistry<Effect> POTIONS = new ForgeRegistry<>("mob_effect", Effect.class, null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>("sound_event", SoundEvent.class, null);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>("enchantment", Enchantment.class, null);
    public static final IForgeRegistry<EntityType<?>> ENTITIES = generic("entity_type", EntityType.class, "minecraft:pig");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = generic("particle_type", ParticleType.class, null);
    public static final IForgeRegistry<ContainerType<?>> CONTAINERS = generic("menu", ContainerType.class, null);
    public static final IForgeRegistry<IRecipeSerializer<?>> RECIPE_SERIALIZERS =
            generic("recipe_serializer", IRecipeSerializer.class, null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>("attribute", Attribute.class, null);

    static {
        net.minecraft.util.registry.Bootstrap.func_151354_b();
    }

    /** A registry of a generic entry type such as ContainerType<?>. */
    @SuppressWarnings("unchecked")
    private static <V extends IForgeRegistryEntry<V>> IForgeRegistry<V> generic(String name, Class<?> rawType, String defaultKey) {
        return new ForgeRegistry<>(name, (Class<V>) rawType, defaultKey);
    }

    /** The order Forge fires the registry events in: blocks, then items, then the rest by name. */
    public static List<IForgeRegistry<?>> inOrder() {
        List<IForgeRegistry<?>> rest = new ArrayList<>(List.of(POTIONS, SOUND_EVENTS, ENCHANTMENTS, ENTITIES, PARTICLE_TYPES,
                CONTAINERS, RECIPE_SERIALIZERS, ATTRIBUTES));
        rest.sort(Comparator.comparing(registry -> registry.getRegistryName().toString()));
        List<IForgeRegistry<?>> order = new ArrayList<>(List.of(BLOCKS, ITEMS));
        order.addAll(rest);
        return order;
    }
}
