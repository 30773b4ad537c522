// Stand-in for Minecraft's PlayerEntity: a living entity with a game profile, an inventory, the open
// menu (its own inventory menu with the game's slot numbers when no other is open), food and experience.
package net.minecraft.entity.player;

import java.util.Collection;
import java.util.Map;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.block.BlockState;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.inventory.Inventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.inventory.container.Slot;
import net.minecraft.item.ArmorItem;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.FoodStats;
import net.minecraft.util.Hand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.GameRules;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

public abstract class PlayerEntity extends LivingEntity {
    private final GameProfile gameProfile;
    public final PlayerInventory field_71071_by = new PlayerInventory(this);
    public Container field_71070_bA = new InventoryMenu(field_71071_by);
    private final FoodStats foodStats = new FoodStats();
    public int field_71068_ca;
    public int field_71067_cb;
    public float field_71106_cc;

    public PlayerEntity(World world, GameProfile profile) {
        super(EntityType.field_200729_aH, world);
        this.gameProfile = profile;
        this.field_96093_i = profile.getId();
    }

    @Override
    protected void defineAttributes(Map<Attribute, Double> attributes) {
        super.defineAttributes(attributes);
        attributes.put(Attributes.field_233823_f_, 1.0);
        attributes.put(Attributes.field_233821_d_, 0.1);
        attributes.put(Attributes.field_233825_h_, Attributes.field_233825_h_.func_111110_b());
        attributes.put(Attributes.field_233828_k_, Attributes.field_233828_k_.func_111110_b());
    }

    public GameProfile func_146103_bH() {
        return gameProfile;
    }

    @Override
    public ITextComponent func_200200_C_() {
        return new StringTextComponent(gameProfile.getName());
    }

    public boolean func_184812_l_() {
        return false;
    }

    /** sendStatusMessage: to the chat or the action bar; a player without a connection shows nothing. */
    public void func_146105_b(ITextComponent message, boolean actionBar) {
    }

    /** playSound for this player: the stand-in plays nothing. */
    public void func_213823_a(SoundEvent sound, SoundCategory category, float volume, float pitch) {
    }

    public FoodStats func_71024_bL() {
        return foodStats;
    }

    /** canEat: a player eats when not full, or any time in creative. */
    public boolean canEat() {
        return func_184812_l_() || foodStats.func_75116_a() < 20;
    }

    /** Creative and spectator players take only damage that harms in creative mode. */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if ((func_184812_l_() || func_175149_v()) && !source.func_76357_e()) return false;
        return super.func_70097_a(source, amount);
    }

    @Override
    public ItemStack func_184582_a(EquipmentSlotType slot) {
        switch (slot) {
            case MAINHAND:
                return field_71071_by.func_70448_g();
            case OFFHAND:
                return field_71071_by.field_184439_c.get(0);
            default:
                return field_71071_by.field_70460_b.get(slot.func_188454_b());
        }
    }

    @Override
    public void setEquipment(EquipmentSlotType slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND:
                field_71071_by.field_70462_a.set(field_71071_by.field_70461_c, stack);
                break;
            case OFFHAND:
                field_71071_by.field_184439_c.set(0, stack);
                break;
            default:
                field_71071_by.field_70460_b.set(slot.func_188454_b(), stack);
        }
    }

    @Override
    public Iterable<ItemStack> func_184193_aE() {
        return field_71071_by.field_70460_b;
    }

    /** damageArmor: each worn armour piece wears by a quarter of the damage its armour takes, at least 1. */
    @Override
    protected void damageArmor(DamageSource source, float amount) {
        if (amount <= 0.0F) return;
        int wear = (int) Math.max(1.0F, amount / 4.0F);
        for (ItemStack piece : field_71071_by.field_70460_b) {
            if (piece.func_77973_b() instanceof ArmorItem) piece.func_222118_a(wear, this, broken -> {});
        }
    }

    /** attackTargetEntityWithCurrentItem: Forge's attack event (cancel: no strike), then strikes the target
     *  with the player's attack damage; a living target that was hurt is then hit with the held item. */
    public void func_71059_n(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this))) return;
        ItemStack held = func_184614_ca();
        if (target.func_70097_a(new EntityDamageSource("player", this), (float) func_233637_b_(Attributes.field_233823_f_))
                && target instanceof LivingEntity) {
            held.func_77973_b().func_77644_a(held, (LivingEntity) target, this);
        }
    }

    /** interactOn: Forge's entity interact event (cancel: its cancellation result), then the entity's
     *  own interaction. */
    public ActionResultType func_190775_a(Entity target, Hand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target.func_184230_a(this, hand);
    }

    /** getCooledAttackStrength: the stand-in keeps no attack cooldown, so a swing is always full. */
    public float func_184825_o(float adjustTicks) {
        return 1.0F;
    }

    /** addExperienceLevel */
    public void func_82242_a(int levels) {
        field_71068_ca += levels;
        if (field_71068_ca < 0) {
            field_71068_ca = 0;
            field_71106_cc = 0.0F;
            field_71067_cb = 0;
        }
    }

    /** giveExperiencePoints: Forge's change event (cancel: nothing; it may change the points), then the
     *  level bar moves, across as many levels as the points reach. */
    public void func_195068_e(int points) {
        PlayerXpEvent.XpChange change = new PlayerXpEvent.XpChange(this, points);
        if (MinecraftForge.EVENT_BUS.post(change)) return;
        points = change.getAmount();
        field_71067_cb = Math.max(0, field_71067_cb + points);
        float progress = field_71106_cc * xpBarCap() + points;
        while (progress >= xpBarCap()) {
            progress -= xpBarCap();
            field_71068_ca++;
        }
        while (progress < 0.0F && field_71068_ca > 0) {
            field_71068_ca--;
            progress += xpBarCap();
        }
        field_71106_cc = Math.max(0.0F, progress) / xpBarCap();
    }

    private int xpBarCap() {
        if (field_71068_ca >= 30) return 112 + (field_71068_ca - 30) * 9;
        return field_71068_ca >= 15 ? 37 + (field_71068_ca - 15) * 5 : 7 + field_71068_ca * 2;
    }

    /** openContainer: a menu opens only for a player on the server. */
    public OptionalInt func_213829_a(INamedContainerProvider provider) {
        return OptionalInt.empty();
    }

    /** dropItem: the stack as an item entity at the player's eyes, added to the world. */
    public ItemEntity func_71019_a(ItemStack stack, boolean traceItem) {
        if (stack.func_190926_b()) return null;
        ItemEntity item = new ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_() + func_213302_cg() * 0.85 - 0.3,
                func_226281_cx_(), stack);
        field_70170_p.func_217376_c(item);
        return item;
    }

    /** drop, as the drop key throws the held item (one, or the whole stack): Forge's toss event (cancel: the
     *  item stays in the hand), then it flies from the eyes where the player looks, at the game's 0.3 a
     *  tick and 0.1 up, and lies where it comes down, level with the player's feet. */
    public boolean drop(boolean all) {
        ItemStack held = func_184614_ca();
        if (held.func_190926_b()) return false;
        ItemStack thrown = held.func_77946_l();
        thrown.func_190920_e(all ? held.func_190916_E() : 1);
        ItemEntity item = new ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_() + func_213302_cg() * 0.85 - 0.3, func_226281_cx_(), thrown);
        item.thrown(func_70040_Z().func_186678_a(0.3).func_72441_c(0.0, 0.1, 0.0), func_226278_cu_());
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return false;
        held.func_190918_g(thrown.func_190916_E());
        return field_70170_p.func_217376_c(item);
    }

    /** Forge's getDigSpeed: the held item's speed on the block, quickened by haste and slowed by mining
     *  fatigue, then Forge's break speed event (cancel: no progress at all). */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        float speed = func_184614_ca().getDestroySpeed(state);
        EffectInstance haste = func_70660_b(Effects.field_76422_e);
        if (haste != null) speed *= 1.0F + (haste.func_76458_c() + 1) * 0.2F;
        EffectInstance fatigue = func_70660_b(Effects.field_76419_f);
        if (fatigue != null) speed *= new float[]{0.3F, 0.09F, 0.0027F, 8.1E-4F}[Math.min(fatigue.func_76458_c(), 3)];
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    /** getExperiencePoints: a dead player drops seven points a level, at most 100, unless the keepInventory
     *  rule is on or it is a spectator. */
    @Override
    protected int getExperiencePoints(PlayerEntity killer) {
        if (field_70170_p.func_82736_K().func_223586_b(GameRules.field_223600_c) || func_175149_v()) return 0;
        return Math.min(100, field_71068_ca * 7);
    }

    /** A dead player drops the whole inventory unless the keepInventory rule is on. */
    @Override
    protected void dropInventory(Collection<ItemEntity> drops) {
        if (field_70170_p.func_82736_K().func_223586_b(GameRules.field_223600_c)) return;
        for (int i = 0; i < field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = field_71071_by.func_70301_a(i);
            if (stack.func_190926_b()) continue;
            drops.add(new ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_(), func_226281_cx_(), stack));
            field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
        }
    }

    /**
     * The player's own inventory menu, open whenever no other menu is, with the game's slot numbers:
     * 0-4 the crafting result and grid (which take nothing here: `.craft` crafts), 5-8 the armour from
     * head to feet (each takes one piece made for it), 9-35 the main inventory, 36-44 the hotbar, 45
     * the offhand.
     */
    private static final class InventoryMenu extends Container {
        InventoryMenu(PlayerInventory inventory) {
            super(null, 0);
            Inventory crafting = new Inventory(5);
            for (int i = 0; i < 5; i++) {
                func_75146_a(new Slot(crafting, i, 0, 0) {
                    @Override
                    public boolean func_75214_a(ItemStack stack) {
                        return false;
                    }
                });
            }
            for (EquipmentSlotType type : new EquipmentSlotType[]{EquipmentSlotType.HEAD, EquipmentSlotType.CHEST, EquipmentSlotType.LEGS, EquipmentSlotType.FEET}) {
                func_75146_a(new Slot(inventory, 36 + type.func_188454_b(), 0, 0) {
                    @Override
                    public int func_75219_a() {
                        return 1;
                    }

                    @Override
                    public boolean func_75214_a(ItemStack stack) {
                        return stack.func_77973_b() instanceof ArmorItem && ((ArmorItem) stack.func_77973_b()).func_185083_B_() == type;
                    }
                });
            }
            for (int i = 9; i < 36; i++) func_75146_a(new Slot(inventory, i, 0, 0));
            for (int i = 0; i < 9; i++) func_75146_a(new Slot(inventory, i, 0, 0));
            func_75146_a(new Slot(inventory, 40, 0, 0));
        }

        @Override
        public boolean func_75145_c(PlayerEntity player) {
            return true;
        }
    }
}
