// Stand-in for Minecraft's ByteArrayNBT: an array of bytes (type 7).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Only holds and writes a byte array, unlike the game's, which is also a list of byte tags with
 * get, set and add.
 */
public class ByteArrayNBT implements INBT {
    private final byte[] data;

    ByteArrayNBT(byte[] data) {
        this.data = data;
    }

    public byte[] func_150292_c() {
        return data;
    }

    @Override
    public byte func_74732_a() {
        return 7;
    }

    @Override
    public void func_74734_a(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte value : data) out.writeByte(value);
    }

    @Override
    public ByteArrayNBT func_74737_b() {
        return new ByteArrayNBT(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayNBT && Arrays.equals(((ByteArrayNBT) o).data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) text.append(',');
            text.append(data[i]).append("B");
        }
        return text.append(']').toString();
    }
}
