// Stand-in for Minecraft's ByteNBT: a byte tag (type 1).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Each tag here is a new object, unlike the game's, which hands out cached shared instances
 * through valueOf.
 */
public class ByteNBT extends NumberNBT {
    private final byte data;

    ByteNBT(byte data) {
        this.data = data;
    }

    @Override
    public byte func_74732_a() {
        return 1;
    }

    @Override
    public void func_74734_a(DataOutput out) throws IOException {
        out.writeByte(data);
    }

    @Override
    public ByteNBT func_74737_b() {
        return this;
    }

    @Override
    public long func_150291_c() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteNBT && ((ByteNBT) o).data == data;
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
