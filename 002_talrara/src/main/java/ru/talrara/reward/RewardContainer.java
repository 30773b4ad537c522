/*
 * A menu for one owner that shows up to 27 rewards above that owner's main inventory and hotbar.
 * On the server, construction promotes pending rewards and then fills the display from a
 * RewardData snapshot. A click on a reward slot calls RewardInbox.claim and then resyncs the
 * display. Reward slots refuse insertion and removal, and shift-click is disabled, so items leave
 * only through a claim.
 */
package ru.talrara.reward;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.Inventory;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.Util;
import net.minecraft.util.text.TranslationTextComponent;

/**
 * Reward slots are read-only; clicking one claims that reward straight into
 * the player's inventory. A selected reward is never handed to the cursor.
 */
public final class RewardContainer extends Container {
    /**
     * Slot i here is the delivered index passed to RewardInbox.claim, which also accepts only
     * 0..26.
     */
    private final Inventory rewardSlots = new Inventory(27);
    private final UUID owner;
    private final RewardData serverData;

    /**
     * Used by the registered factory on the client. Its data is null, so promotion and snapshots
     * are skipped.
     */
    public RewardContainer(int id, PlayerInventory inventory, PacketBuffer ignored) {
        this(id, inventory, (RewardData) null);
    }

    public RewardContainer(int id, PlayerInventory inventory, RewardData data) {
        super(RewardContainers.REWARDS.get(), id);
        // The owner's id drives promotePending, the snapshot and the func_75145_c check.
        this.owner = inventory.field_70458_d.func_110124_au();
        this.serverData = data;
        // The order of addition fixes the menu indices: 0..26 are rewards, 27..53 are main
        // inventory and 54..62 are the hotbar. func_184996_a relies on rewards being 0..26.
        addRewardSlots();
        addPlayerSlots(inventory);
        // Pending rewards are promoted before the first refresh, so they appear at once.
        if (data != null) data.promotePending(owner);
        refreshRewards();
    }

    private void addRewardSlots() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Row 1, column 2 gives index 11. Slots sit 18 pixels apart.
                int index = column + row * 9;
                func_75146_a(new Slot(rewardSlots, index, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean func_75214_a(ItemStack stack) {
                        // Both overrides return false, which keeps these display slots read-only
                        // for the base slot handling.
                        return false;
                    }

                    @Override
                    public boolean func_82869_a(PlayerEntity player) {
                        return false;
                    }
                });
            }
        }
    }

    private void addPlayerSlots(PlayerInventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory rows use player slots 9..35. The hotbar below uses slots 0..8.
                func_75146_a(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 85 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            func_75146_a(new Slot(inventory, column, 8 + column * 18, 143));
        }
    }

    @Override
    public ItemStack func_184996_a(int slotIndex, int button, ClickType type, PlayerEntity player) {
        // Every click in the reward range returns empty and never reaches super, even on the
        // client or for other click types, so the base logic cannot move a displayed stack.
        if (slotIndex >= 0 && slotIndex < 27) {
            if (player instanceof ServerPlayerEntity
                    && (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE)) {
                ServerPlayerEntity serverPlayer = (ServerPlayerEntity) player;
                // When the stack from func_70445_o is not empty, the claim is refused with the
                // empty_cursor message and nothing changes.
                if (!player.field_71071_by.func_70445_o().func_190926_b()) {
                    serverPlayer.func_145747_a(new TranslationTextComponent(
                            "message.talrara.rewards.empty_cursor"), Util.field_240973_b_);
                    return ItemStack.field_190927_a;
                }
                // A NOT_FOUND result sends no message.
                RewardInbox.ClaimResult result = RewardInbox.claim(serverPlayer, slotIndex);
                if (result == RewardInbox.ClaimResult.INVENTORY_FULL) {
                    serverPlayer.func_145747_a(new TranslationTextComponent(
                            "message.talrara.rewards.inventory_full"), Util.field_240973_b_);
                } else if (result == RewardInbox.ClaimResult.CLAIMED) {
                    serverPlayer.func_145747_a(new TranslationTextComponent(
                            "message.talrara.rewards.claimed"), Util.field_240973_b_);
                }
                // The menu resyncs after every attempt, including failures, so the display follows
                // the stored data.
                syncFromData();
            }
            return ItemStack.field_190927_a;
        }
        return super.func_184996_a(slotIndex, button, type, player);
    }

    private void refreshRewards() {
        // Clearing first stops a claimed reward from lingering in a trailing slot. With null data
        // the slots stay empty.
        rewardSlots.func_174888_l();
        if (serverData == null) return;
        List<ItemStack> rewards = serverData.snapshot(owner);
        // Beyond 27 rewards, only the first 27 from the snapshot are shown.
        for (int i = 0; i < rewards.size() && i < rewardSlots.func_70302_i_(); i++) {
            rewardSlots.func_70299_a(i, rewards.get(i));
        }
        rewardSlots.func_70296_d();
    }

    /**
     * Package-private so that RewardInbox can refresh an open menu after an enqueue or retry.
     */
    void syncFromData() {
        refreshRewards();
        func_75142_b();
    }

    @Override
    public boolean func_75145_c(PlayerEntity player) {
        // Only the owner's id passes, and only while func_70089_S is true.
        return player.func_70089_S() && owner.equals(player.func_110124_au());
    }

    @Override
    public ItemStack func_82846_b(PlayerEntity player, int slot) {
        // Shift-click transfer returns empty for every slot, in both directions.
        return ItemStack.field_190927_a;
    }

    @Override
    public boolean func_94530_a(ItemStack stack, net.minecraft.inventory.container.Slot slot) {
        // Reward slots are excluded before the base check runs.
        return slot.field_75224_c != rewardSlots && super.func_94530_a(stack, slot);
    }
}
