package net.mcreator.relda;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.Test;

import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.api.distmarker.Dist;

import net.minecraft.util.ResourceLocation;
import net.minecraft.item.ItemGroup;
import net.minecraft.item.Item;
import net.minecraft.item.ArmorItem;
import net.minecraft.inventory.EquipmentSlotType;

import net.mcreator.relda.itemgroup.ArmorItemGroup;
import net.mcreator.relda.item.RedplateItem;
import net.mcreator.relda.item.Platearmor2Item;
import net.mcreator.relda.item.GreenplateItem;
import net.mcreator.relda.item.BlackplateItem;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ReldaStartTest {
	@Test
	void theStartRegistersTheArmourFillsTheHoldersAndMakesTheTab(@TempDir Path gameDir) {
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
		assertSame(Platearmor2Item.helmet, ArmorItemGroup.tab.func_78016_d().func_77973_b());
		assertSame(ArmorItemGroup.tab, RedplateItem.body.func_77640_w());
	}

	private static void assertHolds(Item holder, String name, EquipmentSlotType slot) {
		assertSame(ForgeRegistries.ITEMS.getValue(new ResourceLocation("relda", name)), holder, name);
		assertEquals(new ResourceLocation("relda", name), holder.getRegistryName());
		assertEquals(slot, ((ArmorItem) holder).func_185083_B_());
	}
}
