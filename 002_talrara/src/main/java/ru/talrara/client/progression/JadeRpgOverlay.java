/*
 * Rewrites entity tooltips for living targets. onTooltip replaces the core health line with an
 * NBT-backed bar, swaps the armor line for plain gray text, then inserts a threat line and elite
 * lines near the top. The threat line is inserted before the elite lines, so elite lines land
 * below it when both are present. register must be called once to subscribe the static handler to
 * the Forge event bus.
 */
package ru.talrara.client.progression;

import java.util.List;

import mcp.mobius.waila.addons.core.PluginCore;
import mcp.mobius.waila.api.RenderableTextComponent;
import mcp.mobius.waila.api.event.WailaTooltipEvent;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.talrara.client.world.WorldThreatIconRenderer;
import ru.talrara.combat.ModMobDifficulty;
import ru.talrara.progression.HeroLevelPower;
import ru.talrara.world.WorldThreatEntityData;
import ru.talrara.world.WorldThreatTier;

public final class JadeRpgOverlay {
    private JadeRpgOverlay() {
    }

    static void register() {
        MinecraftForge.EVENT_BUS.register(JadeRpgOverlay.class);
    }

    @SubscribeEvent
    public static void onTooltip(WailaTooltipEvent event) {
        Entity target = event.getAccessor().getEntity();
        if (!(target instanceof LivingEntity)) {
            return;
        }
        LivingEntity living = (LivingEntity) target;
        List<ITextComponent> lines = event.getCurrentTip();
        // Lines are replaced in place by index, so the list size stays the same during this loop.
        for (int index = 0; index < lines.size(); index++) {
            ITextComponent line = lines.get(index);
            if (containsRenderer(line, PluginCore.RENDER_ENTITY_HEALTH)) {
                lines.set(index, healthBar(living));
            } else if (containsRenderer(line, PluginCore.RENDER_ENTITY_ARMOR)) {
                lines.set(index, new StringTextComponent(
                        "Броня: " + HeroLevelPower.displayed(living.func_70658_aO()))
                        .func_240699_a_(TextFormatting.GRAY));
            }
        }
        appendThreatIdentity(lines, living);
        appendEliteIdentity(lines, living);
    }

    private static void appendThreatIdentity(List<ITextComponent> lines, LivingEntity living) {
        if (!WorldThreatIconRenderer.shouldDisplay(living)) {
            return;
        }
        WorldThreatTier tier = WorldThreatEntityData.tier(living);
        // Inserts at index 1, just below the first line, or at index 0 when the tip is empty.
        lines.add(Math.min(1, lines.size()), new StringTextComponent("Угроза: " + tier.displayName)
                .func_240699_a_(tier.color));
    }

    private static void appendEliteIdentity(List<ITextComponent> lines, LivingEntity living) {
        ITextComponent customName = living.func_200201_e();
        if (customName == null) {
            return;
        }
        String name = customName.getString();
        // Only custom names with one of these two prefixes count as elite; the deadly prefix picks
        // dark red and the two-property label.
        boolean deadly = name.startsWith("Смертоносный ");
        boolean elite = name.startsWith("Элитный ");
        if (!deadly && !elite) {
            return;
        }
        TextFormatting color = deadly ? TextFormatting.DARK_RED : TextFormatting.GOLD;
        // Index 2 comes after the threat line when one was added; with the tip [name, health] it
        // gives [name, threat, elite, health].
        int insertion = Math.min(2, lines.size());
        lines.add(insertion++, new StringTextComponent(deadly
                ? "Элита: два свойства" : "Элита: одно свойство").func_240699_a_(color));
        int separator = name.indexOf(" — ");
        // The separator is three characters long, so the text after it is used only when
        // non-empty, and it goes directly under the elite label.
        if (separator >= 0 && separator + 3 < name.length()) {
            lines.add(insertion, new StringTextComponent(name.substring(separator + 3))
                    .func_240699_a_(color));
        }
    }

    private static ITextComponent healthBar(LivingEntity living) {
        double actualMaximum = Math.max(1.0D, living.func_110138_aP());
        double effectiveMaximum = Math.max(actualMaximum,
                ModMobDifficulty.effectiveMaximumHealth(living));
        // The ratio comes from the entity's own maximum, but the shown numbers scale it to the
        // larger effective maximum; 15 of 20 health with an effective maximum of 60 shows 45/60
        // with the bar three quarters full.
        double ratio = Math.max(0.0D, Math.min(1.0D, living.func_110143_aJ() / actualMaximum));
        double health = effectiveMaximum * ratio;
        CompoundNBT data = new CompoundNBT();
        data.func_74776_a("ratio", (float) ratio);
        data.func_74778_a("value", HeroLevelPower.displayed(health)
                + "/" + HeroLevelPower.displayed(effectiveMaximum));
        // The component carries the "ratio" and "value" keys that JadeRpgHealthRenderer reads.
        return new RenderableTextComponent(RafJadePlugin.RPG_HEALTH, data);
    }

    /**
     * Non-renderable lines never match; renderable ones match when any of their renderer ids
     * equals id.
     */
    private static boolean containsRenderer(ITextComponent line, ResourceLocation id) {
        if (!(line instanceof RenderableTextComponent)) {
            return false;
        }
        for (RenderableTextComponent.RenderContainer renderer
                : ((RenderableTextComponent) line).getRenderers()) {
            if (id.equals(renderer.getId())) {
                return true;
            }
        }
        return false;
    }
}
