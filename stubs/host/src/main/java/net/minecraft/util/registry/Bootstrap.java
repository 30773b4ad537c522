// Stand-in for Minecraft's Bootstrap: loads the vanilla entry classes into the registries once.
package net.minecraft.util.registry;

public class Bootstrap {
    private static final String[] CONSTANT_CLASSES = {
            "net.minecraft.block.Blocks",
            "net.minecraft.item.Items",
            "net.minecraft.item.crafting.IRecipeSerializer",
            "net.minecraft.util.SoundEvents",
            "net.minecraft.particles.ParticleTypes",
            "net.minecraft.enchantment.Enchantments",
            "net.minecraft.entity.ai.attributes.Attributes",
            "net.minecraft.potion.Effects",
            "net.minecraft.entity.EntityType",
            "net.minecraft.inventory.container.ContainerType",
            "net.minecraftforge.common.ForgeMod",
    };
    private static boolean done;

    /**
     * This only runs the listed classes' static initialisers; Minecraft's bootstrap also sets up
     * other game data, such as dispenser behaviours.
     */
    public static void func_151354_b() {
        if (done) return;
        done = true;
        ClassLoader loader = Bootstrap.class.getClassLoader();
        for (String name : CONSTANT_CLASSES) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing vanilla class " + name, e);
            }
        }
    }
}
