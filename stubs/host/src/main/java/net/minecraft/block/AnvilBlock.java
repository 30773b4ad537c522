// Stand-in for Minecraft's AnvilBlock: the anvil; using it opens its repair menu.
package net.minecraft.block;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.inventory.container.RepairContainer;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;

public class AnvilBlock extends Block {
    public AnvilBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    /** onBlockActivated: the anvil's menu opens to the player. */
    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand,
            BlockRayTraceResult hit) {
        if (!world.field_72995_K) {
            player.func_213829_a(new INamedContainerProvider() {
                @Override
                public ITextComponent func_145748_c_() {
                    return new TranslationTextComponent("container.repair");
                }

                @Override
                public Container createMenu(int windowId, PlayerInventory inventory, PlayerEntity opener) {
                    // The menu is not tied to the anvil's world and position, as Minecraft's is
                    // through IWorldPosCallable, and no use of the anvil is counted in the
                    // player's stats.
                    return new RepairContainer(windowId, inventory);
                }
            });
        }
        return ActionResultType.func_233537_a_(world.field_72995_K);
    }
}
