// Stand-in for Minecraft's FloatNBT: a float tag (type 5).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatNBT extends NumberNBT {
    private final float data;

    FloatNBT(float data) {
        this.data = data;
    }

    @Override
    public byte func_74732_a() {
        return 5;
    }

    @Override
    public void func_74734_a(DataOutput out) throws IOException {
        out.writeFloat(data);
    }

    @Override
    public FloatNBT func_74737_b() {
        return this;
    }

    @Override
    public long func_150291_c() {
        return (long) data;
    }

    @Override
    public int func_150287_d() {
        return (int) Math.floor(data);
    }

    @Override
    public double func_150286_g() {
        return data;
    }

    @Override
    public float func_150288_h() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatNBT && ((FloatNBT) o).data == data;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
