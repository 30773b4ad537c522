// Stand-in for Minecraft's CombatTracker: the last hit a living entity took, for its death message.
package net.minecraft.util;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public class CombatTracker {
    private final LivingEntity fighter;
    private DamageSource lastSource;

    public CombatTracker(LivingEntity fighter) {
        this.fighter = fighter;
    }

    /** trackDamage */
    public void func_76122_a(DamageSource source, float health, float amount) {
        this.lastSource = source;
    }

    /** getDeathMessage */
    public ITextComponent func_151521_b() {
        if (lastSource == null) return new TranslationTextComponent("death.attack.generic", fighter.func_145748_c_());
        return lastSource.func_151519_b(fighter);
    }
}
