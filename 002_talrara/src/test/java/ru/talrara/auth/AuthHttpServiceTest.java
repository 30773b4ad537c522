/*
 * Calls the auth HTTP service while the server ticks and compares whole response bodies, so key
 * order and formatting matter; the first test builds known state through commands, the second
 * checks the error statuses.
 */
package ru.talrara.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class AuthHttpServiceTest {
    @Test
    void theServiceAnswersRegistrationProfilesAndTheLeaderboard() throws Exception {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity op = TestServer.joinRegistered(server, "Scholar", true);
        TestServer.joinRegistered(server, "Pupil", false);
        // Per the profile checked below, 500 glory puts both gameLevel and gloryLevel at 4.
        TestServer.say(op, "/level test add 500");
        TestServer.say(op, "/clan create Scrolls"); // a clan costs 30 of the 50 coins

        // The lowercase name still finds the registered player, so lookups ignore case.
        assertEquals("{\"registered\":true}", TestServer.httpGet(server, "/registered?name=pupil").body());
        assertEquals("{\"registered\":false}", TestServer.httpGet(server, "/registered?name=Nobody").body());
        String profile = TestServer.httpGet(server, "/profile?name=Scholar").body();
        // The join time is read back from AuthData rather than written as a fixed number, since
        // the test does not control it.
        assertEquals("{\"registered\":true,\"username\":\"Scholar\",\"rafCoins\":20,\"clan\":\"Scrolls\",\"lastServerJoinAt\":"
                + AuthData.get(server).getAccount("Scholar").getLastJoinAt() + ",\"gameLevel\":4,\"glory\":500,\"gloryLevel\":4,"
                + "\"playtimeSeconds\":0,\"playerKills\":0,\"deaths\":0}", profile);
        // Players come highest level first, and the limit cuts the list from the top.
        assertEquals("{\"players\":[{\"username\":\"Scholar\",\"level\":4},{\"username\":\"Pupil\",\"level\":1}]}",
                TestServer.httpGet(server, "/leaderboard?limit=5").body());
        assertEquals("{\"players\":[{\"username\":\"Scholar\",\"level\":4}]}", TestServer.httpGet(server, "/leaderboard?limit=1").body());
        server.stop();
    }

    @Test
    void unknownNamesBadNamesAndPostsAreRefused() throws Exception {
        MinecraftServer server = TestServer.start();
        HttpResponse<String> unknown = TestServer.httpGet(server, "/profile?name=Nobody");
        assertEquals(404, unknown.statusCode());
        assertEquals("{\"registered\":false}", unknown.body());
        // A name with a hyphen is refused as a bad request instead of being looked up.
        assertEquals(400, TestServer.httpGet(server, "/registered?name=a-b").statusCode());
        // httpGet only sends GET, so the POST is built here but still awaited through
        // TestServer.await to keep the server ticking.
        HttpResponse<String> post = TestServer.await(server, HttpClient.newHttpClient().sendAsync(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:3011/registered?name=Nobody")).POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString()));
        assertEquals(405, post.statusCode());
        server.stop();
    }
}
