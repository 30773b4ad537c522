/*
 * Tests how dungeon parties form: only clanmates can be invited, only the party leader can invite,
 * and a party holds at most five people. A leader founds a clan and takes in five mates, then
 * invites them one by one while an outsider, a self-invite and an invite from a non-leader are
 * refused. A member leaving frees a place, and the leader leaving dissolves the party.
 */
package ru.talrara.dungeon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class DungeonPartyTest {
    @Test
    void aLeaderGathersClanmatesIntoAPartyOfAtMostFive() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity leader = TestServer.joinRegistered(server, "PartyLead", false);
        ServerPlayerEntity outsider = TestServer.joinRegistered(server, "PartyStranger", false);
        TestServer.say(leader, "/clan create Delvers");
        ServerPlayerEntity[] mates = new ServerPlayerEntity[5];
        for (int i = 0; i < mates.length; i++) {
            mates[i] = TestServer.joinRegistered(server, "PartyMate" + i, false);
            TestServer.say(leader, "/clan invite PartyMate" + i);
            TestServer.say(mates[i], "/clan accept");
        }

        // Counting mate 0's packets before the invite lets textSince show the invitation message
        // that mate receives.
        int before = mates[0].field_71135_a.getSentPackets().size();
        assertTrue(TestServer.say(leader, "/dungeon invite PartyMate0").contains("Приглашение отправлено на 2 минуты."));
        assertTrue(TestServer.textSince(mates[0], before).contains("PartyLead приглашает в данж. /dungeon accept PartyLead"));
        assertTrue(TestServer.say(mates[0], "/dungeon accept PartyLead").contains("Вы вошли в группу PartyLead."));
        assertTrue(TestServer.say(leader, "/dungeon invite PartyStranger").contains("только соклановцев"));
        assertTrue(TestServer.say(leader, "/dungeon invite PartyLead").contains("Нельзя пригласить себя."));
        assertTrue(TestServer.say(mates[0], "/dungeon invite PartyMate1").contains("Приглашать может только лидер группы."));
        assertTrue(TestServer.say(outsider, "/dungeon accept PartyLead").contains("Подходящего приглашения нет."));
        // Mates 1 to 3 join after mate 0, which makes five with the leader, so the invite for mate
        // 4 is refused.
        for (int i = 1; i < 4; i++) {
            TestServer.say(leader, "/dungeon invite PartyMate" + i);
            assertTrue(TestServer.say(mates[i], "/dungeon accept PartyLead").contains("Вы вошли в группу"));
        }
        assertTrue(TestServer.say(leader, "/dungeon invite PartyMate4").contains("В группе уже пять человек."));

        // Mate 3 leaving drops the party to four, so mate 4 can then be invited and can accept.
        assertTrue(TestServer.say(mates[3], "/dungeon leave").contains("Вы покинули группу"));
        TestServer.say(leader, "/dungeon invite PartyMate4");
        assertTrue(TestServer.say(mates[4], "/dungeon accept PartyLead").contains("Вы вошли в группу PartyLead."));
        // A party member can list dungeons, and none has been published on this server.
        assertTrue(TestServer.say(mates[4], "/dungeon list").contains("Опубликованных данжей пока нет."));

        // The leader leaving dissolves the party: its members are free to lead their own.
        TestServer.say(leader, "/dungeon leave");
        // Mate 0 was refused as not the leader earlier, so this invite succeeding shows that the
        // leader's leave ended the party.
        assertTrue(TestServer.say(mates[0], "/dungeon invite PartyMate1").contains("Приглашение отправлено"));
        server.stop();
    }
}
