// Stand-in for Minecraft's AnimalEntity: a creature that can be bred with its breeding item. Fed, a
// grown one falls in love; two of a kind in love near each other make a young one, which grows up in
// time, and the parents wait before they breed again.
package net.minecraft.entity.passive;

import java.util.UUID;

import net.minecraft.entity.CreatureEntity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.item.ExperienceOrbEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;

public abstract class AnimalEntity extends CreatureEntity {
    /** The game's times: love lasts 600 ticks, two in love take 60 together to breed, a parent waits
     *  6000 before it breeds again and a young one grows up in 24000. */
    private static final int LOVE_TICKS = 600;
    private static final int BREED_TICKS = 60;
    private static final int PARENT_WAIT = 6000;
    private static final int GROWING_TICKS = 24000;
    /** How far an animal in love finds its partner. */
    private static final double PARTNER_REACH = 8.0D;

    private int inLove;
    private UUID loveCause;
    /** The growing age: below 0 while young, above 0 while a parent waits, counting towards 0. */
    private int age;
    private int breedTicks;

    protected AnimalEntity(EntityType<? extends AnimalEntity> type, World world) {
        super(type, world);
    }

    /** An animal gives 1 to 3 experience. */
    @Override
    protected int getExperiencePoints(PlayerEntity killer) {
        return 1 + func_70681_au().nextInt(3);
    }

    /** isBreedingItem: wheat, unless an animal says otherwise. */
    public boolean func_70877_b(ItemStack stack) {
        return stack.func_77973_b() == Items.field_151015_O;
    }

    /** canFallInLove: not while already in love. */
    public boolean func_204701_dC() {
        return inLove <= 0;
    }

    /** isInLove */
    public boolean func_70880_s() {
        return inLove > 0;
    }

    @Override
    public boolean func_70631_g_() {
        return age < 0;
    }

    /**
     * A player's right-click (the animal's own use): its breeding item given to a grown animal that
     * neither waits nor is in love is eaten (one, not in creative), and the animal falls in love, the
     * player its cause.
     */
    @Override
    public ActionResultType func_184230_a(PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (!func_70877_b(stack) || age != 0 || !func_204701_dC()) return super.func_184230_a(player, hand);
        if (!player.func_184812_l_()) stack.func_190918_g(1);
        inLove = LOVE_TICKS;
        loveCause = player.func_110124_au();
        return ActionResultType.func_233537_a_(field_70170_p.field_72995_K);
    }

    /**
     * Each tick the age counts towards grown, and love runs out. An animal in love with a partner in
     * love near it breeds once they have been together for the game's time; the stand-in's animals
     * don't walk, so the partner is taken where it stands.
     */
    @Override
    public void tick() {
        super.tick();
        if (age != 0) age += age < 0 ? 1 : -1;
        if (inLove > 0) inLove--;
        AnimalEntity partner = inLove > 0 && field_70170_p instanceof ServerWorld ? partner() : null;
        breedTicks = partner == null ? 0 : breedTicks + 1;
        if (breedTicks >= BREED_TICKS) breed((ServerWorld) field_70170_p, partner);
    }

    private AnimalEntity partner() {
        AnimalEntity nearest = null;
        for (AnimalEntity other : field_70170_p.func_175647_a(getClass(), func_174813_aQ().func_186662_g(PARTNER_REACH),
                other -> other != this && other.func_70880_s())) {
            if (nearest == null || func_70068_e(other) < func_70068_e(nearest)) nearest = other;
        }
        return nearest;
    }

    /**
     * The two breed: Forge's baby event, with the player who made either fall in love (cancelled: no
     * young one). Their love ends and both wait before they breed again; the young one joins the
     * world where this parent stands, and experience drops there (1 to 7).
     */
    private void breed(ServerWorld world, AnimalEntity partner) {
        AnimalEntity child = (AnimalEntity) func_200600_R().func_200721_a(world);
        PlayerEntity cause = loveCause != null ? lover(loveCause) : partner.loveCause != null ? lover(partner.loveCause) : null;
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new BabyEntitySpawnEvent(this, partner, child, cause));
        for (AnimalEntity parent : new AnimalEntity[]{this, partner}) {
            parent.age = PARENT_WAIT;
            parent.inLove = 0;
            parent.loveCause = null;
            parent.breedTicks = 0;
        }
        if (cancelled) return;
        child.age = -GROWING_TICKS;
        child.func_70107_b(func_226277_ct_(), func_226278_cu_(), func_226281_cx_());
        world.func_217376_c(child);
        world.func_217376_c(new ExperienceOrbEntity(world, func_226277_ct_(), func_226278_cu_(), func_226281_cx_(), func_70681_au().nextInt(7) + 1));
    }

    private PlayerEntity lover(UUID id) {
        return func_184102_h().func_184103_al().func_177451_a(id);
    }
}
