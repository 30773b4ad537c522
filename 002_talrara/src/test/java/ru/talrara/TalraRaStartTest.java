/*
 * Boots a dedicated server on a fixed run folder and checks that the mod, one of its items, both
 * config files and every listed command are present. It then registers a player, creates a clan,
 * stops, and boots a second server on the same folder to show the clan membership survives the
 * restart.
 */
package ru.talrara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

class TalraRaStartTest {
    @Test
    void theStartJoinsTheModAndItsDataOutlivesARestart() throws Exception {
        // Both starts use this folder, so the second server opens the world and saved data that
        // the first one left.
        File runDir = TestServer.gameDir().resolve("restart").toFile();
        MinecraftServer server = TestServer.start(runDir);
        assertTrue(ModList.get().isLoaded("talrara"));
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("talrara", "raf_coin")));
        assertTrue(Files.exists(TestServer.gameDir().resolve("config/talrara-common.toml")));
        assertTrue(Files.exists(TestServer.gameDir().resolve("config/talrara-messages.toml")));
        // Each name must be a child of the dispatcher root; passing it as the message makes a
        // failure name the missing command.
        for (String command : new String[]{"clan", "g", "ban", "register", "spawn", "level", "clanwarsprogression", "vfxpreview", "rewards",
                "clanwarsquest", "dungeon", "questregion", "itemstats"}) {
            assertNotNull(server.func_195571_aL().func_197054_a().getRoot().getChild(command), command);
        }

        ServerPlayerEntity player = TestServer.joinRegistered(server, "Alice", false);
        HttpResponse<String> answer = TestServer.httpGet(server, "/registered?name=Alice");
        assertEquals(200, answer.statusCode());
        // Spaces are stripped so the check passes whether the JSON is written compact or spaced.
        assertTrue(answer.body().replace(" ", "").contains("\"registered\":true"), answer.body());
        assertTrue(TestServer.say(player, "/clan create Keepers").contains("Keepers"));
        server.stop();

        MinecraftServer again = TestServer.start(runDir);
        ServerPlayerEntity back = TestServer.join(again, "Alice", false);
        // The reply is not checked, so the test holds whether the session was restored or a login
        // was needed.
        TestServer.say(back, "/login " + TestServer.PASSWORD);
        assertTrue(TestServer.say(back, "/clan info").contains("Keepers"));
        again.stop();
    }
}
