// Stand-in for Minecraft's IndirectEntityDamageSource: damage dealt through another entity (an arrow, a
// thrown trident): the entity that struck and the one responsible for it.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public class IndirectEntityDamageSource extends EntityDamageSource {
    private final Entity indirect;

    /** The striking entity is responsible for itself when no one else is. */
    public IndirectEntityDamageSource(String damageType, Entity direct, Entity indirect) {
        super(damageType, direct);
        this.indirect = indirect != null ? indirect : direct;
    }

    @Override
    public Entity func_76364_f() {
        return super.func_76346_g();
    }

    @Override
    public Entity func_76346_g() {
        return indirect;
    }

    @Override
    public ITextComponent func_151519_b(LivingEntity victim) {
        return new TranslationTextComponent("death.attack." + field_76373_n, victim.func_145748_c_(), indirect.func_145748_c_());
    }
}
