// Stand-in for Ars Nouveau's ManaCapability: the mana pool every player carries, clamped to 0..max.
package com.hollingsworth.arsnouveau.common.capability;

import com.hollingsworth.arsnouveau.api.mana.IMana;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.common.util.LazyOptional;

public class ManaCapability implements IMana {
    // Ars Nouveau attaches the capability to players only; here it is made on a player's first lookup.
    private static final Map<LivingEntity, ManaCapability> ATTACHED = new WeakHashMap<>();

    private double mana;
    private int maxMana = 100;

    public static synchronized LazyOptional<IMana> getMana(LivingEntity entity) {
        if (!(entity instanceof PlayerEntity)) return LazyOptional.empty();
        IMana capability = ATTACHED.computeIfAbsent(entity, ignored -> new ManaCapability());
        return LazyOptional.of(() -> capability);
    }

    @Override
    public double getCurrentMana() {
        return mana;
    }

    @Override
    public int getMaxMana() {
        return maxMana;
    }

    @Override
    public void setMaxMana(int max) {
        this.maxMana = max;
    }

    @Override
    public double setMana(double mana) {
        this.mana = Math.max(0.0D, Math.min(mana, maxMana));
        return this.mana;
    }

    @Override
    public double addMana(double mana) {
        return setMana(this.mana + mana);
    }

    @Override
    public double removeMana(double mana) {
        return setMana(this.mana - Math.max(0.0D, mana));
    }
}
