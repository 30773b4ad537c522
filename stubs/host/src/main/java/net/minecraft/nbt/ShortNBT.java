// Stand-in for Minecraft's ShortNBT: a short tag (type 2).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortNBT extends NumberNBT {
    private final short data;

    ShortNBT(short data) {
        this.data = data;
    }

    @Override
    public byte func_74732_a() {
        return 2;
    }

    @Override
    public void func_74734_a(DataOutput out) throws IOException {
        out.writeShort(data);
    }

    @Override
    public ShortNBT func_74737_b() {
        return this;
    }

    @Override
    public long func_150291_c() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShortNBT && ((ShortNBT) o).data == data;
    }

    @Override
    public int hashCode() {
        return Short.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "s";
    }
}
