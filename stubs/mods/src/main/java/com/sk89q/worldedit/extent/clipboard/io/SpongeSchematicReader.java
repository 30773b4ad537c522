// Stand-in for WorldEdit's SpongeSchematicReader: reads a Sponge schematic v2 (gzip NBT) into a BlockArrayClipboard.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BaseBlock;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;

public class SpongeSchematicReader implements ClipboardReader {
    private final InputStream input;

    public SpongeSchematicReader(InputStream input) {
        this.input = input;
    }

    @Override
    public Clipboard read() throws IOException {
        CompoundNBT schematic = CompressedStreamTools.func_74796_a(input);
        int version = schematic.func_74762_e("Version");
        // Only version 2 is read, while WorldEdit's reader also takes version 1 files.
        if (version != 2) throw new IOException("Unsupported Sponge schematic version: " + version);
        int width = schematic.func_74762_e("Width") & 0xFFFF;
        int height = schematic.func_74762_e("Height") & 0xFFFF;
        int length = schematic.func_74762_e("Length") & 0xFFFF;
        if (width == 0 || height == 0 || length == 0) throw new IOException("Empty schematic");
        int[] offset = schematic.func_74759_k("Offset");
        BlockVector3 min = offset.length == 3 ? BlockVector3.at(offset[0], offset[1], offset[2]) : BlockVector3.at(0, 0, 0);
        BlockVector3 origin = min;
        if (schematic.func_150297_b("Metadata", 10)) {
            CompoundNBT metadata = schematic.func_74775_l("Metadata");
            origin = min.subtract(BlockVector3.at(metadata.func_74762_e("WEOffsetX"),
                    metadata.func_74762_e("WEOffsetY"), metadata.func_74762_e("WEOffsetZ")));
        }
        BlockArrayClipboard clipboard = new BlockArrayClipboard(
                new CuboidRegion(min, min.add(width - 1, height - 1, length - 1)));
        clipboard.setOrigin(origin);

        // BlockEntities and Entities are never read here, so container contents, sign text and
        // entities are lost, whereas WorldEdit restores them.
        BaseBlock[] palette = palette(schematic.func_74775_l("Palette"), BaseBlock[]::new, BaseBlock::new);
        byte[] blocks = schematic.func_74770_j("BlockData");
        int[] cursor = {0};
        for (int index = 0; index < width * height * length; index++) {
            int id = readVarInt(blocks, cursor);
            if (id < 0 || id >= palette.length || palette[id] == null) throw new IOException("Invalid palette index " + id);
            int y = index / (width * length);
            int z = index % (width * length) / width;
            int x = index % width;
            clipboard.setBlock(min.add(x, y, z), palette[id]);
        }

        if (schematic.func_74764_b("BiomeData")) {
            BiomeType[] biomePalette = palette(schematic.func_74775_l("BiomePalette"), BiomeType[]::new, BiomeType::new);
            byte[] biomes = schematic.func_74770_j("BiomeData");
            cursor[0] = 0;
            for (int index = 0; index < width * length; index++) {
                int id = readVarInt(biomes, cursor);
                if (id < 0 || id >= biomePalette.length || biomePalette[id] == null) {
                    throw new IOException("Invalid biome palette index " + id);
                }
                for (int y = 0; y < height; y++) {
                    clipboard.setBiome(min.add(index % width, y, index / width), biomePalette[id]);
                }
            }
        }
        return clipboard;
    }

    private static <T> T[] palette(CompoundNBT tag, IntFunction<T[]> array, Function<String, T> entry) throws IOException {
        int size = 0;
        for (String key : tag.func_150296_c()) size = Math.max(size, tag.func_74762_e(key) + 1);
        T[] result = array.apply(size);
        for (String key : tag.func_150296_c()) {
            int id = tag.func_74762_e(key);
            if (id < 0) throw new IOException("Invalid palette id for " + key);
            result[id] = entry.apply(key);
        }
        return result;
    }

    private static int readVarInt(byte[] data, int[] cursor) throws IOException {
        int value = 0;
        int shift = 0;
        while (true) {
            if (cursor[0] >= data.length) throw new IOException("Block data ends early");
            byte next = data[cursor[0]++];
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
            shift += 7;
            if (shift > 28) throw new IOException("VarInt too long");
        }
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
