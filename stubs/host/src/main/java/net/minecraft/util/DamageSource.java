// Stand-in for Minecraft's DamageSource: the kind of a hit (its type name and flags) and who dealt it.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.projectile.AbstractArrowEntity;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.Explosion;

public class DamageSource {
    public static final DamageSource field_76379_h = new DamageSource("fall").unblockable();
    public final String field_76373_n;
    private boolean unblockable;
    private boolean magic;
    private boolean explosion;
    private boolean projectile;

    public DamageSource(String damageType) {
        this.field_76373_n = damageType;
    }

    private DamageSource unblockable() {
        this.unblockable = true;
        return this;
    }

    /** causeExplosionDamage: a blast's hit, dealt by whoever set it off, if anyone did. */
    public static DamageSource func_94539_a(Explosion blast) {
        LivingEntity by = blast.func_94613_c();
        DamageSource source = by != null ? new EntityDamageSource("explosion.player", by) : new DamageSource("explosion");
        source.explosion = true;
        return source;
    }

    /** causeArrowDamage: an arrow's hit, dealt by whoever shot it (the arrow itself when no one did). */
    public static DamageSource func_76353_a(AbstractArrowEntity arrow, Entity shooter) {
        return new IndirectEntityDamageSource("arrow", arrow, shooter).func_76349_b();
    }

    /** causeTridentDamage: a thrown trident's hit, dealt by whoever threw it. */
    public static DamageSource func_203096_a(Entity trident, Entity thrower) {
        return new IndirectEntityDamageSource("trident", trident, thrower).func_76349_b();
    }

    /** setProjectile */
    public DamageSource func_76349_b() {
        this.projectile = true;
        return this;
    }

    public String func_76355_l() {
        return field_76373_n;
    }

    /** getTrueSource: the entity responsible, if any. */
    public Entity func_76346_g() {
        return null;
    }

    /** getImmediateSource: the entity that struck, if any. */
    public Entity func_76364_f() {
        return func_76346_g();
    }

    public Vector3d func_188404_v() {
        return null;
    }

    public boolean func_76352_a() {
        return projectile;
    }

    public boolean func_94541_c() {
        return explosion;
    }

    public boolean func_76363_c() {
        return unblockable;
    }

    public boolean func_76357_e() {
        return false;
    }

    public boolean func_82725_o() {
        return magic;
    }

    public DamageSource func_82726_p() {
        this.magic = true;
        return this;
    }

    /** getDeathMessage */
    public ITextComponent func_151519_b(LivingEntity victim) {
        return new TranslationTextComponent("death.attack." + field_76373_n, victim.func_145748_c_());
    }
}
