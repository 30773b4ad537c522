// Stand-in for Minecraft's Registry: the registry keys the mods name, and the item registry seen
// through the vanilla lookup methods.
package net.minecraft.util.registry;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.item.Item;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Registry<T> {
    public static final RegistryKey<Registry<World>> field_239699_ae_ = RegistryKey.func_240904_a_(new ResourceLocation("dimension"));
    public static final DefaultedRegistry<Item> field_212630_s = new DefaultedRegistry<>(() -> ForgeRegistries.ITEMS);

    @Nullable
    public abstract ResourceLocation func_177774_c(T value);

    public abstract Optional<T> func_241873_b(@Nullable ResourceLocation id);

    @Nullable
    public abstract T func_82594_a(@Nullable ResourceLocation id);
}
