/*
 * Applies the current item balance overrides to the live game through Forge event handlers. One
 * volatile map of item id to stat values is what every handler and static helper reads. Replacing
 * that map through install or publishChange is the only way the overrides change. Attribute stats
 * are rewritten on item attribute events. Projectile damage is changed when an arrow or trident
 * spawns. Trident hits get their stored difference added when they deal damage. After a change,
 * publishChange rebuilds the modifiers on equipment already worn by loaded entities and sends the
 * new map to clients.
 */
package ru.talrara.itembalance;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.AbstractArrowEntity;
import net.minecraft.entity.projectile.TridentEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.BowItem;
import net.minecraft.item.CrossbowItem;
import net.minecraft.item.ItemStack;
import net.minecraft.item.TridentItem;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class GlobalItemBalanceRuntime {
    private static final String TRIDENT_DAMAGE_DELTA = "TalraRaItemBalanceTridentDamageDelta";
    /**
     * Always replaced as a whole and never changed in place here, so a reader on any thread sees
     * one complete map. An empty map means no overrides are active.
     */
    private static volatile Map<ResourceLocation, Map<ItemBalanceStat, Double>> active = Collections.emptyMap();

    @SubscribeEvent
    public void onItemAttributes(ItemAttributeModifierEvent event) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(event.getItemStack().func_77973_b());
        Map<ItemBalanceStat, Double> rules = id == null ? null : active.get(id);
        if (rules == null) return;

        for (Map.Entry<ItemBalanceStat, Double> rule : rules.entrySet()) {
            ItemBalanceStat stat = rule.getKey();
            // Stats that do not apply to this stack in this slot leave the item's normal modifiers
            // alone.
            if (!stat.appliesInSlot(event.getItemStack(), event.getSlotType())) continue;
            // Removes every modifier for the attribute, including the item's own base one, then
            // adds a single ADDITION. For example, a configured attack damage of 5.0 leaves
            // exactly one +5 modifier instead of the item's built-in value.
            event.removeAttribute(stat.attribute);
            event.addModifier(stat.attribute, modifier(stat, event.getSlotType(), rule.getValue()));
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) {
            // Gives a joining player the same map that the server is applying.
            ItemBalanceNetwork.send((ServerPlayerEntity) event.getPlayer(), active);
        }
    }

    @SubscribeEvent
    public void onProjectileCreated(EntityJoinWorldEvent event) {
        // Runs only in the server-side world, and only for arrow-type projectiles, which include
        // tridents.
        if (event.getWorld().func_201670_d() || !(event.getEntity() instanceof AbstractArrowEntity)) return;
        AbstractArrowEntity projectile = (AbstractArrowEntity) event.getEntity();
        if (!(projectile.func_234616_v_() instanceof LivingEntity)) return;

        ItemStack weapon = projectileWeapon((LivingEntity) projectile.func_234616_v_());
        Double damage = projectileDamage(weapon);
        // Null means the weapon has neither a configured nor an authored projectile damage, so the
        // projectile keeps its own damage.
        if (damage == null) return;

        if (projectile instanceof TridentEntity) {
            // Tridents store the difference to their base damage of 8 and apply it on hit.
            projectile.getPersistentData().func_74780_a(TRIDENT_DAMAGE_DELTA,
                    damage - 8.0);
        } else {
            // Arrows get their base damage rewritten at spawn from their current base damage and
            // the configured value.
            projectile.func_70239_b(RangedWeaponBalanceRules.adjustedArrowBaseDamage(
                    projectile.func_70242_d(), damage));
        }
    }

    @SubscribeEvent
    public void onTridentDamage(LivingHurtEvent event) {
        // Only the entity that directly caused the damage is checked, so only trident hits that
        // carry the stored difference are affected.
        Entity direct = event.getSource().func_76364_f();
        if (!(direct instanceof TridentEntity)
                || !direct.getPersistentData().func_74764_b(TRIDENT_DAMAGE_DELTA)) {
            return;
        }
        // Adds the stored difference and clamps at zero. A hit of 8 with a difference of -10 deals
        // 0 rather than a negative amount.
        event.setAmount(Math.max(0.0f, event.getAmount()
                + (float) direct.getPersistentData().func_74769_h(TRIDENT_DAMAGE_DELTA)));
    }

    public static void activate(MinecraftServer server) {
        // Loads the saved overrides into the active map. Nothing here pushes the map to players
        // who are already connected.
        install(GlobalItemBalanceData.get(server).snapshot());
    }

    public static void install(Map<ResourceLocation, Map<ItemBalanceStat, Double>> snapshot) {
        // A null snapshot becomes an empty map, so readers never see null.
        active = snapshot == null ? Collections.emptyMap() : snapshot;
    }

    public static Map<ResourceLocation, Map<ItemBalanceStat, Double>> snapshot() {
        return active;
    }

    public static Map<ItemBalanceStat, Double> rules(ResourceLocation item) {
        Map<ItemBalanceStat, Double> values = active.get(item);
        // Never returns null. An item without overrides gives an empty map.
        return values == null ? Collections.emptyMap() : values;
    }

    /** Returns the projectile base damage of the given weapon, or 0 for items that shoot nothing. */
    public static double effectiveProjectileBaseDamage(ItemStack stack) {
        // Priority is the configured override, then the authored default, then 2.0 for any bow or
        // crossbow. For example, a plain crossbow with neither gives 2.0, and a stick gives 0.
        if (stack == null || stack.func_190926_b()) return 0.0;
        Double override = projectileDamage(stack);
        if (override != null) return override.doubleValue();
        return stack.func_77973_b() instanceof BowItem || stack.func_77973_b() instanceof CrossbowItem
                ? 2.0 : 0.0;
    }

    /**
     * previous must be the map that was active before the change, because the old modifiers are
     * removed by recomputing them from it.
     */
    public static void publishChange(MinecraftServer server, ResourceLocation changedItem,
            Map<ResourceLocation, Map<ItemBalanceStat, Double>> previous,
            Map<ResourceLocation, Map<ItemBalanceStat, Double>> next) {
        // Installed first, so attribute events raised during the refresh already see the new
        // rules.
        install(next);
        refreshLoadedEquipment(server, changedItem, previous, next);
        ItemBalanceNetwork.sendAll(server, next);
    }

    private static void refreshLoadedEquipment(MinecraftServer server, ResourceLocation item,
            Map<ResourceLocation, Map<ItemBalanceStat, Double>> previous,
            Map<ResourceLocation, Map<ItemBalanceStat, Double>> next) {
        // Visits every loaded entity in every world, but only living ones can hold equipment.
        for (ServerWorld world : server.func_212370_w()) {
            for (Entity entity : world.func_241136_z_()) {
                if (!(entity instanceof LivingEntity)) continue;
                LivingEntity living = (LivingEntity) entity;
                for (EquipmentSlotType slot : EquipmentSlotType.values()) {
                    ItemStack stack = living.func_184582_a(slot);
                    // Only stacks of the changed item are rebuilt. Other equipment keeps the
                    // modifiers it already has.
                    if (stack.func_190926_b()
                            || !item.equals(ForgeRegistries.ITEMS.getKey(stack.func_77973_b()))) {
                        continue;
                    }
                    // Removes the modifiers the stack gave under the old rules, then adds those
                    // under the new rules. This works because override modifiers have a fixed UUID
                    // per stat and slot, so the ones being removed match the ones that were added.
                    living.func_233645_dx_().func_233785_a_(effective(stack, slot, previous));
                    living.func_233645_dx_().func_233793_b_(effective(stack, slot, next));
                }
                // Pushes the player's open container state to the client after the attribute
                // change.
                if (living instanceof ServerPlayerEntity) {
                    ((ServerPlayerEntity) living).field_71070_bA.func_75142_b();
                }
            }
        }
    }

    /**
     * Rebuilds what onItemAttributes would produce for the stack under the given rules. It keeps
     * the item's base modifiers, except those for an attribute that a rule overrides in this slot,
     * and adds one ADDITION modifier per applicable rule.
     */
    private static Multimap<Attribute, AttributeModifier> effective(ItemStack stack, EquipmentSlotType slot,
            Map<ResourceLocation, Map<ItemBalanceStat, Double>> rulesByItem) {
        ImmutableMultimap.Builder<Attribute, AttributeModifier> result = ImmutableMultimap.builder();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.func_77973_b());
        Map<ItemBalanceStat, Double> rules = id == null ? Collections.emptyMap()
                : rulesByItem.getOrDefault(id, Collections.emptyMap());
        // Reads the item's own default modifiers, not the event-adjusted ones, so overrides from
        // an earlier rule set are not counted twice.
        Multimap<Attribute, AttributeModifier> base = stack.func_77973_b().func_111205_h(slot);
        for (Map.Entry<Attribute, AttributeModifier> entry : base.entries()) {
            boolean replaced = false;
            for (ItemBalanceStat stat : rules.keySet()) {
                if (stat.attribute == entry.getKey() && stat.appliesInSlot(stack, slot)) {
                    replaced = true;
                    break;
                }
            }
            if (!replaced) result.put(entry);
        }
        for (Map.Entry<ItemBalanceStat, Double> rule : rules.entrySet()) {
            if (rule.getKey().appliesInSlot(stack, slot)) {
                result.put(rule.getKey().attribute,
                        modifier(rule.getKey(), slot, rule.getValue()));
            }
        }
        return result.build();
    }

    private static AttributeModifier modifier(ItemBalanceStat stat, EquipmentSlotType slot, double value) {
        // Stable UUID per stat and slot, so the same modifier can be removed again later.
        UUID id = UUID.nameUUIDFromBytes(
                ("talrara:item_balance:" + stat.id + ":" + slot.func_188450_d())
                        .getBytes(StandardCharsets.UTF_8));
        return new AttributeModifier(id, "Example Studio global " + stat.id, value,
                AttributeModifier.Operation.ADDITION);
    }

    /**
     * Checks the item being used first, then the main hand, then the off hand. The first that has a
     * projectile damage or is a bow, crossbow or trident is taken. If none matches, an empty stack
     * is returned, which yields no damage change.
     */
    private static ItemStack projectileWeapon(LivingEntity owner) {
        ItemStack using = owner.func_184607_cu();
        if (projectileDamage(using) != null || isRangedWeapon(using)) return using;
        ItemStack main = owner.func_184614_ca();
        if (projectileDamage(main) != null || isRangedWeapon(main)) return main;
        ItemStack off = owner.func_184592_cb();
        // The off hand is taken only when it has a projectile damage. Being a bow, crossbow or
        // trident alone is not enough there.
        return projectileDamage(off) != null ? off : ItemStack.field_190927_a;
    }

    private static boolean isRangedWeapon(ItemStack stack) {
        return !stack.func_190926_b() && (stack.func_77973_b() instanceof BowItem
                || stack.func_77973_b() instanceof CrossbowItem
                || stack.func_77973_b() instanceof TridentItem);
    }

    private static Double projectileDamage(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.func_77973_b());
        Map<ItemBalanceStat, Double> rules = id == null ? null : active.get(id);
        Double configured = rules == null ? null : rules.get(ItemBalanceStat.PROJECTILE_DAMAGE);
        // A configured PROJECTILE_DAMAGE override wins over the authored default. Null means
        // neither exists.
        if (configured != null) return configured;
        return RangedWeaponBalanceRules.hasAuthoredDefault(id)
                ? Double.valueOf(RangedWeaponBalanceRules.baseProjectileDamage(id)) : null;
    }
}
