/*
 * Tests the Epic Knights compatibility: the laceration effect laid by a longsword hit is refused
 * while other effects still apply, and an arrow shot with the longbow in slot 0 carries more base
 * damage than one shot before. Both arrows are built by hand with the knight as shooter and added
 * to the world, so their damage is read without any flight.
 */
package ru.talrara.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.ArrowEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class EpicKnightsCompatTest {
    @Test
    void lacerationIsRefusedAndTheLongbowShootsHarder() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity knight = TestServer.joinRegistered(server, "LongbowKnight", false);
        // Looked up from the registry by its resource name so the test can check the zombie for
        // it.
        Effect laceration = ForgeRegistries.POTIONS.getValue(new ResourceLocation("magistuarmory", "laceration"));
        // The longsword's hit lays laceration, which is refused; other effects still take.
        knight.field_71071_by.func_70441_a(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("magistuarmory", "iron_longsword"))));
        LivingEntity zombie = EntityType.field_200725_aD.func_200721_a(knight.func_71121_q());
        knight.func_71121_q().func_217376_c(zombie);
        knight.func_71059_n(zombie);
        // The hit landed, so laceration would have been laid had it not been refused.
        assertTrue(zombie.func_110143_aJ() < zombie.func_110138_aP());
        assertFalse(zombie.func_70644_a(laceration));
        // Refusing laceration must not block other effects; this one is accepted.
        assertTrue(knight.func_195064_c(new EffectInstance(Effects.field_76424_c, 200, 0)));

        // Spawned while no longbow sits in slot 0, giving the base damage to compare with.
        ArrowEntity plain = new ArrowEntity(knight.func_71121_q(), 0, 65, 0);
        plain.func_212361_a(knight);
        knight.func_71121_q().func_217376_c(plain);
        knight.field_71071_by.field_70462_a.set(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("magistuarmory", "longbow"))));
        ArrowEntity fromLongbow = new ArrowEntity(knight.func_71121_q(), 0, 65, 0);
        fromLongbow.func_212361_a(knight);
        knight.func_71121_q().func_217376_c(fromLongbow);
        // The plain arrow keeps its base damage of 2.0; the longbow arrow gets 3.0.
        assertEquals(2.0, plain.func_70242_d(), 1.0E-9);
        assertEquals(3.0, fromLongbow.func_70242_d(), 1.0E-9);
        server.stop();
    }
}
