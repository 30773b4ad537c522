/*
 * Tests the reward inbox. RewardInbox.enqueueOnce queues an item stack for a player under a key,
 * /rewards opens a menu with the rewards in its first 27 slots, and a left click on slot 0 claims
 * one. The first test restarts the server on its own run directory and compares RewardFingerprint
 * before and after, so the stack's NBT must survive saving. The second test checks the refusals
 * for a held cursor item and for a stack that would not fit whole. The third test copies save
 * files aside and restores one after a claim, so that only the player file or only the reward data
 * holds the claim.
 */
package ru.talrara.reward;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Container;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.network.IPacket;
import net.minecraft.network.play.server.SOpenWindowPacket;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;
import ru.talrara.item.ModItems;

class RewardInboxTest {
    @Test
    void aRewardSavedAndLoadedKeepsItsFingerprintAndIsClaimed() throws Exception {
        // The same runDir is passed to both starts, so the second start sees what the first one
        // saved.
        File runDir = TestServer.gameDir().resolve("rewards-saved").toFile();
        MinecraftServer server = TestServer.start(runDir);
        ServerPlayerEntity player = TestServer.joinRegistered(server, "RewardKeeper", false);
        // The tag mixes a string, an int and a list, so the fingerprint covers nested data that
        // would differ if saving dropped any of it.
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("zone", "north");
        tag.func_74768_a("tier", 3);
        ListNBT marks = new ListNBT();
        marks.add(StringNBT.func_229705_a_("boss"));
        tag.func_218657_a("marks", marks);
        ItemStack reward = new ItemStack(ModItems.SILVER_DENARIUS.get(), 5);
        reward.func_77982_d(tag);
        // The fingerprint is taken before queueing and checked twice later: on the inbox slot
        // after the restart, and on the claimed stack.
        String fingerprint = RewardFingerprint.of(reward);
        assertEquals(RewardInbox.EnqueueResult.ENQUEUED, RewardInbox.enqueueOnce(server, "test:reward-saved", player.func_110124_au(), reward));
        server.stop();

        server = TestServer.start(runDir);
        // After the restart the player is joined with login, which also sends /login with the
        // shared test password.
        player = login(server, "RewardKeeper");
        Container inbox = openInbox(player);
        // The 27 inbox slots come first and the player's 36 inventory slots follow, so slot 0 is
        // the first reward.
        assertEquals(27 + 36, inbox.field_75151_b.size());
        assertEquals(fingerprint, RewardFingerprint.of(inbox.func_75139_a(0).func_75211_c()));
        assertEquals("Reward claimed.", click(player, 0));
        assertTrue(inbox.func_75139_a(0).func_75211_c().func_190926_b());
        // The claimed stack is found as the first non-empty main inventory stack, which relies on
        // the player holding nothing else.
        ItemStack claimed = player.field_71071_by.field_70462_a.stream().filter(stack -> !stack.func_190926_b()).findFirst().get();
        assertEquals(fingerprint, RewardFingerprint.of(claimed));
        server.stop();
    }

    @Test
    void aClaimNeedsAnEmptyCursorAndRoomForTheWholePart() throws Exception {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.joinRegistered(server, "RewardCrowded", false);
        RewardInbox.enqueueOnce(server, "test:reward-crowded", player.func_110124_au(), new ItemStack(Items.field_151042_j, 10));
        Container inbox = openInbox(player);

        // A non-empty cursor stack makes the claim refuse before any inventory check.
        player.field_71071_by.func_70437_b(new ItemStack(Items.field_151015_O));
        assertEquals("Empty your cursor first.", click(player, 0));
        player.field_71071_by.func_70437_b(ItemStack.field_190927_a);
        // Slot 0 gets 64, slots 1 to 34 get one each, and slot 35 then holds 60 of the reward
        // item. Only 64 − 60 = 4 of the 10 would fit, so the claim is refused and both stacks stay
        // as they were.
        for (int slot = 0; slot < 36; slot++) player.field_71071_by.field_70462_a.set(slot, new ItemStack(Items.field_151015_O, slot == 0 ? 64 : 1));
        player.field_71071_by.field_70462_a.set(35, new ItemStack(Items.field_151042_j, 60));
        assertEquals("Your inventory is full.", click(player, 0));
        assertEquals(10, inbox.func_75139_a(0).func_75211_c().func_190916_E());
        assertEquals(60, player.field_71071_by.field_70462_a.get(35).func_190916_E());

        // Freeing slot 34 makes room: 4 items top slot 35 up to 64 and the other 6 go to slot 34.
        player.field_71071_by.field_70462_a.set(34, ItemStack.field_190927_a);
        assertEquals("Reward claimed.", click(player, 0));
        assertEquals(64, player.field_71071_by.field_70462_a.get(35).func_190916_E());
        assertEquals(6, player.field_71071_by.field_70462_a.get(34).func_190916_E());
        server.stop();
    }

    /**
     * A claim is cut off when the server goes down with only one of the two files written: the
     * player's (items and receipt) or the world's reward data. The next login sets it right.
     */
    @Test
    void anInterruptedClaimIsRepairedAtTheNextLogin() throws Exception {
        File runDir = TestServer.gameDir().resolve("rewards-interrupted").toFile();
        Path world = runDir.toPath().resolve("world");
        MinecraftServer server = TestServer.start(runDir);
        ServerPlayerEntity player = TestServer.joinRegistered(server, "RewardMender", false);
        Path rewards = world.resolve("data/talrara_rewards_v2.dat");
        Path playerFile = world.resolve("playerdata/" + player.func_110124_au() + ".dat");
        RewardInbox.enqueueOnce(server, "test:reward-first", player.func_110124_au(), new ItemStack(Items.field_151042_j, 5));
        server.stop();
        // This copy holds the reward data with the first reward still unclaimed.
        Path rewardsBefore = copy(rewards);

        // The player's file is written after the claim, the reward data is lost: the claim stands, once.
        server = TestServer.start(runDir);
        player = login(server, "RewardMender");
        openInbox(player);
        click(player, 0);
        server.stop();
        // Restoring the copy makes the reward data say unclaimed, while the player file already
        // holds the 5 items.
        Files.copy(rewardsBefore, rewards, StandardCopyOption.REPLACE_EXISTING);
        server = TestServer.start(runDir);
        player = login(server, "RewardMender");
        // After the next login the slot is empty and the count is still 5, so the claim is neither
        // offered again nor paid twice.
        assertTrue(openInbox(player).func_75139_a(0).func_75211_c().func_190926_b());
        assertEquals(5, count(player, Items.field_151042_j));
        RewardInbox.enqueueOnce(server, "test:reward-second", player.func_110124_au(), new ItemStack(Items.field_151015_O, 7));
        server.stop();
        // This copy is the player file from before the second claim, and it still holds the first
        // reward's 5 items.
        Path playerBefore = copy(playerFile);

        // The reward data is written after the claim, the player's file is lost: the reward comes back.
        server = TestServer.start(runDir);
        player = login(server, "RewardMender");
        openInbox(player);
        click(player, 0);
        server.stop();
        // The player file goes back to before the claim, while the reward data records the reward
        // as claimed.
        Files.copy(playerBefore, playerFile, StandardCopyOption.REPLACE_EXISTING);
        server = TestServer.start(runDir);
        player = login(server, "RewardMender");
        // None of the 7 are in the inventory, yet slot 0 offers them again, and a new claim pays
        // them once while the first reward's 5 stay as they were.
        assertEquals(0, count(player, Items.field_151015_O));
        assertEquals(7, openInbox(player).func_75139_a(0).func_75211_c().func_190916_E());
        assertEquals("Reward claimed.", click(player, 0));
        assertEquals(7, count(player, Items.field_151015_O));
        assertEquals(5, count(player, Items.field_151042_j));
        server.stop();
    }

    private static ServerPlayerEntity login(MinecraftServer server, String name) {
        ServerPlayerEntity player = TestServer.join(server, name, false);
        TestServer.say(player, "/login " + TestServer.PASSWORD);
        return player;
    }

    /** Types /rewards and returns the menu it opened, checking the screen the client was told to open. */
    private static Container openInbox(ServerPlayerEntity player) {
        TestServer.say(player, "/rewards");
        List<IPacket<?>> sent = player.field_71135_a.getSentPackets();
        // The last open-window packet is taken, since earlier /rewards calls in the same session
        // leave older ones in the list.
        SOpenWindowPacket open = (SOpenWindowPacket) sent.stream().filter(p -> p instanceof SOpenWindowPacket).reduce((a, b) -> b).get();
        assertEquals("Rewards", open.getTitle().getString());
        assertEquals(open.getWindowId(), player.field_71070_bA.field_75152_c);
        return player.field_71070_bA;
    }

    /** A left click on a slot of the open menu; returns the chat lines it brought. */
    private static String click(ServerPlayerEntity player, int slot) {
        int before = player.field_71135_a.getSentPackets().size();
        player.field_71070_bA.func_184996_a(slot, 0, ClickType.PICKUP, player);
        return TestServer.textSince(player, before);
    }

    private static int count(ServerPlayerEntity player, Item item) {
        int count = 0;
        for (ItemStack stack : player.field_71071_by.field_70462_a) if (stack.func_77973_b() == item) count += stack.func_190916_E();
        return count;
    }

    private static Path copy(Path file) throws Exception {
        // createTempFile already creates the file, so the copy needs REPLACE_EXISTING; the
        // temporary file is removed when the JVM exits.
        Path copy = Files.createTempFile("talrara-saved", ".dat");
        copy.toFile().deleteOnExit();
        Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }
}
