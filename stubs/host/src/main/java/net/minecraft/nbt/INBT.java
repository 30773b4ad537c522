// Stand-in for Minecraft's INBT: any NBT tag, with its binary type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface INBT {
    byte func_74732_a();

    void func_74734_a(DataOutput out) throws IOException;

    INBT func_74737_b();

    default String func_150285_a_() {
        return toString();
    }
}
