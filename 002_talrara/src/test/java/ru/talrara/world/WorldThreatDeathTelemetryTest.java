package ru.talrara.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class WorldThreatDeathTelemetryTest {
    @Test
    void aPlayerKilledByAHostileMobShowsInThreatDeaths() {
        MinecraftServer server = TestServer.start();
        try {
            ServerPlayerEntity admin = TestServer.joinRegistered(server, "Warden", true);
            ServerPlayerEntity victim = TestServer.joinRegistered(server, "Victim", false);
            assertTrue(TestServer.say(admin, "/clan threat deaths").contains("пока пуста"));

            EntityType<?> zombieType = ForgeRegistries.ENTITIES.getValue(new ResourceLocation("minecraft", "zombie"));
            Entity zombie = zombieType.func_200721_a(victim.func_71121_q());
            zombie.func_70107_b(1.0, 0.0, 1.0);
            victim.func_71121_q().func_217376_c(zombie);
            for (int hit = 0; hit < 10 && victim.func_70089_S(); hit++) victim.func_70097_a(new EntityDamageSource("mob", zombie), 12.0F);
            assertFalse(victim.func_70089_S());
            String deaths = TestServer.say(admin, "/clan threat deaths");
            assertTrue(deaths.contains("player=Victim") && deaths.contains("killer=minecraft:zombie"), deaths);
        } finally {
            server.stop();
        }
    }
}
