package ru.talrara.client.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mcp.mobius.waila.addons.core.PluginCore;
import mcp.mobius.waila.api.ICommonAccessor;
import mcp.mobius.waila.api.RenderableTextComponent;
import mcp.mobius.waila.api.event.WailaTooltipEvent;
import mcp.mobius.waila.api.impl.WailaRegistrar;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

/**
 * Jade's tooltip is the client's: FML loads the mods once per process, and the tests' process loads
 * them for a dedicated server, so the client's part runs in a process of its own (main below).
 */
class JadeTooltipTest {
    @Test
    void jadeShowsTheRpgHealthBarAndArmourOfAHalfHurtSpider() throws Exception {
        Process client = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), JadeTooltipTest.class.getName()).start();
        String output = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, client.waitFor(), output);
        List<String> lines = output.lines().filter(line -> line.startsWith("| ")).toList();
        assertEquals(List.of("| Spider", "| talrara:rpg_entity_health 800/1600", "| Броня: 0", "| drawn [800/1600]"), lines);
    }

    /** The client: Jade's stand-in has loaded the plugins; a tooltip for a spider at half health is made and drawn. */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ModLoader.loadMods(Dist.CLIENT, Files.createTempDirectory("talrara-jade"));
        MonsterEntity spider = new MonsterEntity((EntityType<? extends MonsterEntity>) (EntityType<?>) EntityType.field_200748_an,
                new ClientWorld(World.field_234918_g_)) {};
        spider.func_70606_j(spider.func_110138_aP() / 2);
        ICommonAccessor accessor = () -> spider;
        List<ITextComponent> tooltip = new ArrayList<>(List.of(new StringTextComponent("Spider"),
                new RenderableTextComponent(PluginCore.RENDER_ENTITY_HEALTH, new CompoundNBT()),
                new RenderableTextComponent(PluginCore.RENDER_ENTITY_ARMOR, new CompoundNBT())));
        MinecraftForge.EVENT_BUS.post(new WailaTooltipEvent(tooltip, accessor));
        for (ITextComponent line : tooltip) {
            if (!(line instanceof RenderableTextComponent)) {
                out.println("| " + line.getString());
                continue;
            }
            for (RenderableTextComponent.RenderContainer part : ((RenderableTextComponent) line).getRenderers()) {
                out.println("| " + part.getId() + " " + part.getData().func_74779_i("value"));
                WailaRegistrar.INSTANCE.getTooltipRenderer(part.getId()).draw(part.getData(), accessor, 0, 0);
            }
        }
        out.println("| drawn " + Minecraft.func_71410_x().field_71466_p.drawnText());
        System.exit(0);
    }
}
