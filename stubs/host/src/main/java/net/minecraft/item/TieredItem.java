// Stand-in for Minecraft's TieredItem: an item made of a tool material; the stand-in's tools are all of
// the game's iron tier, which digs at speed 6 and is repaired with iron ingots.
package net.minecraft.item;

public class TieredItem extends Item {
    public TieredItem(Item.Properties properties) {
        super(properties);
    }

    /** The tier's dig speed on the blocks its tools are made for. */
    protected float efficiency() {
        return 6.0F;
    }

    /** The tier's repair material. */
    @Override
    public boolean getIsRepairable(ItemStack toRepair, ItemStack repair) {
        return repair.func_77973_b() == Items.field_151042_j;
    }
}
