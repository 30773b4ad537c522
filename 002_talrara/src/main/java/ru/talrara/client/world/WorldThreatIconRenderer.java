/*
 * Draws a tier-specific icon above living entities on the client, and remembers which neutral mobs
 * were attacked so they can count as provoked. onAttackClick stores an expiry game time for each
 * attacked neutral target in PROVOKED_UNTIL. shouldDisplay combines that memory, or the entity's
 * own state, with hostility and the shared visible toggle, and lets WorldThreatIndicatorRules make
 * the final decision. onRenderLiving calls shouldDisplay, applies a distance limit by tier, then
 * pushes the matrix stack, positions and billboards the icon, draws one textured quad and pops the
 * stack. resetSession restores both pieces of static state, and pruneProvoked caps the map at 256
 * entries.
 */
package ru.talrara.client.world;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.IAngerable;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.util.math.vector.Matrix3f;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.combat.elite.EliteVisualRules;
import ru.talrara.world.WorldThreatEntityData;
import ru.talrara.world.WorldThreatIconPlacement;
import ru.talrara.world.WorldThreatIndicatorRules;
import ru.talrara.world.WorldThreatTier;

@OnlyIn(Dist.CLIENT)
public final class WorldThreatIconRenderer {
    /**
     * One texture per tier, each at talrara:textures/world_threat/<name>.png;
     * texture(WorldThreatTier) falls back to COMMON for any tier other than APEX, DEADLY or
     * DANGEROUS.
     */
    private static final ResourceLocation COMMON =
            texture("common"), DANGEROUS = texture("dangerous"), DEADLY =
            texture("deadly"), APEX = texture("apex");
    /**
     * Added to the current game time when a neutral mob is attacked; an entry counts as provoked
     * while its stored expiry is greater than or equal to the current game time.
     */
    private static final long PROVOKED_MEMORY_TICKS = 1200L;
    /**
     * Maps each entity's UUID to the game time until which it counts as provoked; expired entries
     * are removed lazily by isProvoked and in bulk by pruneProvoked.
     */
    private static final Map<UUID, Long> PROVOKED_UNTIL = new HashMap<>();
    private static boolean visible = true;
    private WorldThreatIconRenderer() {}
    /**
     * Flips the toggle and returns the new value, so a call while it is true returns false.
     */
    public static boolean toggle() {
        visible = !visible;
        return visible;
    }
    public static boolean isVisible() {
        return visible;
    }
    /**
     * Returns false for null, when field_71439_g or field_71441_e is missing, for field_71439_g
     * itself, when func_70089_S is false, or when the entity is exempt. isProvoked runs only for
     * neutral entities, so only they can read or prune the map.
     */
    public static boolean shouldDisplay(LivingEntity e) {
        Minecraft m = Minecraft.func_71410_x();
        if(e == null || m.field_71439_g == null || m.field_71441_e == null || e == m.field_71439_g ||
                !e.func_70089_S() || WorldThreatEntityData.isExempt(e)) return false;
        boolean neutral = isNeutral(e), provoked = neutral && isProvoked(e, m.field_71439_g, m.field_71441_e.func_82737_E());
        return WorldThreatIndicatorRules.shouldDisplay(visible, WorldThreatEntityData.isHostile(e), neutral, provoked);
    }
    /**
     * Clears both the toggle and the provoked memory, so nothing carries over into the next
     * session.
     */
    public static void resetSession() {
        visible = true;
        PROVOKED_UNTIL.clear();
    }
    @SubscribeEvent public static void onAttackClick(InputEvent.ClickInputEvent e) {
        // Only attack clicks aimed at an entity (an EntityRayTraceResult) go on to be checked.
        if(!e.isAttack()) return;
        Minecraft m = Minecraft.func_71410_x();
        if(m.field_71439_g == null || m.field_71441_e == null || !(m.field_71476_x
                instanceof EntityRayTraceResult)) return;
        Entity t = ((EntityRayTraceResult) m.field_71476_x).func_216348_a();
        if(t instanceof LivingEntity && isNeutral((LivingEntity) t)) {
            // Remember the hit neutral mob as provoked for a while
            PROVOKED_UNTIL.put(t.func_110124_au(), m.field_71441_e.func_82737_E()
                    + PROVOKED_MEMORY_TICKS);
            // The size check after each insert keeps the pruning pass off most clicks.
            if(PROVOKED_UNTIL.size() > 256) pruneProvoked(m.field_71441_e.func_82737_E());
        }
    }
    @SubscribeEvent public static void onRenderLiving(RenderLivingEvent.Post<?, ?> e) {
        LivingEntity thing = e.getEntity();
        Minecraft m = Minecraft.func_71410_x();
        if(!shouldDisplay(thing) || thing.func_98034_c(m.field_71439_g)) return;
        WorldThreatTier tier = WorldThreatEntityData.tier(thing);
        // The limit is squared before it is compared with func_70068_e: 40 gives 1600 for COMMON,
        // and 96 gives 9216 for every other tier.
        double limit = tier == WorldThreatTier.COMMON ? 40 : 96;
        if(m.field_71439_g.func_70068_e(thing) > limit * limit) return;
        MatrixStack s = e.getMatrixStack();
        // All early returns happen before this push, so it always pairs with the func_227865_b_ at
        // the end.
        s.func_227860_a_();
        String visibleName = thing.func_200201_e() == null ? null : thing.func_200201_e().getString();
        // The scale comes from the text of func_200201_e, or from null when that is absent.
        float scale = EliteVisualRules.modelScale(visibleName);
        double effectiveHeight = WorldThreatIconPlacement.height(
                thing.func_200600_R().getRegistryName(), thing.func_213302_cg()) * scale;
        // Scaled-up entities get an extra 0.55 offset, e.g. placement height 2.0 at scale 1.5
        // gives 3.0 + 0.55 = 3.55.
        if(scale > 1.0F) effectiveHeight += 0.55D;
        s.func_227861_a_(0, effectiveHeight, 0);
        // Billboard the icon towards the camera
        s.func_227863_a_(m.func_175598_ae().func_229098_b_());
        // The negative x and y factors flip the quad so the texture reads upright after
        // billboarding, and 0.7 sets its size.
        s.func_227862_a_(-0.7F, -0.7F, 0.7F);
        Matrix4f mat = s.func_227866_c_().func_227870_a_();
        Matrix3f nrmat = s.func_227866_c_().func_227872_b_();
        IVertexBuilder b = e.getBuffers().getBuffer(RenderType.func_228644_e_(texture(tier)));
        // Four corners of a unit square centred on the origin, with the texture's v running from 1
        // at the bottom to 0 at the top.
        vertex(b, mat, nrmat, -0.5f, -0.5f, 0, 1);
        vertex(b, mat, nrmat, 0.5f, -0.5f, 1, 1);
        vertex(b, mat, nrmat, 0.5f, 0.5f, 1, 0);
        vertex(b, mat, nrmat, -0.5f, 0.5f, 0, 0);
        s.func_227865_b_();
    }
    private static void vertex(IVertexBuilder b, Matrix4f m, Matrix3f n,
            float x, float y, float u, float v) {
        // Each vertex is white at alpha 160, takes the given UV, the default overlay and a fixed
        // light value, and faces along (0, 0, 1).
        b.func_227888_a_(m, x, y, 0).func_225586_a_(255, 255, 255, 160).func_225583_a_(u, v)
                .func_227891_b_(OverlayTexture.field_229196_a_).func_227886_a_(15728880)
                .func_227887_a_(n, 0, 0, 1).func_181675_d();
    }
    private static ResourceLocation texture(WorldThreatTier t) {
        return t == WorldThreatTier.APEX ? APEX : t == WorldThreatTier.DEADLY ? DEADLY :
                t == WorldThreatTier.DANGEROUS ? DANGEROUS : COMMON;
    }
    private static ResourceLocation texture(String n) {
        return new ResourceLocation("talrara","textures/world_threat/" + n + ".png");
    }
    /**
     * Hostile entities count as neutral only if they are IAngerable or of type field_200748_an.
     * Non-hostile ones count only if they are a MobEntity and func_213398_dR is true, or they have
     * a func_70638_az, or their field_233823_f_ attribute is above zero.
     */
    private static boolean isNeutral(LivingEntity e) {
        if(WorldThreatEntityData.isHostile(e)) {
            return e instanceof IAngerable || e.func_200600_R() == EntityType.field_200748_an;
        }
        return e instanceof MobEntity && (((MobEntity) e).func_213398_dR() ||
                ((MobEntity) e).func_70638_az() != null || WorldThreatEntityData
                .attributeValue(e, Attributes.field_233823_f_) > 0.0D);
    }
    private static boolean isProvoked(LivingEntity e, PlayerEntity p, long now) {
        // The remembered expiry is checked first, and an expired entry is removed here. After that
        // the entity's own state decides.
        Long until = PROVOKED_UNTIL.get(e.func_110124_au());
        if(until != null) {
            if(until >= now) return true;
            PROVOKED_UNTIL.remove(e.func_110124_au());
        }
        if(e instanceof IAngerable && ((IAngerable) e).func_233680_b_(p)) return true;
        if(!(e instanceof MobEntity)) return false;
        MobEntity m = (MobEntity) e;
        return m.func_70638_az() == p || m.func_213398_dR();
    }
    /**
     * Removes expired entries first, then, if more than 256 are still left, removes entries in
     * iteration order until exactly 256 remain.
     */
    private static void pruneProvoked(long now) {
        Iterator<Map.Entry<UUID, Long>> it = PROVOKED_UNTIL.entrySet().iterator();
        while(it.hasNext()) if(it.next().getValue() < now) it.remove();
        if(PROVOKED_UNTIL.size() <= 256) return;
        // Still too many: drop arbitrary entries until the cap is met
        it = PROVOKED_UNTIL.entrySet().iterator();
        while(it.hasNext() && PROVOKED_UNTIL.size() > 256) { it.next(); it.remove(); }
    }
}
