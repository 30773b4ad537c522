package ru.talrara.progress;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.FolderName;

import ru.talrara.TestServer;

class ProgressTest {
    @Test
    void gloryLevelAndActiveMinutesShowAndGrow() {
        MinecraftServer server = TestServer.start();
        // The handler counts its own twenty ticks across the servers of this JVM: once twenty ticks
        // have passed, its run in the new server's first minute mark (ticks 0-19) is behind.
        TestServer.tick(server, 20);
        ServerPlayerEntity op = TestServer.joinRegistered(server, "Tester", true);
        ServerPlayerEntity player = TestServer.joinRegistered(server, "Climber", false);
        assertTrue(TestServer.say(player, "/glory").contains("Слава: 0. Уровень: 1/1000. До следующего уровня: 78. Активное время за 14 дней: 0 мин."));
        assertTrue(TestServer.say(op, "/level test add 500").contains("Добавлено 500 тестовой Славы. Уровень: 4"));
        assertTrue(TestServer.say(op, "/level").contains("Слава: 500. Уровень: 4/1000."));
        // A minute is credited at the 1200-tick mark.
        TestServer.tick(server, 1220);
        String level = TestServer.say(player, "/level");
        assertTrue(level.contains("Активное время за 14 дней: 1 мин."), level);

        assertTrue(TestServer.say(op, "/level antifarm reset Climber").contains("У Climber нет активного антифарма"));
        TestServer.say(player, "/level test add 5");
        assertTrue(TestServer.say(player, "/glory").contains("Слава: 0."));
        server.stop();
    }

    @Test
    void veteransGetLevelsForThePlaytimeInTheWorldsStatsFilesOnce() throws Exception {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity op = TestServer.joinRegistered(server, "Keeper", true);
        ServerPlayerEntity veteran = TestServer.joinRegistered(server, "OldHand", false);
        Path stats = server.func_240776_a_(FolderName.field_237246_b_);
        Files.createDirectories(stats);
        // 41 hours of play: four levels for ten hours, one more each at 20 and 40 hours.
        Files.write(stats.resolve(UUID.nameUUIDFromBytes("OfflinePlayer:OldHand".getBytes(StandardCharsets.UTF_8)) + ".json"),
                "{\"stats\":{\"minecraft:custom\":{\"minecraft:play_one_minute\":2952000}},\"DataVersion\":2586}".getBytes(StandardCharsets.UTF_8));

        assertTrue(replyTo(server, op, "/level veterans preview").contains("Предварительный расчёт: подходят 1, уже обработаны 0, суммарно новых уровней 6.\nOldHand 1→7"));
        assertTrue(TestServer.say(veteran, "/glory").contains("Уровень: 1/1000"));
        assertTrue(replyTo(server, op, "/level veterans apply").contains("начислено игрокам 1"));
        assertTrue(TestServer.say(veteran, "/glory").contains("Уровень: 7/1000"));
        assertTrue(replyTo(server, op, "/level veterans apply").contains("уже обработаны 1, суммарно новых уровней 0, начислено игрокам 0"));
        server.stop();
    }

    /** Runs an operator command whose answer comes later from the server thread, and waits for that answer. */
    private static String replyTo(MinecraftServer server, ServerPlayerEntity op, String command) throws Exception {
        int before = op.field_71135_a.getSentPackets().size();
        TestServer.say(op, command);
        for (int i = 0; i < 1000 && !TestServer.textSince(op, before).contains("подходят"); i++) {
            server.tick();
            Thread.sleep(5);
        }
        return TestServer.textSince(op, before);
    }
}
