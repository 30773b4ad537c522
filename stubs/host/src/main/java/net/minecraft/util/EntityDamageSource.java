// Stand-in for Minecraft's EntityDamageSource: damage dealt by an entity.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public class EntityDamageSource extends DamageSource {
    private final Entity source;

    public EntityDamageSource(String damageType, Entity source) {
        super(damageType);
        this.source = source;
    }

    @Override
    public Entity func_76346_g() {
        return source;
    }

    @Override
    public Vector3d func_188404_v() {
        return source.func_213303_ch();
    }

    /**
     * This always gives the plain message; Minecraft uses the ".item" key when the attacker holds
     * a renamed item.
     */
    @Override
    public ITextComponent func_151519_b(LivingEntity victim) {
        return new TranslationTextComponent("death.attack." + field_76373_n, victim.func_145748_c_(), source.func_145748_c_());
    }
}
