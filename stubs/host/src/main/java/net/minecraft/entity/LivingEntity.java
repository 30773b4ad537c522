// Stand-in for Minecraft's LivingEntity: an entity with health and absorption, attributes with
// modifiers, potion effects, held and worn items (their modifiers applied as they change), the item
// in use and a combat tracker.
package net.minecraft.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifierManager;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.item.ExperienceOrbEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.CombatTracker;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.PotionEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeModifierManager attributes;
    private final Map<Effect, EffectInstance> activeEffects = new LinkedHashMap<>();
    private final CombatTracker combatTracker = new CombatTracker(this);
    /** What each equipment slot held at the last tick, whose modifiers are applied. */
    private final Map<EquipmentSlotType, ItemStack> equipment = new EnumMap<>(EquipmentSlotType.class);
    private ItemStack activeItem = ItemStack.field_190927_a;
    private Hand activeHand = Hand.MAIN_HAND;
    private int useTicksLeft;
    /** The fall distance added up in double, so that a whole number of blocks fallen stays whole
     *  (field_70143_R follows it; a value set there from outside, such as a reset, is taken over). */
    private double fallen;
    private float health;
    private float absorption;
    private boolean child;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, World world) {
        super(type, world);
        Map<Attribute, Double> defaults = new LinkedHashMap<>();
        defineAttributes(defaults);
        this.attributes = new AttributeModifierManager(defaults);
        this.health = func_110138_aP();
    }

    /** The attributes this kind of entity has, with their base values. */
    protected void defineAttributes(Map<Attribute, Double> attributes) {
        for (Attribute attribute : List.of(Attributes.field_233818_a_, Attributes.field_233820_c_, Attributes.field_233821_d_,
                Attributes.field_233826_i_, Attributes.field_233827_j_)) {
            attributes.put(attribute, attribute.func_111110_b());
        }
    }

    public AttributeModifierManager func_233645_dx_() {
        return attributes;
    }

    public ModifiableAttributeInstance func_110148_a(Attribute attribute) {
        return attributes.func_233779_a_(attribute);
    }

    public double func_233637_b_(Attribute attribute) {
        return attributes.func_233795_c_(attribute);
    }

    public double func_233638_c_(Attribute attribute) {
        return attributes.func_233797_d_(attribute);
    }

    public float func_110143_aJ() {
        return health;
    }

    public void func_70606_j(float health) {
        this.health = Math.max(0.0F, Math.min(health, func_110138_aP()));
    }

    public float func_110138_aP() {
        return (float) func_233637_b_(Attributes.field_233818_a_);
    }

    /** heal, through Forge's heal event, which may change or cancel the amount. */
    public void func_70691_i(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0F) return;
        if (func_110143_aJ() > 0.0F) func_70606_j(func_110143_aJ() + event.getAmount());
    }

    public float func_110139_bj() {
        return absorption;
    }

    public void func_110149_m(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    public int func_70658_aO() {
        return (int) Math.floor(func_233637_b_(Attributes.field_233826_i_));
    }

    @Override
    public boolean func_70089_S() {
        return super.func_70089_S() && health > 0.0F;
    }

    /** attackEntityFrom, with Forge's hooks as the game runs them: the attack event (cancel: no
     *  damage), then damageEntity, then the attacker's push: knockback of 0.4 away from it. */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (field_70170_p.field_72995_K || !func_70089_S()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        func_70665_d(source, amount);
        Entity attacker = source.func_76346_g();
        if (attacker != null) {
            double dx = attacker.func_226277_ct_() - func_226277_ct_();
            double dz = attacker.func_226281_cx_() - func_226281_cx_();
            // An attacker standing right on the target pushes it a random way.
            while (dx * dx + dz * dz < 1.0E-4) {
                dx = (Math.random() - Math.random()) * 0.01;
                dz = (Math.random() - Math.random()) * 0.01;
            }
            func_233627_a_(0.4F, dx, dz);
        }
        return true;
    }

    /** damageEntity: the hurt event may change or cancel the amount, armour reduces it as the game
     *  does unless the source bypasses armour, absorption takes its share, the damage event sees the
     *  final amount, and health at zero is death. */
    protected void func_70665_d(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) return;
        amount = hurt.getAmount();
        if (!source.func_76363_c()) {
            damageArmor(source, amount);
            float armor = func_70658_aO();
            float toughness = (float) func_233637_b_(Attributes.field_233827_j_);
            float reduced = Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F)));
            amount = amount * (1.0F - reduced / 25.0F);
        }
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0.0F) return;
        combatTracker.func_76122_a(source, health, damage.getAmount());
        func_70606_j(health - damage.getAmount());
        if (health <= 0.0F) func_70645_a(source);
    }

    /** onDeath: the death event (cancel: the entity lives on), then the drops event; a player, and a mob
     *  a player killed, drop their experience as orbs after Forge's experience drop event (cancel: none);
     *  a dead entity other than a player leaves its world. */
    public void func_70645_a(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        Collection<ItemEntity> drops = new java.util.ArrayList<>();
        dropInventory(drops);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, source.func_76346_g() instanceof net.minecraft.entity.player.PlayerEntity))) {
            for (ItemEntity drop : drops) field_70170_p.func_217376_c(drop);
        }
        PlayerEntity killer = source.func_76346_g() instanceof PlayerEntity ? (PlayerEntity) source.func_76346_g() : null;
        if (this instanceof PlayerEntity || killer != null) {
            LivingExperienceDropEvent experience = new LivingExperienceDropEvent(this, getExperiencePoints(killer));
            if (!MinecraftForge.EVENT_BUS.post(experience)) {
                ExperienceOrbEntity.award(field_70170_p, func_226277_ct_(), func_226278_cu_(), func_226281_cx_(),
                        experience.getDroppedExperience());
            }
        }
        if (!(this instanceof net.minecraft.entity.player.PlayerEntity)) func_70106_y();
    }

    /** What the entity carries, dropped at death into the drops the drops event sees. */
    protected void dropInventory(Collection<ItemEntity> drops) {
    }

    /** getExperiencePoints: the experience the entity gives the player who kills it; none by default. */
    protected int getExperiencePoints(PlayerEntity killer) {
        return 0;
    }

    /** damageArmor: what the entity wears is worn by damage its armour takes; a plain living entity's is not. */
    protected void damageArmor(DamageSource source, float amount) {
    }

    public boolean func_233643_dh_() {
        return dead;
    }

    public CombatTracker func_110142_aN() {
        return combatTracker;
    }

    public boolean func_70631_g_() {
        return child;
    }

    public CreatureAttribute func_70668_bt() {
        return CreatureAttribute.field_223222_a_;
    }

    public Random func_70681_au() {
        return field_70146_Z;
    }

    /** applyKnockback: Forge's knockback event (cancel: no push; it may change strength and direction),
     *  then the entity is pushed away from the given direction. */
    public void func_233627_a_(float strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, strength, ratioX, ratioZ);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength();
        ratioX = event.getRatioX();
        ratioZ = event.getRatioZ();
        strength *= 1.0 - func_233637_b_(Attributes.field_233820_c_);
        if (strength <= 0.0F) return;
        Vector3d motion = func_213322_ci();
        Vector3d push = new Vector3d(ratioX, 0.0, ratioZ).func_72432_b().func_186678_a(strength);
        func_213293_j(motion.field_72450_a / 2.0 - push.field_72450_a,
                func_233570_aj_() ? Math.min(0.4, motion.field_72448_b / 2.0 + strength) : motion.field_72448_b,
                motion.field_72449_c / 2.0 - push.field_72449_c);
    }

    /** addPotionEffect: Forge's applicable event may refuse the effect (DENY). */
    public boolean func_195064_c(EffectInstance effect) {
        PotionEvent.PotionApplicableEvent applicable = new PotionEvent.PotionApplicableEvent(this, effect);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == net.minecraftforge.eventbus.api.Event.Result.DENY) return false;
        activeEffects.put(effect.func_188419_a(), effect);
        return true;
    }

    public boolean func_195063_d(Effect effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean func_70644_a(Effect effect) {
        return activeEffects.containsKey(effect);
    }

    public EffectInstance func_70660_b(Effect effect) {
        return activeEffects.get(effect);
    }

    public Collection<EffectInstance> func_70651_bq() {
        return activeEffects.values();
    }

    public ItemStack func_184582_a(EquipmentSlotType slot) {
        return ItemStack.field_190927_a;
    }

    /** Puts a stack into an equipment slot; the stand-in's plain living entities hold nothing. */
    public void setEquipment(EquipmentSlotType slot, ItemStack stack) {
    }

    /**
     * The living entity's tick: the item in use counts down (switched away, the use stops) and
     * finishes; then each equipment slot is compared with the last tick's, and a changed one swaps
     * the old stack's modifiers for the new one's (as Forge's ItemAttributeModifierEvent leaves
     * them), then Forge's equipment change event is posted; then the entity moves by its motion.
     */
    public void tick() {
        if (!activeItem.func_190926_b() && func_184586_b(activeHand) != activeItem) activeItem = ItemStack.field_190927_a;
        if (!activeItem.func_190926_b() && --useTicksLeft <= 0) finishUsing();
        for (EquipmentSlotType slot : EquipmentSlotType.values()) {
            ItemStack last = equipment.getOrDefault(slot, ItemStack.field_190927_a);
            ItemStack now = func_184582_a(slot);
            if (ItemStack.func_77989_b(last, now)) continue;
            if (!last.func_190926_b()) attributes.func_233785_a_(last.func_111283_C(slot));
            if (!now.func_190926_b()) attributes.func_233793_b_(now.func_111283_C(slot));
            equipment.put(slot, now.func_77946_l());
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, last, now));
        }
        travel();
    }

    /**
     * travel, on the server: the entity moves by its motion (the stand-in has no walking or AI, so
     * only pushes and gravity move it). Sideways motion slows to 0.546 of itself each tick on the
     * ground and to 0.91 in the air. With a block below it, the entity falls onto that block: motion
     * downwards grows by 0.08 a tick, slowed to 0.98 of itself, and the fall distance grows by the
     * height fallen; landing runs the landing path. In the stand-in's mostly empty world an entity with
     * no block at all below it stays at its height, as if on the ground.
     */
    private void travel() {
        if (field_70170_p.field_72995_K) return;
        Vector3d motion = func_213322_ci();
        double x = func_226277_ct_() + motion.field_72450_a;
        double y = func_226278_cu_();
        double z = func_226281_cx_() + motion.field_72449_c;
        double motionY = motion.field_72448_b;
        double ground = groundBelow(x, y, z);
        if ((float) fallen != field_70143_R) fallen = field_70143_R;
        if (Double.isNaN(ground)) {
            motionY = 0.0;
            fallen = 0.0;
            setOnGround(true);
        } else if (y + motionY <= ground) {
            if (y > ground) fallen += y - ground;
            y = ground;
            motionY = 0.0;
            setOnGround(true);
            if (fallen > 0.0) fall((float) fallen, 1.0F);
            fallen = 0.0;
        } else {
            if (motionY < 0.0) fallen -= motionY;
            y += motionY;
            setOnGround(false);
            motionY = (motionY - 0.08) * 0.98;
        }
        double slowing = func_233570_aj_() ? 0.546 : 0.91;
        double motionX = Math.abs(motion.field_72450_a * slowing) < 0.003 ? 0.0 : motion.field_72450_a * slowing;
        double motionZ = Math.abs(motion.field_72449_c * slowing) < 0.003 ? 0.0 : motion.field_72449_c * slowing;
        if (x != func_226277_ct_() || y != func_226278_cu_() || z != func_226281_cx_()) func_70107_b(x, y, z);
        func_213293_j(motionX, motionY, motionZ);
        field_70143_R = (float) fallen;
    }

    /** The top of the highest block with a collision shape at or below the feet, in the column at x z
     *  (down to the world's bottom at 0); NaN when there is none. */
    private double groundBelow(double x, double y, double z) {
        for (int by = (int) Math.floor(y); by >= 0; by--) {
            BlockPos pos = new BlockPos((int) Math.floor(x), by, (int) Math.floor(z));
            VoxelShape shape = field_70170_p.func_180495_p(pos).func_196952_d(field_70170_p, pos);
            if (shape.func_197766_b()) continue;
            double top = by + shape.func_197758_c(Direction.Axis.Y);
            if (top <= y + 1.0E-7) return top;
        }
        return Double.NaN;
    }

    /** onLivingFall: Forge's fall event (cancel: no damage; it may change the distance and the damage
     *  multiplier), then the distance past 3 blocks times the multiplier, rounded up, is taken as
     *  damage through the fall damage source. */
    protected void fall(float distance, float damageMultiplier) {
        LivingFallEvent event = new LivingFallEvent(this, distance, damageMultiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) func_70097_a(DamageSource.field_76379_h, damage);
    }

    /** setActiveHand: starts using the held item for its use time, unless Forge's start event is cancelled. */
    public void startUsing(Hand hand) {
        ItemStack stack = func_184586_b(hand);
        int duration = stack.func_77973_b().getUseDuration(stack);
        if (stack.func_190926_b() || MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, duration))) return;
        activeItem = stack;
        activeHand = hand;
        useTicksLeft = duration;
    }

    /** The use runs out: the item's end of use (food is eaten), Forge's finish event with the item as it
     *  was, and its result in the hand. */
    private void finishUsing() {
        ItemStack used = activeItem.func_77946_l();
        ItemStack result = activeItem.func_77973_b().finishUsing(activeItem, field_70170_p, this);
        activeItem = ItemStack.field_190927_a;
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, used, 0, result);
        MinecraftForge.EVENT_BUS.post(finish);
        setEquipment(activeHand == Hand.MAIN_HAND ? EquipmentSlotType.MAINHAND : EquipmentSlotType.OFFHAND, finish.getResultStack());
    }

    /** stopActiveHand: the use button let go before the use ran out: the item's release (a bow looses), with the ticks left. */
    public void stopUsing() {
        if (activeItem.func_190926_b()) return;
        activeItem.func_77973_b().releaseUsing(activeItem, field_70170_p, this, useTicksLeft);
        activeItem = ItemStack.field_190927_a;
    }

    public ItemStack func_184614_ca() {
        return func_184582_a(EquipmentSlotType.MAINHAND);
    }

    public ItemStack func_184592_cb() {
        return func_184582_a(EquipmentSlotType.OFFHAND);
    }

    public ItemStack func_184586_b(Hand hand) {
        return hand == Hand.MAIN_HAND ? func_184614_ca() : func_184592_cb();
    }

    /** getActiveItemStack: the item being used. */
    public ItemStack func_184607_cu() {
        return activeItem;
    }

    public boolean func_184585_cz() {
        return false;
    }
}
