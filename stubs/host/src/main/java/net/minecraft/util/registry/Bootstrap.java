// Stand-in for Minecraft's Bootstrap: loads the vanilla entry classes into the registries once.
package net.minecraft.util.registry;

public class Bootstrap {
    private static boolean done;

    public static void func_151354_b() {
        if (done) return;
        done = true;
        net.minecraft.block.Blocks.field_150350_a.getClass();
        net.minecraft.item.Items.field_190931_a.getClass();
        net.minecraft.util.SoundEvents.field_187725_r.getClass();
    }
}
