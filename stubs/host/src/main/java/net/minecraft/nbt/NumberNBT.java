// Stand-in for Minecraft's NumberNBT: a numeric tag whose getters convert between number types.
package net.minecraft.nbt;

public abstract class NumberNBT implements INBT {
    public abstract long func_150291_c();

    /** The whole-number tags convert from their long value; the decimal ones override this. */
    public int func_150287_d() {
        return (int) func_150291_c();
    }

    public short func_150289_e() {
        return (short) (func_150287_d() & 0xFFFF);
    }

    public byte func_150290_f() {
        return (byte) (func_150287_d() & 0xFF);
    }

    public double func_150286_g() {
        return func_150291_c();
    }

    public float func_150288_h() {
        return func_150291_c();
    }
}
