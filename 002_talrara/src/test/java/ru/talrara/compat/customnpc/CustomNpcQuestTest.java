/*
 * Drives the command that a scripted NPC account runs to pay Glory to players for quests listed in
 * a server-side JSON whitelist. The whitelist file is written before the server starts so that
 * startup reads it, then it is rewritten and reloaded by command partway through. Each call passes
 * a player UUID, a quest id and an operation id. The replies are checked for the payment, the
 * once-only rule, the rejection of bad input and operator rights, and the online requirement.
 */
package ru.talrara.compat.customnpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class CustomNpcQuestTest {
    @Test
    void aScriptedNpcCompletesAWhitelistedQuestOnce() throws Exception {
        Path whitelist = TestServer.gameDir().resolve("config/talrara-customnpc-quests.json");
        // The id is written as Forest.Wolves but completed below as forest.wolves, so the lookup
        // must ignore case for the first call to pay.
        Files.writeString(whitelist, "{\"schemaVersion\": 1, \"quests\": [{\"id\": \"Forest.Wolves\", \"glory\": 40}]}");
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity npc = TestServer.joinRegistered(server, "NpcScript", true);
        ServerPlayerEntity hero = TestServer.joinRegistered(server, "NpcHero", false);
        String uuid = hero.func_110124_au().toString();

        // Counting the hero's packets first lets textSince return only the chat the hero receives
        // from this completion.
        int seen = hero.field_71135_a.getSentPackets().size();
        assertTrue(TestServer.say(npc, "/clanwarsquest complete " + uuid + " forest.wolves once").contains("Выдано 40 Славы за квест forest.wolves. Баланс: 40."));
        assertTrue(TestServer.textSince(hero, seen).contains("За выполнение квеста получено 40 Славы."));
        // The second identical completion is expected to report that it was already applied, and
        // /level still shows 40 afterwards, not 80.
        assertTrue(TestServer.say(npc, "/clanwarsquest complete " + uuid + " forest.wolves once").contains("уже была применена; повтор ничего не изменил"));
        assertTrue(TestServer.say(hero, "/level").startsWith("Слава: 40."));

        // Only the operation id once is accepted, so twice is refused. A quest missing from the
        // whitelist and a malformed UUID are refused as well.
        assertTrue(TestServer.say(npc, "/clanwarsquest complete " + uuid + " forest.wolves twice").contains("только operationId=once"));
        assertTrue(TestServer.say(npc, "/clanwarsquest complete " + uuid + " cave.bats once").contains("отсутствует в серверном whitelist"));
        assertTrue(TestServer.say(npc, "/clanwarsquest complete not-a-uuid forest.wolves once").contains("Некорректный UUID"));
        assertTrue(TestServer.say(hero, "/clanwarsquest complete " + uuid + " forest.wolves once").lines().noneMatch(line -> line.contains("Славы")),
                "players without operator rights cannot run it");

        // The rewritten file adds cave.bats worth 15, and only after the reload does it pay, which
        // takes the balance from 40 to 55.
        Files.writeString(whitelist, "{\"schemaVersion\": 1, \"quests\": [{\"id\": \"forest.wolves\", \"glory\": 40}, {\"id\": \"cave.bats\", \"glory\": 15}]}");
        assertEquals("Whitelist квестов CustomNPC загружен: 2.", TestServer.say(npc, "/clanwarsquest reload"));
        assertTrue(TestServer.say(npc, "/clanwarsquest complete " + uuid + " cave.bats once").contains("Баланс: 55."));
        server.func_184103_al().logout(hero);
        // Once the hero has logged out, the same call is refused because the target player must be
        // online.
        assertTrue(TestServer.say(npc, "/clanwarsquest complete " + uuid + " cave.bats once").contains("должен быть в сети"));
        server.stop();
    }
}
