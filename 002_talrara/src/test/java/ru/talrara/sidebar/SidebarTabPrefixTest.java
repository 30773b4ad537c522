package ru.talrara.sidebar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SPlayerListHeaderFooterPacket;
import net.minecraft.network.play.server.SUpdateScorePacket;
import net.minecraft.scoreboard.ScorePlayerTeam;
import net.minecraft.server.MinecraftServer;

import ru.talrara.TestServer;

class SidebarTabPrefixTest {
    @Test
    void playersGetTheSidebarAndTabAndClanMembersShareATeam() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity lead = TestServer.joinRegistered(server, "Banner", false);
        ServerPlayerEntity member = TestServer.joinRegistered(server, "Pennant", false);
        TestServer.say(lead, "/clan create Flags");
        TestServer.say(lead, "/clan invite Pennant");
        TestServer.say(member, "/clan accept");
        int seen = member.field_71135_a.getSentPackets().size();
        TestServer.tick(server, 40);

        List<String> sidebar = member.field_71135_a.getSentPackets().subList(seen, member.field_71135_a.getSentPackets().size()).stream()
                .filter(packet -> packet instanceof SUpdateScorePacket)
                .map(packet -> ((SUpdateScorePacket) packet).getPlayerName().replaceAll("§.", ""))
                .collect(Collectors.toList());
        assertTrue(sidebar.containsAll(List.of("Ник: Pennant", "Клан: Flags", "Онлайн клана: 2/2", "Убийств: 0", "Смертей: 0")), sidebar.toString());
        SPlayerListHeaderFooterPacket tab = (SPlayerListHeaderFooterPacket) member.field_71135_a.getSentPackets().stream()
                .filter(packet -> packet instanceof SPlayerListHeaderFooterPacket).reduce((first, last) -> last).get();
        assertEquals("Raf Inc\nКланвары на 1.16.5", tab.getHeader().getString().replaceAll("§.", ""));
        assertTrue(tab.getFooter().getString().replaceAll("§.", "").matches("Онлайн: 2/20 • TPS: [0-9.,]+\nТвой клан: Flags"), tab.getFooter().getString());

        ScorePlayerTeam team = server.func_200251_aP().func_96508_e("cw_flags");
        assertEquals(List.of("Banner", "Pennant"), team.func_96670_d().stream().sorted().collect(Collectors.toList()));
        server.stop();
    }
}
