// Stand-in for Jade's mod: at common setup it finds the @WailaPlugin classes of every mod and has them register;
// on a client, each frame's HUD shows the tooltip of what the player looks at.
package mcp.mobius.waila;

import java.util.ArrayList;
import java.util.List;

import mcp.mobius.waila.addons.core.PluginCore;
import mcp.mobius.waila.api.ICommonAccessor;
import mcp.mobius.waila.api.ITooltipRenderer;
import mcp.mobius.waila.api.IWailaPlugin;
import mcp.mobius.waila.api.RenderContext;
import mcp.mobius.waila.api.RenderableTextComponent;
import mcp.mobius.waila.api.WailaPlugin;
import mcp.mobius.waila.api.event.WailaTooltipEvent;
import mcp.mobius.waila.api.impl.WailaRegistrar;

import org.objectweb.asm.Type;

import net.minecraft.block.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;

@Mod("jade")
public class Waila {
    public Waila() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::loadPlugins);
        if (FMLEnvironment.dist == Dist.CLIENT) MinecraftForge.EVENT_BUS.addListener(this::drawTooltip);
    }

    private void loadPlugins(FMLCommonSetupEvent event) {
        Type plugin = Type.getType(WailaPlugin.class);
        for (ModFileInfo file : ModList.get().getModFiles()) {
            for (ModFileScanData.AnnotationData data : file.getFile().getScanResult().getAnnotations()) {
                // The annotation's value is not read here, whereas Jade loads a plugin only when
                // the mod id named in that value is loaded or when it names none.
                if (!data.getAnnotationType().equals(plugin)) continue;
                try {
                    Class<?> type = Class.forName(data.getClassType().getClassName());
                    ((IWailaPlugin) type.getConstructor().newInstance()).register(WailaRegistrar.INSTANCE);
                } catch (ReflectiveOperationException | ClassCastException error) {
                    System.err.println("[Jade] Cannot load plugin " + data.getClassType().getClassName() + ": " + error);
                }
            }
        }
    }

    /**
     * The tooltip of the client's target (objectMouseOver): the core plugin's lines (the name; a living
     * entity's health and armour, drawn by their renderers), the tooltip event for listeners to change
     * them, then each line drawn at the top of the HUD, a renderable line by its registered renderer.
     */
    private void drawTooltip(RenderGameOverlayEvent.Post event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        RayTraceResult target = minecraft.field_71476_x;
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL || target == null || minecraft.field_71441_e == null) return;
        List<ITextComponent> tip = new ArrayList<>();
        Entity entity = target instanceof EntityRayTraceResult ? ((EntityRayTraceResult) target).func_216348_a() : null;
        if (entity != null) {
            tip.add(entity.func_145748_c_());
            if (entity instanceof LivingEntity) {
                tip.add(new RenderableTextComponent(PluginCore.RENDER_ENTITY_HEALTH, new CompoundNBT()));
                tip.add(new RenderableTextComponent(PluginCore.RENDER_ENTITY_ARMOR, new CompoundNBT()));
            }
        } else if (target.func_216346_c() == RayTraceResult.Type.BLOCK) {
            BlockState state = minecraft.field_71441_e.func_180495_p(((BlockRayTraceResult) target).func_216350_a());
            if (state.func_196958_f()) return;
            tip.add(new TranslationTextComponent(state.func_177230_c().func_149739_a()));
        } else {
            return;
        }
        ICommonAccessor accessor = () -> entity;
        MinecraftForge.EVENT_BUS.post(new WailaTooltipEvent(tip, accessor));
        RenderContext.matrixStack = event.getMatrixStack();
        // Lines are drawn as bare text at a fixed offset left of the screen centre, whereas Jade
        // draws its tooltip inside a background box.
        int x = event.getWindow().func_198107_o() / 2 - 56;
        int y = 4;
        for (ITextComponent line : tip) {
            if (!(line instanceof RenderableTextComponent)) {
                minecraft.field_71466_p.func_243248_b(event.getMatrixStack(), line, x, y, 0xFFFFFF);
                y += minecraft.field_71466_p.field_78288_b + 1;
                continue;
            }
            for (RenderableTextComponent.RenderContainer part : ((RenderableTextComponent) line).getRenderers()) {
                ITooltipRenderer renderer = WailaRegistrar.INSTANCE.getTooltipRenderer(part.getId());
                if (renderer == null) continue;
                renderer.draw(part.getData(), accessor, x, y);
                y += renderer.getSize(part.getData(), accessor).height + 1;
            }
        }
    }
}
