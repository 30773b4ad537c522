/*
 * Runs clan raids on a started server. One test follows a raid from declaration through hits, a
 * kill and the timeout to scoring, influence and fame payouts, and two webhook messages. The other
 * test walks through the refusals a declaration can get. Config holds static values that every
 * test in the JVM reads, so @BeforeEach sets today as the anchor day and opens up the window and
 * activity check. @AfterEach writes back fixed values, including RAID_COST and WEBHOOK_URL, which
 * only the tests themselves change. Dates are taken in the MOSCOW zone, the zone named in the
 * off-day refusal.
 */
package ru.talrara.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.Config;
import ru.talrara.TestServer;
import ru.talrara.stubs.discord.DiscordStub;

class RaidTest {
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");

    /** Raids open all day today, and every member counts as active. */
    @BeforeEach
    void openTheRaidWindow() {
        TestServer.gameDir();
        // With today as the anchor, today is a raid day; the second test moves the anchor back one
        // day to get an off day.
        Config.RAID_DAY_ANCHOR.set(LocalDate.now(MOSCOW).toString());
        Config.RAID_WINDOW_START_HOUR.set(0);
        Config.RAID_WINDOW_END_HOUR.set(0);
        Config.RAID_ACTIVE_MINUTES.set(0);
    }

    @AfterEach
    void restoreTheConfig() {
        Config.RAID_DAY_ANCHOR.set("2026-08-10");
        Config.RAID_WINDOW_START_HOUR.set(18);
        Config.RAID_WINDOW_END_HOUR.set(23);
        Config.RAID_ACTIVE_MINUTES.set(120);
        // This is reset here rather than inside the test, so a failed assertion between the second
        // test's two RAID_COST changes cannot leave 25 behind.
        Config.RAID_COST.set(15);
        Config.WEBHOOK_URL.set("");
    }

    @Test
    void aRaidIsFoughtScoredEndedPaidAndAnnounced() throws Exception {
        MinecraftServer server = TestServer.start();
        // The stub is closed by try-with-resources and the server is stopped in finally, so a
        // failure still releases both.
        try (DiscordStub discord = new DiscordStub(0, "token", "1")) {
            Config.WEBHOOK_URL.set(discord.webhookUrl());
            ServerPlayerEntity ann = TestServer.joinRegistered(server, "RaidAnn", false);
            ServerPlayerEntity bob = TestServer.joinRegistered(server, "RaidBob", false);
            ServerPlayerEntity cid = TestServer.joinRegistered(server, "RaidCid", false);
            // Reds has only ann. Blues has bob as its creator and cid as an invited member, and
            // bob claims land at (1000, 64, 1000).
            TestServer.say(ann, "/clan create Reds");
            TestServer.say(bob, "/clan create Blues");
            TestServer.say(bob, "/clan invite RaidCid");
            TestServer.say(cid, "/clan accept");
            bob.func_70634_a(1000, 64, 1000);
            TestServer.say(bob, "/clan claim");
            BlockPos door = new BlockPos(1001, 64, 1001);
            // The door at (1001, 64, 1001) sits by the claimed position and later shows whether
            // the claim's protection applies to each attacker.
            bob.func_71121_q().func_175656_a(door, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("oak_door")).func_176223_P());

            // cid is a plain member, so the role check refuses him before anything about Reds
            // matters.
            assertTrue(TestServer.say(cid, "/clan raid Reds").contains("нужна роль не ниже: заместитель"));
            // Blues has two players online, which meets the minimum of 2 seen in the second test.
            assertTrue(TestServer.say(ann, "/clan raid Blues").contains("КЛАН REDS НАЧАЛ РЕЙД НА КЛАН BLUES"));
            assertTrue(TestServer.say(cid, "/clan info").contains("ПОД РЕЙДОМ"));
            assertTrue(TestServer.say(bob, "/clan disband").contains("Нельзя распустить клан во время рейда"));

            // Dan joins the attackers after the declaration, so he is outside the fixed roster.
            ServerPlayerEntity dan = TestServer.joinRegistered(server, "RaidDan", false);
            TestServer.say(ann, "/clan invite RaidDan");
            TestServer.say(dan, "/clan accept");
            ann.func_70634_a(1000, 64, 1002);
            dan.func_70634_a(1000, 64, 1002);
            int annSeen = ann.field_71135_a.getSentPackets().size();
            int danSeen = dan.field_71135_a.getSentPackets().size();
            ann.func_71059_n(cid);
            dan.func_71059_n(cid);
            rightClick(ann, door);
            rightClick(dan, door);
            // Only one point is gone from the full 20, so of the two hits only ann's landed.
            assertEquals(19.0F, cid.func_110143_aJ(), "only the fixed attacker's hit lands");
            assertFalse(TestServer.textSince(ann, annSeen).contains("защищена"), "the fixed attacker uses the door");
            String danText = TestServer.textSince(dan, danSeen);
            assertTrue(danText.contains("not in the fixed roster") && danText.contains("Территория клана «Blues» защищена"), danText);

            // A single kill by ann, dealt as 100 damage from a source tied to her, brings the
            // attacker score to 3.
            cid.func_70097_a(new EntityDamageSource("player", ann), 100);
            assertEquals(3, RaidData.get(server).getRaidOn("Blues").attackerScore);

            // The raid's time runs out.
            RaidData.get(server).getRaidOn("Blues").endsAt = System.currentTimeMillis();
            int seen = bob.field_71135_a.getSentPackets().size();
            TestServer.tick(server, 20);
            assertTrue(TestServer.textSince(bob, seen).contains("Raid Reds against Blues ended 3:0. Winner: Reds."));
            assertFalse(TestServer.say(cid, "/clan info").contains("ПОД РЕЙДОМ"));
            assertTrue(TestServer.say(ann, "/clan influence").contains("Влияние клана: 12"));
            assertTrue(TestServer.say(ann, "/level").startsWith("Слава: 80."), "70 for the winning attacker and 10 for the kill");
            assertTrue(TestServer.say(cid, "/level").startsWith("Слава: 10."), "the engaged loser gets 10");
            // The webhook messages may arrive after the ticks, so this waits up to 200 × 25 ms = 5
            // s for two of them.
            for (int i = 0; i < 200 && discord.messages().size() < 2; i++) Thread.sleep(25);
            // Sorting the contents makes the check independent of arrival order. The first message
            // keeps the clan names' case, while the second has them in lower case.
            assertEquals("⚔ КЛАН Reds НАЧАЛ РЕЙД НА КЛАН Blues!\n🛡 Рейд клана reds на клан blues завершён.",
                    discord.messages().stream().map(DiscordStub.Message::content).sorted().collect(Collectors.joining("\n")));
        } finally {
            server.stop();
        }
    }

    @Test
    void aRaidIsRefusedOutsideTheRules() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity eva = TestServer.joinRegistered(server, "RaidEva", false);
        ServerPlayerEntity fox = TestServer.joinRegistered(server, "RaidFox", false);
        TestServer.say(eva, "/clan create Greens");
        TestServer.say(fox, "/clan create Golds");

        // greens matches the clan Greens, so the own-clan check compares names without case.
        assertTrue(TestServer.say(eva, "/clan raid greens").contains("Нельзя рейдить собственный клан"));
        assertTrue(TestServer.say(eva, "/clan raid Nobody").contains("Клан не найден"));
        // Golds has only fox online, one short of the 2 required.
        assertTrue(TestServer.say(eva, "/clan raid Golds").contains("1 в сети, требуется 2"));
        ServerPlayerEntity gus = TestServer.joinRegistered(server, "RaidGus", false);
        TestServer.say(fox, "/clan invite RaidGus");
        TestServer.say(gus, "/clan accept");
        // An anchor one day before today makes today an off day, since raids run every other day.
        Config.RAID_DAY_ANCHOR.set(LocalDate.now(MOSCOW).minusDays(1).toString());
        assertTrue(TestServer.say(eva, "/clan raid Golds").contains("unavailable at this Moscow date"), "raids run every other day");
        Config.RAID_DAY_ANCHOR.set(LocalDate.now(MOSCOW).toString());
        Config.RAID_COST.set(25);
        // A balance of 20 is below the cost of 25, so nothing is spent. Back at 15, the
        // declaration goes through and leaves 20 − 15 = 5.
        assertTrue(TestServer.say(eva, "/clan raid Golds").contains("A raid costs 25 RAF Coins. Your balance: 20."));
        Config.RAID_COST.set(15);
        assertTrue(TestServer.say(eva, "/clan raid Golds").contains("НАЧАЛ РЕЙД"));
        // The repeated declaration is refused without a second charge, as the balance of 5 shows.
        assertTrue(TestServer.say(eva, "/clan raid Golds").contains("Ваш клан уже ведёт рейд"));
        assertTrue(TestServer.say(eva, "/balance").contains("Баланс: 5 RAF Coins."));
        server.stop();
    }

    private static void rightClick(ServerPlayerEntity player, BlockPos pos) {
        // The hit aims at the block's centre, pos plus 0.5 on each axis, on its top face.
        BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5), Direction.UP, pos, false);
        // The click is made with an empty stack, so the outcome depends on the door and the claim,
        // not on a held item.
        player.field_71134_c.func_219441_a(player, player.func_71121_q(), ItemStack.field_190927_a, Hand.MAIN_HAND, hit);
    }
}
