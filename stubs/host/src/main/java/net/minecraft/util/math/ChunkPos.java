// Stand-in for Minecraft's ChunkPos: the column of 16x16 blocks a position lies in.
package net.minecraft.util.math;

public class ChunkPos {
    public final int field_77276_a;
    public final int field_77275_b;

    public ChunkPos(int x, int z) {
        this.field_77276_a = x;
        this.field_77275_b = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
    }

    public static long func_77272_a(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public long func_201841_a() {
        return func_77272_a(field_77276_a, field_77275_b);
    }

    public int func_180334_c() {
        return field_77276_a << 4;
    }

    public int func_180333_d() {
        return field_77275_b << 4;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos && ((ChunkPos) o).field_77276_a == field_77276_a && ((ChunkPos) o).field_77275_b == field_77275_b;
    }

    @Override
    public int hashCode() {
        // This hash differs from Minecraft's, which mixes the coordinates another way; equal
        // positions still hash alike.
        return 31 * field_77276_a + field_77275_b;
    }

    @Override
    public String toString() {
        return "[" + field_77276_a + ", " + field_77275_b + "]";
    }
}
