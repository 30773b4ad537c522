// Stand-in for Minecraft's LongArrayNBT: an array of longs (type 12).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class LongArrayNBT implements INBT {
    private final long[] data;

    LongArrayNBT(long[] data) {
        this.data = data;
    }

    public long[] func_197652_h() {
        return data;
    }

    @Override
    public byte func_74732_a() {
        return 12;
    }

    @Override
    public void func_74734_a(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long value : data) out.writeLong(value);
    }

    @Override
    public LongArrayNBT func_74737_b() {
        return new LongArrayNBT(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayNBT && Arrays.equals(((LongArrayNBT) o).data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) text.append(',');
            text.append(data[i]).append("L");
        }
        return text.append(']').toString();
    }
}
