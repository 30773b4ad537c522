/*
 * Server-thread front end over RewardData for one-off and repeatable grants, retries, claims and
 * login recovery. Enqueue paths refresh the owner's open RewardContainer or warn that storage is
 * full. A claim goes in steps: beginClaim reserves a part, capacity is checked, a receipt goes
 * into the player's persistent data, items are inserted, then completeClaim runs. recover uses
 * those receipts to settle claims left between these steps, then removes them.
 */
package ru.talrara.reward;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.common.util.Constants;

public final class RewardInbox {
    /**
     * RewardData returns these values. Here only ENQUEUED and ALREADY_ENQUEUED refresh an open
     * menu, and only PENDING warns the player.
     */
    public enum EnqueueResult { ENQUEUED, PENDING, ALREADY_ENQUEUED, ALREADY_CLAIMED, INVALID }
    public enum ClaimResult { CLAIMED, NOT_FOUND, INVENTORY_FULL }

    /**
     * The bounds are in milliseconds: the minimum is one minute, and the maximum of 7,776,000,000
     * exceeds the int range, hence the L suffixes.
     */
    public static final long MIN_REPEATABLE_RETENTION_MILLIS = 60_000L;
    /** Ninety days. */
    public static final long MAX_REPEATABLE_RETENTION_MILLIS = 90L * 24L * 60L * 60L * 1000L;
    /**
     * Key in the player's persistent NBT that holds the list of receipts.
     */
    private static final String RECEIPT_ROOT = "TalraRaRewardDelivery";

    private RewardInbox() {
    }

    public static EnqueueResult enqueueOnce(MinecraftServer server, String operationId,
                                            UUID playerId, ItemStack reward) {
        // A null server returns before the thread check, because that check needs the server.
        if (server == null) return EnqueueResult.INVALID;
        // Calls off the server thread throw IllegalStateException before any data is touched.
        requireServerThread(server);
        RewardData data = RewardData.get(server);
        EnqueueResult result = data.enqueueOnce(operationId, playerId, reward);
        // A null id or an offline player leaves online null, so neither a refresh nor a message
        // happens.
        ServerPlayerEntity online = playerId == null
                ? null : server.func_184103_al().func_177451_a(playerId);
        if (result == EnqueueResult.ENQUEUED || result == EnqueueResult.ALREADY_ENQUEUED) {
            // The refresh happens only when field_71070_bA currently holds a RewardContainer.
            if (online != null && online.field_71070_bA instanceof RewardContainer) {
                ((RewardContainer) online.field_71070_bA).syncFromData();
            }
        } else if (result == EnqueueResult.PENDING && online != null) {
            online.func_145747_a(new TranslationTextComponent("message.talrara.rewards.storage_full"),
                    Util.field_240973_b_);
        }
        return result;
    }

    public static EnqueueResult enqueueOnce(MinecraftServer server, UUID operationId,
                                            UUID playerId, ItemStack reward) {
        // A UUID becomes its string form, so the same id passed either way reaches RewardData as
        // the same operation id.
        return enqueueOnce(server, operationId == null ? null : operationId.toString(), playerId, reward);
    }

    /**
     * Delivers a repeatable grant with a bounded claimed-history retention.
     */
    public static EnqueueResult enqueueRepeatable(MinecraftServer server, String operationId,
                                                  UUID playerId, ItemStack reward,
                                                  long claimedRetentionMillis) {
        if (server == null) return EnqueueResult.INVALID;
        requireServerThread(server);
        RewardData data = RewardData.get(server);
        // The retention value is forwarded unchanged. The notification logic matches enqueueOnce.
        EnqueueResult result =
                data.enqueueRepeatable(operationId, playerId, reward, claimedRetentionMillis);
        ServerPlayerEntity online = playerId == null
                ? null : server.func_184103_al().func_177451_a(playerId);
        if (result == EnqueueResult.ENQUEUED || result == EnqueueResult.ALREADY_ENQUEUED) {
            if (online != null && online.field_71070_bA instanceof RewardContainer) {
                ((RewardContainer) online.field_71070_bA).syncFromData();
            }
        } else if (result == EnqueueResult.PENDING && online != null) {
            online.func_145747_a(new TranslationTextComponent("message.talrara.rewards.storage_full"),
                    Util.field_240973_b_);
        }
        return result;
    }

    /** Retries delivery for an existing operation id. */
    public static EnqueueResult retry(MinecraftServer server, String operationId) {
        if (server == null) return EnqueueResult.INVALID;
        requireServerThread(server);
        RewardData data = RewardData.get(server);
        // A retry carries no player id, so the owner is looked up only after a successful result.
        // A PENDING retry sends no message.
        EnqueueResult result = data.retry(operationId);
        if (result == EnqueueResult.ENQUEUED || result == EnqueueResult.ALREADY_ENQUEUED) {
            UUID owner = data.operationOwner(operationId);
            ServerPlayerEntity online = owner == null
                    ? null : server.func_184103_al().func_177451_a(owner);
            if (online != null && online.field_71070_bA instanceof RewardContainer) {
                ((RewardContainer) online.field_71070_bA).syncFromData();
            }
        }
        return result;
    }

    /** Moves the complete reward part into the player's inventory, or nothing at all. */
    public static ClaimResult claim(ServerPlayerEntity player, int deliveredIndex) {
        // The bounds match the 27 reward slots, and out-of-range input never touches the data.
        if (player == null || deliveredIndex < 0 || deliveredIndex >= 27) {
            return ClaimResult.NOT_FOUND;
        }
        requireServerThread(player.func_184102_h());
        RewardData data = RewardData.get(player.func_184102_h());
        // A null ticket means nothing is claimable at that index for this player.
        RewardData.ClaimTicket ticket = data.beginClaim(player.func_110124_au(), deliveredIndex);
        if (ticket == null) return ClaimResult.NOT_FOUND;
        // Capacity is checked before any item moves, and the reserved ticket is released so a
        // later attempt can claim it.
        if (!canFullyFit(player, ticket.reward)) {
            data.abortClaim(ticket);
            return ClaimResult.INVENTORY_FULL;
        }

        // The receipt is written before insertion. If the server stops after the items land but
        // before completeClaim, recover finds the receipt as proof of delivery.
        writeReceipt(player, ticket);
        // A copy is inserted because insertFully shrinks its argument, and ticket.reward must stay
        // intact.
        insertFully(player, ticket.reward.func_77946_l());
        player.field_71071_by.func_70296_d();
        // This is already past insertion, so the failure throws instead of returning a result. The
        // receipt stays in place for recover to settle at the next login.
        if (!data.completeClaim(ticket)) {
            throw new IllegalStateException("Reward claim journal changed during a server-thread delivery");
        }
        return ClaimResult.CLAIMED;
    }

    /**
     * Reconciles a crash between inserting items and writing the server-side
     * completion marker. A matching player receipt is the inserted-items proof.
     */
    public static int recover(ServerPlayerEntity player) {
        // A missing player or server reports zero recovered claims.
        if (player == null || player.func_184102_h() == null) return 0;
        requireServerThread(player.func_184102_h());
        return recover(player, RewardData.get(player.func_184102_h()));
    }

    private static int recover(ServerPlayerEntity player, RewardData data) {
        // RewardData decides each interrupted claim, and this predicate answers whether a matching
        // receipt exists.
        int recovered = data.recoverClaims(player.func_110124_au(), ticket -> hasReceipt(player, ticket));
        // Every receipt is removed, including those left by successful claims, since claim itself
        // never removes them.
        clearReceipts(player);
        return recovered;
    }

    /**
     * Counts empty slots in field_70462_a and collects matching stack counts. Full matching stacks
     * are included but add nothing in canFit.
     */
    static boolean canFullyFit(ServerPlayerEntity player, ItemStack incoming) {
        List<Integer> compatible = new ArrayList<>();
        int emptySlots = 0;
        for (ItemStack stored : player.field_71071_by.field_70462_a) {
            if (stored.func_190926_b()) emptySlots++;
            else if (sameStack(stored, incoming)) compatible.add(stored.func_190916_E());
        }
        int[] counts = new int[compatible.size()];
        for (int i = 0; i < compatible.size(); i++) counts[i] = compatible.get(i);
        // The incoming stack's max size applies to every compatible stack, since sameStack
        // requires the same item.
        return RewardCapacity.canFit(
                incoming.func_190916_E(), incoming.func_77976_d(), counts, emptySlots);
    }

    /**
     * Tops up matching stacks in slot order, then fills empty slots with pieces of at most max
     * stack size. With 100 items, max 64 and one stack of 50, the first pass moves 14, then empty
     * slots get 64 and 22.
     */
    private static void insertFully(ServerPlayerEntity player, ItemStack incoming) {
        for (ItemStack stored : player.field_71071_by.field_70462_a) {
            if (incoming.func_190926_b()) break;
            if (!sameStack(stored, incoming)) continue;
            int moved = Math.min(incoming.func_190916_E(), stored.func_77976_d() - stored.func_190916_E());
            // A full stack yields zero or less and is skipped.
            if (moved <= 0) continue;
            stored.func_190917_f(moved);
            incoming.func_190918_g(moved);
        }

        for (int slot = 0; slot < player.field_71071_by.field_70462_a.size() && !incoming.func_190926_b(); slot++) {
            if (((ItemStack) player.field_71071_by.field_70462_a.get(slot)).func_190926_b()) {
                int moved = Math.min(incoming.func_190916_E(), incoming.func_77976_d());
                // Each piece is its own copy sized to the amount moved, so no slot shares a stack
                // with another.
                ItemStack part = incoming.func_77946_l();
                part.func_190920_e(moved);
                player.field_71071_by.field_70462_a.set(slot, part);
                incoming.func_190918_g(moved);
            }
        }
        // Leftover items mean this insertion placed fewer than canFit counted.
        if (!incoming.func_190926_b()) {
            throw new IllegalStateException("Capacity check and reward insertion diverged");
        }
    }

    private static boolean sameStack(ItemStack first, ItemStack second) {
        // Empty stacks never match, so empty slots count only as free slots.
        return !first.func_190926_b() && !second.func_190926_b()
                && ItemStack.func_179545_c(first, second) && ItemStack.func_77970_a(first, second);
    }

    /**
     * Appends one receipt with the ticket's four ids, then stores the list back so a newly created
     * list is kept under RECEIPT_ROOT.
     */
    private static void writeReceipt(ServerPlayerEntity player, RewardData.ClaimTicket ticket) {
        CompoundNBT receipt = new CompoundNBT();
        receipt.func_74778_a("operation", ticket.operationId);
        receipt.func_74778_a("instance", ticket.instanceId);
        receipt.func_74778_a("part", ticket.partId);
        receipt.func_74778_a("token", ticket.token);
        CompoundNBT persistent = player.getPersistentData();
        ListNBT receipts = persistent.func_150295_c(RECEIPT_ROOT, Constants.NBT.TAG_COMPOUND);
        receipts.add(receipt);
        persistent.func_218657_a(RECEIPT_ROOT, receipts);
    }

    private static boolean hasReceipt(ServerPlayerEntity player, RewardData.ClaimTicket ticket) {
        if (ticket == null) return false;
        ListNBT receipts = player.getPersistentData().func_150295_c(RECEIPT_ROOT, Constants.NBT.TAG_COMPOUND);
        for (int index = 0; index < receipts.size(); index++) {
            CompoundNBT receipt = receipts.func_150305_b(index);
            // Operation, instance and part must all match. The token is compared only when the
            // ticket has one, so a null-token ticket matches on the three ids alone.
            if (ticket.operationId.equals(receipt.func_74779_i("operation"))
                    && ticket.instanceId.equals(receipt.func_74779_i("instance"))
                    && ticket.partId.equals(receipt.func_74779_i("part"))
                    && (ticket.token == null
                            || ticket.token.equals(receipt.func_74779_i("token")))) return true;
        }
        return false;
    }

    private static void clearReceipts(ServerPlayerEntity player) {
        player.getPersistentData().func_82580_o(RECEIPT_ROOT);
    }

    private static void requireServerThread(MinecraftServer server) {
        // Mutation off the server thread fails at once, rather than being deferred.
        if (!server.func_213162_bc()) {
            throw new IllegalStateException("Reward inbox may only be mutated on the Minecraft server thread");
        }
    }
}
