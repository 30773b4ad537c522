/*
 * Loads the mods for a dedicated server in a temporary game directory and checks that each tested
 * holder points at its registered armour piece. It also checks that the material numbers come out
 * as expected and that the armour tab exists and holds the pieces. It finishes by starting a
 * server, logging a player in and equipping a helmet from the hand.
 */
package net.mcreator.relda;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.Test;

import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.api.distmarker.Dist;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Hand;
import net.minecraft.server.MinecraftServer;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemGroup;
import net.minecraft.item.Item;
import net.minecraft.item.ArmorItem;
import net.minecraft.inventory.EquipmentSlotType;

import net.mcreator.relda.itemgroup.ArmorItemGroup;
import net.mcreator.relda.item.RedplateItem;
import net.mcreator.relda.item.Platearmor2Item;
import net.mcreator.relda.item.GreenplateItem;
import net.mcreator.relda.item.BlackplateItem;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ReldaStartTest {
	@Test
	void theStartRegistersTheArmourFillsTheHoldersAndMakesTheTab(@TempDir Path gameDir) {
		// Loading runs the registry events, so the holder fields read below are only filled after
		// this call.
		ModList mods = ModLoader.loadMods(Dist.DEDICATED_SERVER, gameDir);
		assertTrue(mods.isLoaded("relda"));
		assertHolds(BlackplateItem.helmet, "blackplate_helmet", EquipmentSlotType.HEAD);
		assertHolds(BlackplateItem.body, "blackplate_chestplate", EquipmentSlotType.CHEST);
		assertHolds(GreenplateItem.body, "greenplate_chestplate", EquipmentSlotType.CHEST);
		assertHolds(RedplateItem.body, "redplate_chestplate", EquipmentSlotType.CHEST);
		assertHolds(Platearmor2Item.helmet, "platearmor2_helmet", EquipmentSlotType.HEAD);
		// The material tables are indexed by slot: the helmet takes index 3, 11 * 15 durability and 5 armour.
		assertEquals(165, BlackplateItem.helmet.func_77612_l());
		assertEquals(5, ((ArmorItem) BlackplateItem.helmet).func_200881_e());
		assertTrue(ItemGroup.GROUPS.contains(ArmorItemGroup.tab));
		assertEquals("tabarmor", ArmorItemGroup.tab.func_200300_c());
		// The tab shows the Platearmor2 helmet as its icon item.
		assertSame(Platearmor2Item.helmet, ArmorItemGroup.tab.func_78016_d().func_77973_b());
		assertSame(ArmorItemGroup.tab, RedplateItem.body.func_77640_w());

		// Used from the hand, a piece goes into its empty armour slot and from the next tick adds its armour.
		MinecraftServer server = new MinecraftServer(gameDir.toFile(), true);
		server.start();
		ServerPlayerEntity player = server.func_184103_al().login(new GameProfile(UUID.randomUUID(), "Knight"));
		// On a freshly logged-in player the helmet lands in the held slot, which the next line
		// uses from the main hand.
		player.field_71071_by.func_70441_a(new ItemStack(BlackplateItem.helmet));
		player.field_71134_c.func_187250_a(player, player.func_71121_q(), player.func_184614_ca(), Hand.MAIN_HAND);
		server.tick();
		assertSame(BlackplateItem.helmet, player.func_184582_a(EquipmentSlotType.HEAD).func_77973_b());
		// 5 is the helmet's own armour, as asserted on the item above, so no other worn piece adds
		// to it.
		assertEquals(5, player.func_70658_aO());
		server.stop();
	}

	/**
	 * Checks three facts per piece: the registry holds this same object under relda:name, the item
	 * reports that name, and it is armour for the given slot; a null holder fails at the name
	 * check with an exception.
	 */
	private static void assertHolds(Item holder, String name, EquipmentSlotType slot) {
		assertSame(ForgeRegistries.ITEMS.getValue(new ResourceLocation("relda", name)), holder, name);
		assertEquals(new ResourceLocation("relda", name), holder.getRegistryName());
		assertEquals(slot, ((ArmorItem) holder).func_185083_B_());
	}
}
