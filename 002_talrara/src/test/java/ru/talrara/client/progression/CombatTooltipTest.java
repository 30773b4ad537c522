/*
 * Reads item tooltips on the client to check the lines the mod adds. A chestplate from the relda
 * namespace shows armour on the RPG scale with a note, and an iron axe gets an RPG damage line
 * that follows a server-side damage change.
 */
package ru.talrara.client.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import ru.talrara.client.TestClient;

class CombatTooltipTest {
    /**
     * Tooltip lines as plain text, built for the client player with the normal rather than
     * advanced flag.
     */
    private static List<String> tooltip(TestClient client, ItemStack stack) {
        return stack.func_82840_a(client.player, ITooltipFlag.TooltipFlags.NORMAL).stream()
                .map(line -> line.getString()).collect(Collectors.toList());
    }

    @Test
    void armourLinesShowTheRpgScaleAndAWeaponGetsItsRpgDamageLine() {
        TestClient client = TestClient.joinRegistered(TestClient.startServer(), "Smith", true);
        ItemStack chestplate = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("relda", "redplate_chestplate")));
        assertEquals(List.of("Redplate Chestplate", "When on Body:", "+640 Armor", "+160 Armor Toughness", "Броня указана в единой шкале RPG"),
                tooltip(client, chestplate));

        ItemStack axe = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("iron_axe")));
        // With 9 attack damage the RPG line reads 720.
        assertEquals(List.of("Iron Axe", "When in Main Hand:", "9 Attack Damage", "0.9 Attack Speed", "RPG-урон: 720"), tooltip(client, axe));
        // The server's item balance changes the axe's damage, and the client hears of it.
        client.serverPlayer.field_71071_by.func_70441_a(axe.func_77946_l());
        client.say("/itemstats set attack_damage 7");
        // After the change the damage line moves below attack speed and takes a plus sign, and 7
        // damage gives an RPG line of 640.
        assertEquals(List.of("Iron Axe", "When in Main Hand:", "0.9 Attack Speed", "+7 Attack Damage", "RPG-урон: 640"), tooltip(client, axe));
        client.close();
    }
}
