/*
 * Drives the clan commands through TestServer.say and checks their replies. The first test walks a
 * clan from creation through invites, roles, kicks, info, transfer and leave to disband, plus an
 * operator reload. The second checks the refusals: name rules, duplicate names, balance after
 * refunds and disbands, the leader leaving, kicking by rank, owner role assignment and reload
 * without operator rights.
 */
package ru.talrara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class ClanCommandTest {
    @Test
    void playersRunAClanFromCreationToDisband() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity ann = TestServer.joinRegistered(server, "ClanAnn", false);
        ServerPlayerEntity bob = TestServer.joinRegistered(server, "ClanBob", false);
        ServerPlayerEntity cid = TestServer.joinRegistered(server, "ClanCid", false);
        ServerPlayerEntity op = TestServer.joinRegistered(server, "ClanOp", true);

        // /clan with no subcommand replies with seven lines.
        assertEquals(7, TestServer.say(ann, "/clan").lines().count());
        assertTrue(TestServer.say(ann, "/clan create Hawks").contains("«Hawks» создан"));
        // Creation costs 30 of the starting 50 coins, leaving 20.
        assertTrue(TestServer.say(ann, "/balance").contains("20 RAF Coins"), "creation costs 30 of 50");

        TestServer.say(ann, "/clan invite ClanBob");
        // Declining uses up the invite, so the accept that follows finds none.
        assertTrue(TestServer.say(bob, "/clan decline").contains("отклонено"));
        assertTrue(TestServer.say(bob, "/clan accept").contains("нет активных приглашений"));
        assertTrue(TestServer.say(ann, "/clan invite ClanBob").contains("отправлено"));
        assertTrue(TestServer.say(bob, "/clan accept").contains("вступили в клан «Hawks»"));
        TestServer.say(ann, "/clan invite ClanCid");
        TestServer.say(cid, "/clan accept");
        assertTrue(TestServer.say(ann, "/clan role ClanBob deputy").contains("заместитель"));
        String members = TestServer.say(bob, "/clan members");
        // Bob sees Ann as owner and Cid, who joined without a role change, as recruit.
        assertTrue(members.contains("ClanAnn — владелец") && members.contains("ClanCid — рекрут"), members);
        // As deputy, Bob can kick a recruit.
        assertTrue(TestServer.say(bob, "/clan kick ClanCid").contains("исключён"));
        assertTrue(TestServer.say(cid, "/clan info").contains("не состоите в клане"));
        // After the kick, Cid is clanless but can still look the clan up by name and sees two
        // members.
        assertTrue(TestServer.say(cid, "/clan info Hawks").contains("Участников: 2"));
        assertTrue(TestServer.say(cid, "/clan list").contains("Hawks — 2 уч."));
        assertTrue(TestServer.say(bob, "/clan influence").contains("Влияние клана: 0"));

        assertTrue(TestServer.say(ann, "/clan transfer ClanBob").contains("ClanBob теперь владелец"));
        // Only after the transfer may Ann leave, since the leader cannot.
        assertTrue(TestServer.say(ann, "/clan leave").contains("покинули клан «Hawks»"));
        assertTrue(TestServer.say(bob, "/clan disband").contains("«Hawks» распущен"));
        // Once disbanded, the clan is gone from every line of the list.
        assertTrue(TestServer.say(bob, "/clan list").lines().noneMatch(line -> line.contains("Hawks")));
        assertTrue(TestServer.say(op, "/clan reload").contains("перезагружены"));
        server.stop();
    }

    @Test
    void clanCommandsRefuseWhatTheRulesForbid() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity eve = TestServer.joinRegistered(server, "ClanEve", false);
        ServerPlayerEntity fay = TestServer.joinRegistered(server, "ClanFay", false);

        // A one-letter name is below the 2–16 range.
        assertTrue(TestServer.say(eve, "/clan create A").contains("2–16 символов"));
        // The hyphen is rejected under the same length-and-characters message.
        assertTrue(TestServer.say(eve, "/clan create my-clan").contains("2–16 символов"));
        TestServer.say(eve, "/clan create Owls");
        // Names clash regardless of case.
        assertTrue(TestServer.say(fay, "/clan create owls").contains("уже существует"));
        // The refused creation left Fay's 50 coins untouched.
        assertTrue(TestServer.say(fay, "/balance").contains("50 RAF Coins"), "a refused name is refunded");
        TestServer.say(fay, "/clan create Crows");
        assertTrue(TestServer.say(fay, "/clan disband").contains("распущен"));
        // Disbanding refunds nothing: 50 − 30 = 20, short of the 30 needed.
        assertTrue(TestServer.say(fay, "/clan create Crows").contains("требуется 30 RAF Coins. Баланс: 20"));

        TestServer.say(eve, "/clan invite ClanFay");
        TestServer.say(fay, "/clan accept");
        assertTrue(TestServer.say(eve, "/clan leave").contains("Лидер не может покинуть клан"));
        // A recruit cannot kick; the reply names deputy as the lowest allowed rank.
        assertTrue(TestServer.say(fay, "/clan kick ClanEve").contains("не ниже: заместитель"));
        // Owner cannot be granted by role; Fay stays a recruit.
        assertTrue(TestServer.say(eve, "/clan role ClanFay owner").contains("Роль: recruit"));
        // A non-operator gets no reload confirmation.
        assertFalse(TestServer.say(fay, "/clan reload").contains("перезагружены"));
        server.stop();
    }
}
