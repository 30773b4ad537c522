// Stand-in for Jade's mod: at common setup it finds the @WailaPlugin classes of every mod and has them register.
package mcp.mobius.waila;

import mcp.mobius.waila.api.IWailaPlugin;
import mcp.mobius.waila.api.WailaPlugin;
import mcp.mobius.waila.api.impl.WailaRegistrar;

import org.objectweb.asm.Type;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;

@Mod("jade")
public class Waila {
    public Waila() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::loadPlugins);
    }

    private void loadPlugins(FMLCommonSetupEvent event) {
        Type plugin = Type.getType(WailaPlugin.class);
        for (ModFileInfo file : ModList.get().getModFiles()) {
            for (ModFileScanData.AnnotationData data : file.getFile().getScanResult().getAnnotations()) {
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
}
