/*
 * Registers JadeRpgHealthRenderer with the Waila/Jade API, through the @WailaPlugin class, as the
 * tooltip renderer for the talrara:rpg_entity_health id, and only on the client distribution.
 */
package ru.talrara.client.progression;

import mcp.mobius.waila.api.IRegistrar;
import mcp.mobius.waila.api.IWailaPlugin;
import mcp.mobius.waila.api.WailaPlugin;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

@WailaPlugin
public final class RafJadePlugin implements IWailaPlugin {
    static final ResourceLocation RPG_HEALTH = new ResourceLocation("talrara", "rpg_entity_health");

    @Override
    public void register(IRegistrar registrar) {
        // On any other distribution, register adds nothing.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registrar.registerTooltipRenderer(RPG_HEALTH, new JadeRpgHealthRenderer());
        }
    }
}
