/*
 * Seal item whose foil flag, fixed in the constructor, sets both its stack limit (16 with foil, 64
 * without) and whether func_77636_d is forced to true.
 */
package ru.talrara.item;

import net.minecraft.item.Item;
import net.minecraft.item.ItemGroup;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Rarity;

/** Предмет печати: блестящие печати всегда светятся и стакаются по 16. */
public final class SealItem extends Item {

    private final boolean foil;

    public SealItem(Rarity rarity, boolean foil) {
        super(new Item.Properties()
            .func_200916_a(ItemGroup.field_78026_f)
            .func_200917_a(foil ? 16 : 64)
            .func_208103_a(rarity));
        this.foil = foil;
    }

    @Override
    public boolean func_77636_d(ItemStack stack) {
        // Non-foil seals fall back to the parent result.
        return foil || super.func_77636_d(stack);
    }
}
