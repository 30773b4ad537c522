// Stand-in for Minecraft's Item: a registered kind of item with its properties.
package net.minecraft.item;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class Item extends ForgeRegistryEntry<Item> {
    protected final ItemGroup group;
    protected final int maxStackSize;
    protected final int maxDamage;

    public Item(Item.Properties properties) {
        this.group = properties.group;
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    public ItemGroup func_77640_w() {
        return group;
    }

    public int func_77639_j() {
        return maxStackSize;
    }

    public int func_77612_l() {
        return maxDamage;
    }

    /** Forge's hook for a custom armour model; null keeps the default one. */
    public <A extends net.minecraft.client.renderer.entity.model.BipedModel<?>> A getArmorModel(net.minecraft.entity.LivingEntity entity,
            ItemStack stack, net.minecraft.inventory.EquipmentSlotType slot, A defaultModel) {
        return null;
    }

    /** Forge's hook for the armour texture; null keeps the material's. */
    public String getArmorTexture(ItemStack stack, net.minecraft.entity.Entity entity, net.minecraft.inventory.EquipmentSlotType slot, String type) {
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }

    public static class Properties {
        private ItemGroup group;
        private int maxStackSize = 64;
        private int maxDamage;

        public Item.Properties func_200916_a(ItemGroup group) {
            this.group = group;
            return this;
        }

        public Item.Properties func_200917_a(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Item.Properties func_200918_c(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
