// Stand-in for Minecraft's Material: what a block is made of; only solidity is kept.
package net.minecraft.block.material;

public final class Material {
    public static final Material field_151579_a = new Material(false);
    public static final Material field_151578_c = new Material(true);
    public static final Material field_151575_d = new Material(true);
    public static final Material field_151576_e = new Material(true);
    public static final Material field_151585_k = new Material(false);
    public static final Material field_151581_o = new Material(false);
    public static final Material field_151595_p = new Material(true);
    /** WATER and LAVA: the fluids' blocks. */
    public static final Material field_151586_h = new Material(false);
    public static final Material field_151587_i = new Material(false);

    private final boolean solid;

    public Material(boolean solid) {
        this.solid = solid;
    }

    public boolean func_76220_a() {
        return solid;
    }
}
