package ru.talrara.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.ScreenManager;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.network.IPacket;
import net.minecraft.network.play.client.CChatMessagePacket;
import net.minecraft.network.play.client.CClickWindowPacket;
import net.minecraft.network.play.server.SChatPacket;
import net.minecraft.network.play.server.SCustomPayloadPlayPacket;
import net.minecraft.network.play.server.SOpenWindowPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ChatType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.network.NetworkEvent;

import org.lwjgl.glfw.GLFW;

import ru.talrara.TestServer;

/**
 * The client tests' start: the mods loaded as a client loads them (once per JVM; the client tests
 * run in a JVM of their own), a dedicated server, and this process's game client joined to one
 * player's connection, as the example's client mode does it. Each frame runs the client's queued
 * work, a client tick and a render of the world, the HUD and the open screen, keeping the text and
 * the render types drawn.
 */
public final class TestClient {
    private static Path gameDir;
    private static int servers;

    public final MinecraftServer server;
    public final ServerPlayerEntity serverPlayer;
    public final Minecraft minecraft = Minecraft.func_71410_x();
    public ClientPlayerEntity player;
    public ClientWorld world;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** What the last frame drew: the HUD's text and textures, the open screen's text, the render types of the world. */
    public String hud = "";
    public String screen = "";
    public final List<RenderType> worldTypes = new ArrayList<>();
    public final List<ResourceLocation> hudTextures = new ArrayList<>();
    public float fogRed;
    private long lastTick;

    private TestClient(MinecraftServer server, ServerPlayerEntity serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    /** A started server, in a game folder where the mods were loaded as on a client. */
    public static MinecraftServer startServer() {
        synchronized (TestClient.class) {
            if (gameDir == null) {
                try {
                    gameDir = Files.createTempDirectory("talrara-client-test");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                ModLoader.loadMods(Dist.CLIENT, gameDir);
            }
        }
        return TestServer.start(gameDir.resolve("server" + (++servers)).toFile());
    }

    /** A player logged in and registered, with this process's client joined to the connection. */
    public static TestClient joinRegistered(MinecraftServer server, String name, boolean op) {
        TestClient client = join(server, name, op);
        client.say("/register " + TestServer.PASSWORD + " " + TestServer.PASSWORD);
        return client;
    }

    /** A player logged in, with this process's client joined to the connection, as a client logs in. */
    public static TestClient join(MinecraftServer server, String name, boolean op) {
        ServerPlayerEntity serverPlayer = TestServer.join(server, name, op);
        TestClient client = new TestClient(server, serverPlayer);
        NetworkEvent.setClientExecutor(client.tasks::add);
        ClientPlayNetHandler connection = new ClientPlayNetHandler();
        connection.setSender(packet -> server.execute(() -> {
            if (packet instanceof CChatMessagePacket) serverPlayer.field_71135_a.func_147354_a((CChatMessagePacket) packet);
            if (packet instanceof CClickWindowPacket) serverPlayer.field_71135_a.func_147351_a((CClickWindowPacket) packet);
        }));
        client.world = new ClientWorld(serverPlayer.field_70170_p.func_234923_W_());
        client.player = new ClientPlayerEntity(client.world, serverPlayer.func_146103_bH());
        client.player.func_145769_d(serverPlayer.func_145782_y());
        client.world.func_217376_c(client.player);
        client.minecraft.field_71441_e = client.world;
        client.minecraft.field_71439_g = client.player;
        client.minecraft.setConnection(connection);
        client.minecraft.func_147108_a(null);
        for (IPacket<?> packet : new ArrayList<>(serverPlayer.field_71135_a.getSentPackets())) client.tasks.add(() -> client.receive(packet));
        serverPlayer.field_71135_a.field_147371_a.setClientReceiver(packet -> client.tasks.add(() -> client.receive(packet)));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedInEvent(client.player));
        client.frames(3);
        return client;
    }

    private void receive(IPacket<?> packet) {
        if (packet instanceof SCustomPayloadPlayPacket) {
            ((SCustomPayloadPlayPacket) packet).handleOnClient();
        } else if (packet instanceof SChatPacket) {
            SChatPacket chat = (SChatPacket) packet;
            ClientChatReceivedEvent event = new ClientChatReceivedEvent(chat.getType(), chat.getMessage(), chat.getSender());
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            if (chat.getType() == ChatType.GAME_INFO) minecraft.field_71456_v.func_175188_a(event.getMessage(), false);
            else minecraft.field_71456_v.func_146158_b().func_146227_a(event.getMessage());
        } else if (packet instanceof SOpenWindowPacket) {
            openWindow((SOpenWindowPacket) packet);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openWindow(SOpenWindowPacket packet) {
        ScreenManager.IScreenFactory factory = ScreenManager.factoryFor(packet.getType());
        Container menu = packet.getType().create(packet.getWindowId(), player.field_71071_by, packet.getAdditionalData());
        player.field_71070_bA = menu;
        minecraft.func_147108_a((Screen) factory.create(menu, player.field_71071_by, packet.getTitle()));
    }

    /** A chat or command line typed by the player, through the client's chat path, then a few frames. */
    public void say(String line) {
        ClientChatEvent event = new ClientChatEvent(line);
        if (!MinecraftForge.EVENT_BUS.post(event)) minecraft.func_147114_u().func_147297_a(new CChatMessagePacket(event.getMessage()));
        frames(3);
    }

    /** A key pressed and released as the game handles it, then a few frames. */
    public void key(int key) {
        InputMappings.Input input = InputMappings.Type.KEYSYM.func_197944_a(key);
        Screen open = minecraft.field_71462_r;
        if (open != null) {
            if (!MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.KeyboardKeyPressedEvent.Pre(open, key, 0, 0)) && !open.func_231046_a_(key, 0, 0)) {
                MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.KeyboardKeyPressedEvent.Post(open, key, 0, 0));
            }
        } else {
            KeyBinding.func_197980_a(input, true);
            KeyBinding.func_197981_a(input);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent(key, 0, GLFW.GLFW_PRESS, 0));
        KeyBinding.func_197980_a(input, false);
        MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent(key, 0, GLFW.GLFW_RELEASE, 0));
        frames(3);
    }

    /** A click (button 0 left, 1 right) on the open screen at a point of the scaled window, then a few frames. */
    public void click(double x, double y, int button) {
        Screen open = minecraft.field_71462_r;
        open.func_231044_a_(x, y, button);
        open.func_231048_c_(x, y, button);
        frames(3);
    }

    /** A double click (two left clicks at once) on the open screen, then a few frames. */
    public void doubleClick(double x, double y) {
        for (int i = 0; i < 2; i++) {
            minecraft.field_71462_r.func_231044_a_(x, y, 0);
            minecraft.field_71462_r.func_231048_c_(x, y, 0);
        }
        frames(3);
    }

    /** A drag with the left button on the open screen as the client mode does it: pressed, moved a scaled pixel at a time, let go; then a few frames. */
    public void drag(double x1, double y1, double x2, double y2) {
        Screen open = minecraft.field_71462_r;
        open.func_231044_a_(x1, y1, 0);
        int moves = (int) Math.max(1, Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1))));
        for (int i = 1; i <= moves; i++) open.func_231045_a_(x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, 0, (x2 - x1) / moves, (y2 - y1) / moves);
        open.func_231048_c_(x2, y2, 0);
        frames(3);
    }

    /** The mouse wheel turned at a point of the open screen (a positive amount away from the player), then a few frames. */
    public void scroll(double x, double y, double amount) {
        minecraft.field_71462_r.func_231043_a_(x, y, amount);
        frames(3);
    }

    /**
     * An attack click with no screen open as the client mode does it: Forge's click input event,
     * then (unless cancelled) the server's attack on the entity the crosshair is on; then a few frames.
     */
    public void attack() {
        if (!MinecraftForge.EVENT_BUS.post(new InputEvent.ClickInputEvent(0, minecraft.field_71474_y.field_74312_F, Hand.MAIN_HAND))
                && minecraft.field_71476_x instanceof EntityRayTraceResult) {
            serverPlayer.func_71059_n(((EntityRayTraceResult) minecraft.field_71476_x).func_216348_a());
        }
        frames(3);
    }

    /**
     * A right click on a block as the client does it: the player turns to it, the client's own
     * event comes first and, unless it was cancelled, the server's use follows; then a few frames.
     */
    public void useOn(BlockPos pos) {
        Vector3d eyes = serverPlayer.func_174824_e(1.0F);
        Vector3d to = new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5).func_178788_d(eyes);
        serverPlayer.field_70177_z = (float) Math.toDegrees(Math.atan2(-to.field_72450_a, to.field_72449_c));
        serverPlayer.field_70125_A = (float) Math.toDegrees(Math.atan2(-to.field_72448_b, Math.sqrt(to.field_72450_a * to.field_72450_a + to.field_72449_c * to.field_72449_c)));
        world.func_175656_a(pos, serverPlayer.field_70170_p.func_180495_p(pos));
        BlockRayTraceResult hit = new BlockRayTraceResult(to.func_178787_e(eyes), Direction.UP, pos, false);
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, Hand.MAIN_HAND, pos, hit))) {
            serverPlayer.field_71134_c.func_219441_a(serverPlayer, serverPlayer.func_71121_q(), serverPlayer.func_184614_ca(), Hand.MAIN_HAND, hit);
        }
        frames(3);
    }

    /** Server ticks, each followed by one client frame, in real time as the game runs them (one each 50 ms). */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            long wait = lastTick + 50 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            lastTick = System.currentTimeMillis();
            server.tick();
            frame();
        }
    }

    /** One frame: the queued work, a client tick, then the world, the HUD and the open screen rendered. */
    public void frame() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (minecraft.field_71439_g == null) return;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        world.setGameTime(serverPlayer.field_70170_p.func_82737_E());
        player.func_70107_b(serverPlayer.func_226277_ct_(), serverPlayer.func_226278_cu_(), serverPlayer.func_226281_cx_());
        player.func_70606_j(serverPlayer.func_110143_aJ());
        // The open menu's slots as the server syncs them.
        Container open = player.field_71070_bA;
        if (open.field_75152_c == serverPlayer.field_71070_bA.field_75152_c && open.field_75151_b.size() == serverPlayer.field_71070_bA.field_75151_b.size()) {
            for (int i = 0; i < open.field_75151_b.size(); i++) {
                open.field_75151_b.get(i).func_75215_d(serverPlayer.field_71070_bA.field_75151_b.get(i).func_75211_c().func_77946_l());
            }
        }
        if (minecraft.field_71462_r != null) minecraft.field_71462_r.func_231023_e_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));

        MatrixStack stack = new MatrixStack();
        IRenderTypeBuffer.Impl buffers = minecraft.func_228019_au_().func_228487_b_();
        buffers.drawnTypes().clear();
        Vector3d eyes = player.func_174824_e(0.0F);
        minecraft.field_71460_t.func_215316_n().update(eyes, world.func_204610_c(new BlockPos(eyes)));
        EntityViewRenderEvent.FogColors fog = new EntityViewRenderEvent.FogColors(minecraft.field_71460_t.func_215316_n(), 0.0F, 0.75F, 0.85F, 1.0F);
        MinecraftForge.EVENT_BUS.post(fog);
        fogRed = fog.getRed();
        MinecraftForge.EVENT_BUS.post(new EntityViewRenderEvent.RenderFogEvent(FogRenderer.FogType.FOG_TERRAIN, minecraft.field_71460_t.func_215316_n(), 0.0F, 192.0F));
        for (Entity entity : serverPlayer.func_71121_q().func_175674_a(serverPlayer, player.func_174813_aQ().func_186662_g(64.0), e -> e instanceof LivingEntity)) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>((LivingEntity) entity, 0.0F, stack, buffers, 15728880))) {
                MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>((LivingEntity) entity, 0.0F, stack, buffers, 15728880));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(stack, 0.0F));
        worldTypes.clear();
        worldTypes.addAll(buffers.drawnTypes());
        List<String> drawn = minecraft.field_71466_p.drawnText();
        drawn.clear();
        minecraft.func_110434_K().boundTextures().clear();
        if (!MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(stack, 0.0F, minecraft.func_228018_at_(), RenderGameOverlayEvent.ElementType.ALL))) {
            for (RenderGameOverlayEvent.ElementType type : RenderGameOverlayEvent.ElementType.values()) {
                if (type == RenderGameOverlayEvent.ElementType.ALL || type == RenderGameOverlayEvent.ElementType.DEBUG) continue;
                if (!MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(stack, 0.0F, minecraft.func_228018_at_(), type))) {
                    MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(stack, 0.0F, minecraft.func_228018_at_(), type));
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(stack, 0.0F, minecraft.func_228018_at_(), RenderGameOverlayEvent.ElementType.ALL));
        }
        hud = String.join(" | ", drawn).replaceAll("§.", "");
        hudTextures.clear();
        hudTextures.addAll(minecraft.func_110434_K().boundTextures());
        drawn.clear();
        if (minecraft.field_71462_r != null) minecraft.field_71462_r.func_230430_a_(stack, 0, 0, 0.0F);
        screen = String.join(" | ", drawn).replaceAll("§.", "");
        drawn.clear();
    }

    /** The chat lines the client shows, one per line. */
    public String chat() {
        StringBuilder out = new StringBuilder();
        minecraft.field_71456_v.func_146158_b().lines().forEach(line -> out.append(line.getString().replaceAll("§.", "")).append('\n'));
        return out.toString();
    }

    /** The action-bar line the client shows. */
    public String actionBar() {
        return minecraft.field_71456_v.overlayMessage() == null ? "" : minecraft.field_71456_v.overlayMessage().getString();
    }

    /** The client leaves and the server stops. */
    public void close() {
        serverPlayer.field_71135_a.field_147371_a.setClientReceiver(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedOutEvent(player));
        minecraft.field_71439_g = null;
        minecraft.field_71441_e = null;
        minecraft.field_71476_x = null;
        minecraft.setConnection(null);
        minecraft.func_147108_a(null);
        minecraft.field_71456_v.func_146158_b().lines().clear();
        minecraft.field_71456_v.func_146158_b().func_146238_c().clear();
        minecraft.field_71456_v.func_175188_a(null, false);
        server.stop();
    }
}
