package ru.talrara.client.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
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
        assertEquals(List.of("| entity.minecraft.spider", "| 800/1600", "| Броня: 0"), lines);
    }

    /** The client: Jade's stand-in has loaded the plugins; the player looks at a spider at half health and the HUD is drawn. */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ModLoader.loadMods(Dist.CLIENT, Files.createTempDirectory("talrara-jade"));
        Minecraft minecraft = Minecraft.func_71410_x();
        minecraft.field_71441_e = new ClientWorld(World.field_234918_g_);
        MonsterEntity spider = new MonsterEntity((EntityType<? extends MonsterEntity>) (EntityType<?>) EntityType.field_200748_an, minecraft.field_71441_e) {};
        spider.func_70606_j(spider.func_110138_aP() / 2);
        minecraft.field_71476_x = new EntityRayTraceResult(spider);
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(new MatrixStack(), 0.0F, minecraft.func_228018_at_(), RenderGameOverlayEvent.ElementType.ALL));
        for (String line : minecraft.field_71466_p.drawnText()) out.println("| " + line);
        System.exit(0);
    }
}
