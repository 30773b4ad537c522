// Stand-in for Minecraft's AttributeModifierManager: the attribute instances an entity has.
package net.minecraft.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.Multimap;

public class AttributeModifierManager {
    private final Map<Attribute, ModifiableAttributeInstance> instances = new LinkedHashMap<>();

    public AttributeModifierManager(Map<Attribute, Double> baseValues) {
        baseValues.forEach((attribute, base) -> instances.put(attribute, new ModifiableAttributeInstance(attribute, base)));
    }

    /** createInstanceIfAbsent in the game's naming: the instance, or null when the entity lacks the attribute. */
    public ModifiableAttributeInstance func_233779_a_(Attribute attribute) {
        // Only the attributes given to the constructor are found here, whereas the game creates a
        // missing instance from the entity type's attribute map when that map has the attribute.
        return instances.get(attribute);
    }

    public double func_233795_c_(Attribute attribute) {
        ModifiableAttributeInstance instance = instances.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegistryName());
        return instance.func_111126_e();
    }

    public double func_233797_d_(Attribute attribute) {
        ModifiableAttributeInstance instance = instances.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegistryName());
        return instance.func_111125_b();
    }

    /** removeModifiers */
    public void func_233785_a_(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.asMap().forEach((attribute, list) -> {
            ModifiableAttributeInstance instance = instances.get(attribute);
            if (instance != null) list.forEach(instance::func_111124_b);
        });
    }

    /** reapplyModifiers */
    public void func_233793_b_(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            ModifiableAttributeInstance instance = instances.get(attribute);
            if (instance != null) {
                instance.func_111124_b(modifier);
                instance.func_233767_b_(modifier);
            }
        });
    }
}
