// Stand-in for Minecraft's Minecraft: the client singleton, holding the player, world, open screen,
// font renderer, settings, player controller, particle manager, renderers and the connection to the server; none of
// them draws. Opening a screen sizes and initialises it; with no world a closed screen becomes the
// main menu.
package net.minecraft.client;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IngameGui;
import net.minecraft.client.gui.screen.MainMenuScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.multiplayer.PlayerController;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.particle.ParticleManager;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.RenderTypeBuffers;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.util.math.RayTraceResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientPlayerEntity field_71439_g;
    public ClientWorld field_71441_e;
    public Screen field_71462_r;
    public RayTraceResult field_71476_x;
    public final FontRenderer field_71466_p = new FontRenderer();
    public final GameSettings field_71474_y = new GameSettings();
    public final ParticleManager field_71452_i = new ParticleManager();
    public final GameRenderer field_71460_t = new GameRenderer();
    public final IngameGui field_71456_v = new IngameGui();
    public final PlayerController field_71442_b = new PlayerController();
    private final MainWindow window = new MainWindow();
    private final TextureManager textureManager = new TextureManager();
    private final SoundHandler soundHandler = new SoundHandler();
    private final RenderTypeBuffers renderTypeBuffers = new RenderTypeBuffers();
    private final EntityRendererManager renderManager = new EntityRendererManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private ClientPlayNetHandler connection;

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    public ClientPlayNetHandler func_147114_u() {
        return connection;
    }

    public void setConnection(ClientPlayNetHandler connection) {
        this.connection = connection;
    }

    /**
     * No Forge GuiOpenEvent is posted, so no listener can swap or cancel the screen, and a null
     * screen never becomes the death screen, unlike Minecraft.
     */
    public void func_147108_a(Screen screen) {
        if (field_71462_r != null && field_71462_r != screen) {
            field_71462_r.func_231164_f_();
        }
        if (screen == null && field_71441_e == null) {
            screen = new MainMenuScreen();
        }
        field_71462_r = screen;
        if (screen != null) {
            screen.func_231158_b_(this, window.func_198107_o(), window.func_198087_p());
        }
    }

    /**
     * Pauses for any pause screen, where Minecraft also needs a single-player game whose server is
     * not opened to LAN.
     */
    public boolean func_147113_T() {
        return field_71462_r != null && field_71462_r.func_231177_au__();
    }

    public MainWindow func_228018_at_() {
        return window;
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    public SoundHandler func_147118_V() {
        return soundHandler;
    }

    public RenderTypeBuffers func_228019_au_() {
        return renderTypeBuffers;
    }

    public EntityRendererManager func_175598_ae() {
        return renderManager;
    }

    public ItemRenderer func_175599_af() {
        return itemRenderer;
    }
}
