// Stand-in for Ars Nouveau's spell book: holds one spell, Projectile then Break, cast where the player looks.
package com.hollingsworth.arsnouveau.common.items;

import java.util.List;

import com.hollingsworth.arsnouveau.api.event.SpellCastEvent;
import com.hollingsworth.arsnouveau.api.event.SpellResolveEvent;
import com.hollingsworth.arsnouveau.api.mana.IMana;
import com.hollingsworth.arsnouveau.api.spell.AbstractSpellPart;
import com.hollingsworth.arsnouveau.api.spell.Spell;
import com.hollingsworth.arsnouveau.common.capability.ManaCapability;

import net.minecraft.block.Blocks;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;

public class SpellBook extends Item {
    private static final Spell SPELL = new Spell(List.of(new Glyph("glyph_projectile", "Projectile", 5), new Glyph("glyph_break", "Break", 10)));

    public SpellBook(Item.Properties properties) {
        super(properties);
    }

    /** The cast (cancel: nothing happens), paid in mana; the projectile resolves on the first block within 16 blocks of the eyes
     *  (cancel: the block stays), breaking it; the mana bar is shown on the action bar. */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        IMana mana = ManaCapability.getMana(player).orElse(null);
        if (world.field_72995_K || mana == null || MinecraftForge.EVENT_BUS.post(new SpellCastEvent(player, SPELL))) return ActionResult.func_226251_d_(stack);
        if (mana.getCurrentMana() < SPELL.getCastingCost()) {
            player.func_146105_b(new StringTextComponent("Not enough mana."), true);
            return ActionResult.func_226251_d_(stack);
        }
        mana.removeMana(SPELL.getCastingCost());
        RayTraceResult hit = player.func_213324_a(16.0D, 1.0F, false);
        if (hit.func_216346_c() == RayTraceResult.Type.BLOCK && !MinecraftForge.EVENT_BUS.post(new SpellResolveEvent.Pre(world, player, hit, SPELL))) {
            world.func_175656_a(((BlockRayTraceResult) hit).func_216350_a(), Blocks.field_150350_a.func_176223_P());
        }
        player.func_146105_b(new StringTextComponent("Mana: " + (int) mana.getCurrentMana() + "/" + mana.getMaxMana()), true);
        return ActionResult.func_226248_a_(stack);
    }

    private static final class Glyph extends AbstractSpellPart {
        private final int cost;

        Glyph(String tag, String name, int cost) {
            super(tag, name);
            this.cost = cost;
        }

        @Override
        public int getManaCost() {
            return cost;
        }
    }
}
