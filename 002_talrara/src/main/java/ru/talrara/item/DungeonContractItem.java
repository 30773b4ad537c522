/*
 * Builds contract stacks that carry a contract UUID and a dungeon name in the stack tag, and reads
 * the UUID back from a stack. Using the item hands that id to DungeonRunManager.beginWarmup. The
 * tooltip is fixed text that never reads the tag.
 */
package ru.talrara.item;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

import ru.talrara.dungeon.DungeonRunManager;

public final class DungeonContractItem extends Item {

    /**
     * Both create and contractId use this key, so changing it orphans the UUID in existing stacks.
     */
    private static final String CONTRACT_ID = "TalraRaContractId";

    public DungeonContractItem(Item.Properties properties) {
        super(properties);
    }

    public static ItemStack create(UUID contractId, String dungeonName) {
        ItemStack stack = new ItemStack(ModItems.DUNGEON_CONTRACT.get());
        CompoundNBT tag = stack.func_196082_o();
        tag.func_186854_a(CONTRACT_ID, contractId);
        // A null dungeon name is stored and shown as an empty string, so DungeonName is always
        // present.
        tag.func_74778_a("DungeonName", dungeonName == null ? "" : dungeonName);
        stack.func_200302_a(new StringTextComponent("Контракт: " + (dungeonName == null ? "" : dungeonName)));
        return stack;
    }

    @Nullable
    public static UUID contractId(ItemStack stack) {
        CompoundNBT tag = stack.func_77978_p();
        // A stack with no tag, or with no UUID under CONTRACT_ID, yields null, and that null is
        // what the use handler passes to beginWarmup.
        if (tag == null || !tag.func_186855_b(CONTRACT_ID)) {
            return null;
        }
        return tag.func_186857_a(CONTRACT_ID);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // Warmup starts only when world.field_72995_K is false and the user is a
        // ServerPlayerEntity. The stack itself is left in hand, unchanged.
        if (!world.field_72995_K && player instanceof ServerPlayerEntity) {
            DungeonRunManager.beginWarmup((ServerPlayerEntity) player, contractId(stack));
        }
        return ActionResult.func_233538_a_(stack, world.field_72995_K);
    }

    @Override
    public void func_77624_a(ItemStack stack,
                             @Nullable World world,
                             List<ITextComponent> tooltip,
                             ITooltipFlag flag) {
        tooltip.add(new StringTextComponent("ПКМ рядом с квестером — подготовка 10 секунд"));
        tooltip.add(new StringTextComponent("Контракт привязан к владельцу и одной попытке"));
    }
}
