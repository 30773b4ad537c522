// Stand-in for Minecraft's ModifiableAttributeInstance: one attribute of an entity, its base value and
// its modifiers by id, and the value they compute.
package net.minecraft.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ModifiableAttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public ModifiableAttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double func_111125_b() {
        return baseValue;
    }

    public AttributeModifier func_111127_a(UUID id) {
        return modifiers.get(id);
    }

    /** applyNonPersistentModifier */
    public void func_233767_b_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.func_111167_a(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** applyPersistentModifier */
    public void func_233769_c_(AttributeModifier modifier) {
        // The game also records the modifier as persistent, so that it is saved with the entity,
        // but this stub applies it as a non-persistent one.
        func_233767_b_(modifier);
    }

    public void func_111124_b(AttributeModifier modifier) {
        func_188479_b(modifier.func_111167_a());
    }

    public void func_188479_b(UUID id) {
        modifiers.remove(id);
    }

    /** getValue: base plus additions, scaled by the base multipliers, then by each total multiplier. */
    public double func_111126_e() {
        // This stub recomputes the value on each call, whereas the game caches it until a modifier
        // or the base changes.
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.func_220375_c() == AttributeModifier.Operation.ADDITION) value += modifier.func_111164_d();
        }
        double result = value;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.func_220375_c() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * modifier.func_111164_d();
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.func_220375_c() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0 + modifier.func_111164_d();
        }
        return attribute.func_111109_a(result);
    }
}
