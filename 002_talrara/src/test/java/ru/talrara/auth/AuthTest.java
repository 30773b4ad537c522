/*
 * Checks the gate that holds players until they register or log in. A newcomer is kept in
 * spectator mode with an effect and cannot move, chat, drop or dig. A session restores a rejoin
 * from the same address only, five wrong passwords lock the account even across rejoins, and an
 * idle unregistered player is disconnected once the deadline passes.
 */
package ru.talrara.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.network.play.server.STitlePacket;
import net.minecraft.potion.Effects;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.GameType;

import ru.talrara.TestServer;

class AuthTest {
    @Test
    void aNewPlayerIsHeldUntilRegistered() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.join(server, "Newcomer", false);
        assertEquals(GameType.SPECTATOR, player.field_71134_c.func_73081_b());
        // The effect set on join is checked again after registration, where it must be gone.
        assertNotNull(player.func_70660_b(Effects.field_76440_q));
        // Only a title of type TITLE counts, so a subtitle with the same word would not satisfy
        // this.
        assertTrue(player.field_71135_a.getSentPackets().stream().anyMatch(packet -> packet instanceof STitlePacket
                && ((STitlePacket) packet).getType() == STitlePacket.Type.TITLE
                && ((STitlePacket) packet).getMessage().getString().contains("РЕГИСТРАЦИЯ")));
        assertTrue(TestServer.textSince(player, 0).contains("/register <пароль> <повтор>"));

        // After one tick the x coordinate is back at 0, so movement while held is undone, not just
        // left unsent.
        player.func_70634_a(40, 70, 40);
        TestServer.tick(server, 1);
        assertEquals(0.0, player.func_213303_ch().field_72450_a);
        assertTrue(TestServer.say(player, "/balance").contains("только /login и /register"));
        // An empty result means no chat packet at all reached the player, so plain chat is dropped
        // silently.
        assertEquals("", TestServer.say(player, "hello"));
        assertTrue(TestServer.say(player, "/register one-pass-1 other-pass-2").contains("Пароли не совпадают"));
        // The five-letter password fails the length rule of 8 to 64 characters.
        assertTrue(TestServer.say(player, "/register short short").contains("от 8 до 64"));
        // The drop key and a left click on a block are refused: the wheat stays in the hand.
        player.field_71071_by.func_70441_a(new ItemStack(Items.field_151015_O, 2));
        assertFalse(player.drop(false));
        assertFalse(player.field_71134_c.startDigging(new BlockPos(0, 0, 2), Direction.UP));
        assertEquals(2, player.func_184614_ca().func_190916_E());

        // Registration switches the game mode to survival, clears the effect and leaves a balance
        // of 50.
        assertTrue(TestServer.say(player, "/register " + TestServer.PASSWORD + " " + TestServer.PASSWORD).contains("Регистрация завершена"));
        assertEquals(GameType.SURVIVAL, player.field_71134_c.func_73081_b());
        assertNull(player.func_70660_b(Effects.field_76440_q));
        assertTrue(TestServer.say(player, "/balance").contains("Баланс: 50"));
        // Registered, the player throws one: it comes down three blocks ahead, where another player picks it up.
        assertTrue(player.drop(false));
        ServerPlayerEntity catcher = TestServer.joinRegistered(server, "Catcher", false);
        catcher.func_70634_a(0, 0, 3);
        // 45 ticks give the thrown item time to land at the catcher's spot and be picked up.
        TestServer.tick(server, 45);
        assertEquals(1, catcher.field_71071_by.func_213901_a(Items.field_151015_O));
        // One wheat each shows that a single drop throws one item from the stack of two.
        assertEquals(1, player.field_71071_by.func_213901_a(Items.field_151015_O));
        server.stop();
    }

    @Test
    void aLaterVisitIsLetInFromTheSameAddressAndNeedsLoginFromAnother() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity first = TestServer.joinRegistered(server, "Returner", false);
        server.func_184103_al().logout(first);
        // Every connection of the stand-in comes from the loopback address: the session opened at
        // /register lets the same address back in.
        ServerPlayerEntity again = TestServer.join(server, "Returner", false);
        assertTrue(TestServer.textSince(again, 0).contains("сессия восстановлена"));
        assertEquals(GameType.SURVIVAL, again.field_71134_c.func_73081_b());
        server.func_184103_al().logout(again);

        // The last password was entered from another address: this visit must log in.
        AuthData.get(server).openSession("Returner", "203.0.113.7", Long.MAX_VALUE);
        // The session above never expires, so the login demand comes only from the changed
        // address.
        ServerPlayerEntity third = TestServer.join(server, "Returner", false);
        assertTrue(TestServer.textSince(third, 0).contains("/login <пароль>"));
        assertEquals(GameType.SPECTATOR, third.field_71134_c.func_73081_b());
        assertTrue(TestServer.say(third, "/login " + TestServer.PASSWORD).contains("Авторизация успешна"));
        assertEquals(GameType.SURVIVAL, third.field_71134_c.func_73081_b());
        server.stop();
    }

    @Test
    void wrongPasswordsAreRefusedAndFiveInARowLock() {
        MinecraftServer server = TestServer.start();
        // Registering through AuthData skips the command, so the player joins registered but not
        // logged in.
        AuthData.get(server).register("Guesser", TestServer.PASSWORD);
        ServerPlayerEntity player = TestServer.join(server, "Guesser", false);
        assertTrue(TestServer.say(player, "/login not-the-pass").contains("Неверный пароль"));
        // Four more failures make five in a row.
        for (int i = 0; i < 4; i++) TestServer.say(player, "/login not-the-pass");
        // Once locked, even the right password is refused and the player stays in spectator mode.
        assertTrue(TestServer.say(player, "/login " + TestServer.PASSWORD).contains("Слишком много попыток"));
        assertEquals(GameType.SPECTATOR, player.field_71134_c.func_73081_b());
        // Leaving and joining again does not lift the lock.
        server.func_184103_al().logout(player);
        player = TestServer.join(server, "Guesser", false);
        assertTrue(TestServer.say(player, "/login " + TestServer.PASSWORD).contains("Слишком много попыток"));
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aPlayerWhoDoesNothingIsDisconnectedWhenTheTimeRunsOut() throws Exception {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity player = TestServer.join(server, "Idler", false);
        // Twenty ticks are far short of the deadline, so the player is still online.
        TestServer.tick(server, 20);
        assertNotNull(server.func_184103_al().func_177451_a(player.func_110124_au()));
        // The deadline is on the wall clock (180 s for a new name); rather than wait that long,
        // the test moves it to now.
        Field deadlines = AuthManager.class.getDeclaredField("AUTH_DEADLINES");
        // The map is private and static, so reflection is the only way in; its values are
        // wall-clock millisecond deadlines keyed by player UUID, so the entry counts as expired on
        // the very next tick.
        deadlines.setAccessible(true);
        ((Map<UUID, Long>) deadlines.get(null)).put(player.func_110124_au(), System.currentTimeMillis());
        TestServer.tick(server, 1);
        assertNull(server.func_184103_al().func_177451_a(player.func_110124_au()));
        // The disconnect reason names the expired registration time.
        assertTrue(player.field_71135_a.getDisconnectReason().getString().contains("регистрацию истекло"));
        server.stop();
    }
}
