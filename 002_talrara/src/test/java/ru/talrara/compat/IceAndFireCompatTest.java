package ru.talrara.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.iceandfire.api.event.GenericGriefEvent;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;

import ru.talrara.TestServer;

class IceAndFireCompatTest {
    @Test
    void dragonGriefIsCancelledInClaimedChunksOnly() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity leader = TestServer.joinRegistered(server, "DragonWatch", false);
        TestServer.say(leader, "/clan create Wardens");
        leader.func_70634_a(810, 64, 810);
        assertTrue(TestServer.say(leader, "/clan claim").contains("[50, 50]"));
        MonsterEntity dragon = ColonyBridgesTest.spider(leader.func_71121_q());
        assertTrue(MinecraftForge.EVENT_BUS.post(new GenericGriefEvent(dragon, 815.5, 801.2)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new GenericGriefEvent(dragon, 799.9, 801.2)));
        server.stop();
    }
}
