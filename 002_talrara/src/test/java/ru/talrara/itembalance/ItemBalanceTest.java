/*
 * Tests for /itemstats overrides, which change the attributes an item type gives when held. One
 * test overrides an iron axe's attack damage and checks the change in three places: the item's
 * modifiers, both players' attribute values and a payload on the talrara:item_balance channel. It
 * then resets the override. Another checks the refusals for an empty hand or a stat the axe lacks.
 * The last compares projectile damage from a bow and a trident before and after an override. Items
 * are put straight into the selected hotbar slot rather than picked up.
 */
package ru.talrara.itembalance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.network.play.server.SCustomPayloadPlayPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import ru.talrara.TestServer;

class ItemBalanceTest {
    private static final ResourceLocation IRON_AXE = new ResourceLocation("iron_axe");

    @Test
    void anOverrideOnTheHeldItemChangesItsAttributesAndReachesEveryPlayer() {
        MinecraftServer server = TestServer.start();
        // The balancer joins with the flag set to true because it issues the /itemstats commands,
        // while the watcher only observes.
        ServerPlayerEntity balancer = TestServer.joinRegistered(server, "Balancer", true);
        ServerPlayerEntity watcher = TestServer.joinRegistered(server, "BalanceWatcher", false);
        hold(balancer, axe());
        hold(watcher, axe());
        // The vanilla axe's own attack damage, added to the players' base of 1.
        assertTrue(TestServer.say(balancer, "/itemstats list").contains("attack_damage = исходное значение 8"));
        // A base of 1 plus the axe's 8 gives 9.
        assertEquals(9.0, watcher.func_233637_b_(Attributes.field_233823_f_));

        // Packets counted from here are searched later for the balance payload the watcher should
        // receive.
        int before = watcher.field_71135_a.getSentPackets().size();
        assertTrue(TestServer.say(balancer, "/itemstats set attack_damage 10").contains("установлено attack_damage = 10"));
        assertTrue(TestServer.say(balancer, "/itemstats list").contains("attack_damage = 10 (глобально переопределено)"));
        Collection<AttributeModifier> modifiers = axe().func_111283_C(EquipmentSlotType.MAINHAND).get(Attributes.field_233823_f_);
        // The override replaces the vanilla damage modifier rather than adding a second one.
        assertEquals(1, modifiers.size());
        assertEquals(10.0, modifiers.iterator().next().func_111164_d());
        // 1 base + 10 override = 11, for the player who set it and for the other player alike.
        assertEquals(11.0, balancer.func_233637_b_(Attributes.field_233823_f_));
        assertEquals(11.0, watcher.func_233637_b_(Attributes.field_233823_f_));
        // An axe taken in hand afterwards carries the override too, from the next tick on.
        balancer.field_71071_by.field_70461_c = 1;
        TestServer.tick(server, 1);
        assertEquals(1.0, balancer.func_233637_b_(Attributes.field_233823_f_));
        hold(balancer, axe());
        TestServer.tick(server, 1);
        assertEquals(11.0, balancer.func_233637_b_(Attributes.field_233823_f_));
        assertTrue(watcher.field_71135_a.getSentPackets().subList(before, watcher.field_71135_a.getSentPackets().size()).stream()
                .anyMatch(p -> p instanceof SCustomPayloadPlayPacket
                        && ((SCustomPayloadPlayPacket) p).getChannelName().equals(new ResourceLocation("talrara", "item_balance"))));

        assertTrue(TestServer.say(balancer, "/itemstats reset all").contains("возвращены к исходным значениям"));
        assertEquals(8.0, axe().func_111283_C(EquipmentSlotType.MAINHAND).get(Attributes.field_233823_f_).iterator().next().func_111164_d());
        // After the reset the watcher is back to 1 + 8 = 9.
        assertEquals(9.0, watcher.func_233637_b_(Attributes.field_233823_f_));
        server.stop();
    }

    @Test
    void valuesOutsideAStatsRangeStatsTheItemLacksAndAnEmptyHandAreRefused() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity balancer = TestServer.joinRegistered(server, "RangeKeeper", true);
        // An exact match, since the whole reply must be the empty-hand refusal.
        assertEquals("Возьмите броню или оружие в основную руку.", TestServer.say(balancer, "/itemstats list"));
        hold(balancer, axe());
        assertEquals("Этот показатель неприменим к предмету в руке.", TestServer.say(balancer, "/itemstats set attack_speed 2000"));
        assertEquals("Этот показатель неприменим к предмету в руке.", TestServer.say(balancer, "/itemstats set armor 5"));
        assertTrue(TestServer.say(balancer, "/itemstats reset attack_speed").contains("не было переопределения attack_speed"));
        // None of the refused commands leaves a stored rule for the axe.
        assertTrue(GlobalItemBalanceRuntime.rules(IRON_AXE).isEmpty());
        assertEquals(9.0, balancer.func_233637_b_(Attributes.field_233823_f_));
        server.stop();
    }

    @Test
    void aBowsAndATridentsSetProjectileDamageIsWhatTheirShotsDeal() {
        MinecraftServer server = TestServer.start();
        ServerPlayerEntity archer = TestServer.joinRegistered(server, "Archer", true);
        LivingEntity zombie = EntityType.field_200725_aD.func_200721_a(archer.func_71121_q());
        // The zombie is placed 4 blocks along z, where the shots are meant to land.
        zombie.func_70107_b(0, 0, 4);
        archer.func_71121_q().func_217376_c(zombie);
        hold(archer, item("bow"));
        archer.field_71071_by.func_70441_a(new ItemStack(Items.field_151032_g, 8));
        // An 11-tick draw is used for both bow shots, so only the override differs between them.
        float plain = shoot(archer, zombie, 11);
        TestServer.say(archer, "/itemstats set projectile_damage 4");
        // The arrow's base damage of 2 becomes 4: the same draw deals twice as much.
        assertEquals(2.0, shoot(archer, zombie, 11) / plain, 0.02);
        hold(archer, item("trident"));
        float thrown = shoot(archer, zombie, 10);
        // The thrown trident has left the hand, so a new one is put in before the second throw.
        hold(archer, item("trident"));
        TestServer.say(archer, "/itemstats set projectile_damage 5");
        // A thrown trident strikes for 8; set to 5, for 5.
        assertEquals(5.0 / 8.0, shoot(archer, zombie, 10) / thrown, 0.02);
        server.stop();
    }

    /** The damage the target, healed first, takes from the held item's use held for the ticks and let go. */
    private static float shoot(ServerPlayerEntity player, LivingEntity target, int ticks) {
        // Healing to full first means each call measures one shot's damage alone.
        target.func_70606_j(target.func_110138_aP());
        player.field_71134_c.func_187250_a(player, player.func_71121_q(), player.func_184614_ca(), Hand.MAIN_HAND);
        TestServer.tick(player.func_184102_h(), ticks);
        player.stopUsing();
        // Ten more ticks let the projectile reach the target before health is read.
        TestServer.tick(player.func_184102_h(), 10);
        return target.func_110138_aP() - target.func_110143_aJ();
    }

    private static ItemStack item(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    private static ItemStack axe() {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(IRON_AXE));
    }

    private static void hold(ServerPlayerEntity player, ItemStack stack) {
        // Writes into the selected hotbar index of the main inventory list.
        player.field_71071_by.field_70462_a.set(player.field_71071_by.field_70461_c, stack);
    }
}
