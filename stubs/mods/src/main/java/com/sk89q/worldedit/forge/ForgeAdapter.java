// Stand-in for WorldEdit's ForgeAdapter: turns the game's worlds, players and block states into WorldEdit's.
package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.state.Property;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeAdapter {
    private ForgeAdapter() {
    }

    public static World adapt(net.minecraft.world.World world) {
        return new ForgeWorld(world);
    }

    public static ForgePlayer adaptPlayer(ServerPlayerEntity player) {
        return new ForgePlayer(player);
    }

    // The state string: registry name, then the properties sorted by name, e.g. "minecraft:lever[face=wall,powered=false]".
    public static BaseBlock adapt(BlockState state) {
        if (state == null) return BaseBlock.AIR;
        ResourceLocation id = state.func_177230_c().getRegistryName();
        if (id == null) return BaseBlock.AIR;
        List<String> properties = new ArrayList<>();
        for (Property<?> property : state.func_235904_r_()) {
            properties.add(property.func_177701_a() + "=" + valueName(state, property));
        }
        if (properties.isEmpty()) return new BaseBlock(id.toString());
        Collections.sort(properties);
        return new BaseBlock(id + "[" + String.join(",", properties) + "]");
    }

    // Unknown blocks become air and unknown properties or values are left at the default,
    // as WorldEdit does with what it can't place.
    public static BlockState adapt(BaseBlock block) {
        String text = block.getAsString();
        int open = text.indexOf('[');
        String id = open < 0 ? text : text.substring(0, open);
        Block type = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
        BlockState state = (type == null ? Blocks.field_150350_a : type).func_176223_P();
        if (open < 0 || type == null || !text.endsWith("]")) return state;
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            int equals = pair.indexOf('=');
            if (equals < 0) continue;
            String name = pair.substring(0, equals);
            for (Property<?> property : state.func_235904_r_()) {
                if (property.func_177701_a().equals(name)) {
                    state = withValue(state, property, pair.substring(equals + 1));
                    break;
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.func_177702_a(state.func_177229_b(property));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.func_185929_b(value);
        return parsed.isPresent() ? state.func_206870_a(property, parsed.get()) : state;
    }
}
