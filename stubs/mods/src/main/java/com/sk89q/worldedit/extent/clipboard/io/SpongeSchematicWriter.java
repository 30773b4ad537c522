// Stand-in for WorldEdit's SpongeSchematicWriter: writes a clipboard as a Sponge schematic v2 (gzip NBT, root "Schematic").
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.biome.BiomeType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;

public class SpongeSchematicWriter implements ClipboardWriter {
    // The data version of Minecraft 1.16.5.
    static final int DATA_VERSION = 2586;

    private final DataOutputStream output;

    public SpongeSchematicWriter(OutputStream output) throws IOException {
        this.output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(output)));
    }

    @Override
    public void write(Clipboard clipboard) throws IOException {
        BlockVector3 min = clipboard.getRegion().getMinimumPoint();
        BlockVector3 size = clipboard.getDimensions();
        int width = size.getBlockX();
        int height = size.getBlockY();
        int length = size.getBlockZ();
        if (width > 0xFFFF || height > 0xFFFF || length > 0xFFFF) {
            throw new IllegalArgumentException("Region too large for a Sponge schematic: " + size);
        }

        CompoundNBT schematic = new CompoundNBT();
        schematic.func_74768_a("Version", 2);
        schematic.func_74768_a("DataVersion", DATA_VERSION);
        BlockVector3 offset = min.subtract(clipboard.getOrigin());
        CompoundNBT metadata = new CompoundNBT();
        metadata.func_74768_a("WEOffsetX", offset.getBlockX());
        metadata.func_74768_a("WEOffsetY", offset.getBlockY());
        metadata.func_74768_a("WEOffsetZ", offset.getBlockZ());
        schematic.func_218657_a("Metadata", metadata);
        // The format stores these three as unsigned shorts; the host's CompoundNBT offers no short setter
        // yet, so they are ints here, which the reader accepts as well.
        schematic.func_74768_a("Width", width);
        schematic.func_74768_a("Height", height);
        schematic.func_74768_a("Length", length);
        schematic.func_74783_a("Offset", new int[] {min.getBlockX(), min.getBlockY(), min.getBlockZ()});

        Map<String, Integer> palette = new LinkedHashMap<>();
        ByteArrayOutputStream blocks = new ByteArrayOutputStream(width * height * length);
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    String state = clipboard.getFullBlock(min.add(x, y, z)).getAsString();
                    Integer id = palette.get(state);
                    if (id == null) {
                        id = palette.size();
                        palette.put(state, id);
                    }
                    writeVarInt(blocks, id);
                }
            }
        }
        schematic.func_74768_a("PaletteMax", palette.size());
        schematic.func_218657_a("Palette", paletteTag(palette));
        schematic.func_74773_a("BlockData", blocks.toByteArray());
        // This is always empty, and no Entities tag is written, so block entity data such as
        // container contents is dropped; WorldEdit's writer fills both from the clipboard.
        schematic.func_218657_a("BlockEntities", new ListNBT());

        if (clipboard.hasBiomes()) {
            // Version 2 keeps one biome per column: the lowest one set in it, plains if none is.
            Map<String, Integer> biomePalette = new LinkedHashMap<>();
            ByteArrayOutputStream biomes = new ByteArrayOutputStream(width * length);
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    String biome = "minecraft:plains";
                    for (int y = 0; y < height; y++) {
                        BiomeType type = clipboard.getBiome(min.add(x, y, z));
                        if (type != null) {
                            biome = type.getId();
                            break;
                        }
                    }
                    Integer id = biomePalette.get(biome);
                    if (id == null) {
                        id = biomePalette.size();
                        biomePalette.put(biome, id);
                    }
                    writeVarInt(biomes, id);
                }
            }
            schematic.func_74768_a("BiomePaletteMax", biomePalette.size());
            schematic.func_218657_a("BiomePalette", paletteTag(biomePalette));
            schematic.func_74773_a("BiomeData", biomes.toByteArray());
        }

        output.writeByte(10);
        output.writeUTF("Schematic");
        schematic.func_74734_a(output);
        output.flush();
    }

    private static CompoundNBT paletteTag(Map<String, Integer> palette) {
        CompoundNBT tag = new CompoundNBT();
        for (Map.Entry<String, Integer> entry : palette.entrySet()) tag.func_74768_a(entry.getKey(), entry.getValue());
        return tag;
    }

    // Seven bits per byte, low bits first; the high bit says another byte follows.
    private static void writeVarInt(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    @Override
    public void close() throws IOException {
        output.close();
    }
}
