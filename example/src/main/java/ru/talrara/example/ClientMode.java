package ru.talrara.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.IHasContainer;
import net.minecraft.client.gui.ScreenManager;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.renderer.ActiveRenderInfo;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.client.util.InputMappings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.network.IPacket;
import net.minecraft.network.play.client.CChatMessagePacket;
import net.minecraft.network.play.client.CClickWindowPacket;
import net.minecraft.network.play.server.SChatPacket;
import net.minecraft.network.play.server.SCustomPayloadPlayPacket;
import net.minecraft.network.play.server.SOpenWindowPacket;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;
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
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.network.NetworkEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The client mode: the same process is also the game client of the example's player, connected to
 * the dedicated server. The client's world and player mirror the server player; what the client
 * sends goes to that player's connection, and what the server sends that player comes to the
 * client. Each frame runs a client tick and renders the world events, the HUD and the open screen;
 * the text they draw is printed when it changes. The stand-in has no entity sync, so the client
 * renders the living entities of the server world near the player.
 */
final class ClientMode {
    static final String HELP = "key <name> [down|up] | click <x> <y> [button] [clicks] | drag <x1> <y1> <x2> <y2> [button] | scroll <x> <y> <amount> | "
            + "click [button] (no screen open: at the crosshair) | type <text> | tooltip [slot] | look <x y z> | look <id> | .useon <x y z> (as the client)";
    private static final double RENDER_DISTANCE = 64.0;
    private static final float FAR_PLANE = 192.0F;
    /** How far the crosshair reaches: blocks, and entities (nearer). */
    private static final double BLOCK_REACH = 4.5;
    private static final double ENTITY_REACH = 3.0;
    private static final UUID MIRROR = UUID.fromString("8a0f5f5e-3c39-4d3b-9a47-5c1d6d8e7f10");
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("escape", GLFW.GLFW_KEY_ESCAPE), Map.entry("enter", GLFW.GLFW_KEY_ENTER),
            Map.entry("tab", GLFW.GLFW_KEY_TAB), Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE),
            Map.entry("space", GLFW.GLFW_KEY_SPACE), Map.entry("[", GLFW.GLFW_KEY_LEFT_BRACKET),
            Map.entry("]", GLFW.GLFW_KEY_RIGHT_BRACKET), Map.entry("/", GLFW.GLFW_KEY_SLASH),
            Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("down", GLFW.GLFW_KEY_DOWN),
            Map.entry("left", GLFW.GLFW_KEY_LEFT), Map.entry("right", GLFW.GLFW_KEY_RIGHT),
            Map.entry("shift", GLFW.GLFW_KEY_LEFT_SHIFT), Map.entry("f1", GLFW.GLFW_KEY_F1),
            Map.entry("f3", GLFW.GLFW_KEY_F3));

    private final Minecraft minecraft = Minecraft.func_71410_x();
    /** The client's main-thread work: packets from the server and the work their handlers queue. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final String name;
    private ServerPlayerEntity server;
    private ClientPlayerEntity player;
    private ClientWorld world;
    private double mouseX;
    private double mouseY;
    private boolean sneaking;
    private int chatShown;
    private String overlayShown;
    private String hudShown = "";
    private String worldShown = "";
    private String screenShown = "";

    /** The game client of the named player, at the main menu until it connects. */
    ClientMode(String name) {
        this.name = name;
        NetworkEvent.setClientExecutor(tasks::add);
        minecraft.func_147108_a(null);
    }

    /** The mod ids FML's handshake carries from this client to the server: the mods the client loaded. */
    static List<String> modIds() {
        List<String> ids = new ArrayList<>();
        ModList.get().getMods().forEach(info -> ids.add(info.getModId()));
        return ids;
    }

    /** Joins the client to the server player's connection, as a client that has logged in. */
    void connect(ServerPlayerEntity serverPlayer) {
        server = serverPlayer;
        ClientPlayNetHandler connection = new ClientPlayNetHandler();
        connection.setSender(this::sendToServer);
        joinWorld();
        minecraft.setConnection(connection);
        minecraft.func_147108_a(null);
        // What the server sent before the client was attached comes first, in order.
        for (IPacket<?> packet : new ArrayList<>(server.field_71135_a.getSentPackets())) {
            tasks.add(() -> receive(packet));
        }
        server.field_71135_a.field_147371_a.setClientReceiver(packet -> tasks.add(() -> receive(packet)));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedInEvent(player));
    }

    /** The client's world and player for the world the server player is in, with its entity id. */
    private void joinWorld() {
        world = new ClientWorld(server.field_70170_p.func_234923_W_());
        player = new ClientPlayerEntity(world, server.func_146103_bH());
        player.func_145769_d(server.func_145782_y());
        mirror();
        world.func_217376_c(player);
        minecraft.field_71441_e = world;
        minecraft.field_71439_g = player;
    }

    /** The client leaves the server: the logged-out event, and no player, world or connection (the main menu opens). */
    void disconnect() {
        if (server == null) return;
        server.field_71135_a.field_147371_a.setClientReceiver(null);
        runTasks();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedOutEvent(player));
        server = null;
        player = null;
        world = null;
        minecraft.field_71439_g = null;
        minecraft.field_71441_e = null;
        minecraft.setConnection(null);
        minecraft.func_147108_a(null);
        printChanges();
    }

    /** The server player this client is connected as, or null. */
    ServerPlayerEntity serverPlayer() {
        return server;
    }

    /** Whether the line is input (keys, mouse, tooltips, looking) rather than something to send. */
    static boolean isInput(String line) {
        return line.matches("(?i)(key|click|drag|scroll|type|tooltip|look)(\\s.*)?");
    }

    /** Runs a typed line as the client: input, or a chat or command line sent through the chat path. */
    String run(String line) {
        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "key":
                return key(a[1], a.length > 2 ? a[2].toLowerCase(Locale.ROOT) : "");
            case "click":
                if (minecraft.field_71462_r == null && a.length <= 2) return clickWorld(a.length > 1 ? Integer.parseInt(a[1]) : 0);
                return click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0,
                        a.length > 4 ? Integer.parseInt(a[4]) : 1);
            case "drag":
                return drag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
                        a.length > 5 ? Integer.parseInt(a[5]) : 0);
            case "scroll":
                return scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "type":
                return type(line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1));
            case "tooltip":
                if (player == null) return "not in a world";
                return tooltip(a.length > 1 ? Integer.parseInt(a[1]) : player.field_71071_by.field_70461_c);
            case "look":
                if (player == null) return "not in a world";
                if (a.length > 3) {
                    turnTo(new Vector3d(Integer.parseInt(a[1]) + 0.5, Integer.parseInt(a[2]) + 0.5, Integer.parseInt(a[3]) + 0.5));
                    return "";
                }
                Entity seen = server.func_71121_q().func_73045_a(Integer.parseInt(a[1]));
                if (seen == null) return "no entity " + a[1];
                turnTo(seen.func_174813_aQ().func_189972_c());
                return "";
            default:
                if (line.startsWith(".useon ")) return useOn(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
                if (line.startsWith(".")) return null;
                chat(line);
                return "";
        }
    }

    /** As the chat screen sends a line: Forge's client chat event, the chat history, then the packet. */
    private void chat(String line) {
        ClientChatEvent event = new ClientChatEvent(line);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getMessage().isEmpty()) return;
        minecraft.field_71456_v.func_146158_b().func_146239_a(line);
        minecraft.func_147114_u().func_147297_a(new CChatMessagePacket(event.getMessage()));
    }

    /**
     * A key pressed and released (or only pressed and held with "down", only released with "up"):
     * to the open screen (with Forge's screen key events), else to the key bindings; then the key
     * input events.
     */
    private String key(String keyName, String how) {
        String lower = keyName.toLowerCase(Locale.ROOT);
        Integer code = KEYS.get(lower);
        if (code == null && lower.length() == 1 && Character.isLetterOrDigit(lower.charAt(0))) {
            code = (int) Character.toUpperCase(lower.charAt(0));
        }
        if (code == null) return "unknown key " + keyName + " (a letter, a digit or one of " + KEYS.keySet() + ")";
        int key = code;
        InputMappings.Input input = InputMappings.Type.KEYSYM.func_197944_a(key);
        if (!how.equals("up")) {
            InputMappings.setKeyDown(key, true);
            Screen screen = minecraft.field_71462_r;
            if (screen != null) {
                if (!MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.KeyboardKeyPressedEvent.Pre(screen, key, 0, 0))
                        && !screen.func_231046_a_(key, 0, 0)) {
                    MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.KeyboardKeyPressedEvent.Post(screen, key, 0, 0));
                }
                // A printable key also types its character into the screen.
                if (lower.length() == 1 && minecraft.field_71462_r == screen) screen.func_231042_a_(lower.charAt(0), 0);
            } else {
                KeyBinding.func_197980_a(input, true);
                KeyBinding.func_197981_a(input);
            }
            MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent(key, 0, GLFW.GLFW_PRESS, 0));
        }
        if (!how.equals("down")) {
            InputMappings.setKeyDown(key, false);
            KeyBinding.func_197980_a(input, false);
            MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent(key, 0, GLFW.GLFW_RELEASE, 0));
        }
        return "";
    }

    /** Mouse clicks (two make a double click) at a point of the scaled screen: pressed and released on the open screen. */
    private String click(double x, double y, int button, int clicks) {
        mouseX = x;
        mouseY = y;
        boolean handled = false;
        for (int i = 0; i < clicks; i++) {
            Screen screen = minecraft.field_71462_r;
            if (screen == null) {
                if (i == 0) return "no screen is open";
                break;
            }
            handled |= screen.func_231044_a_(x, y, button);
            screen.func_231048_c_(x, y, button);
        }
        return handled ? "" : "nothing there";
    }

    /**
     * A drag on the open screen as the game's mouse handler delivers it: the button pressed at the
     * start, a move with the button held for each scaled pixel along the way (with the distance
     * moved), then the button let go at the end.
     */
    private String drag(double x1, double y1, double x2, double y2, int button) {
        Screen screen = minecraft.field_71462_r;
        if (screen == null) return "no screen is open";
        mouseX = x1;
        mouseY = y1;
        boolean handled = screen.func_231044_a_(x1, y1, button);
        int moves = (int) Math.max(1, Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1))));
        for (int i = 1; i <= moves && minecraft.field_71462_r == screen; i++) {
            double x = x1 + (x2 - x1) * i / moves, y = y1 + (y2 - y1) * i / moves;
            handled |= screen.func_231045_a_(x, y, button, x - mouseX, y - mouseY);
            mouseX = x;
            mouseY = y;
        }
        if (minecraft.field_71462_r == screen) screen.func_231048_c_(mouseX, mouseY, button);
        return handled ? "" : "nothing there";
    }

    /** The mouse wheel turned at a point of the open screen (a positive amount away from the player). */
    private String scroll(double x, double y, double amount) {
        Screen screen = minecraft.field_71462_r;
        if (screen == null) return "no screen is open";
        mouseX = x;
        mouseY = y;
        return screen.func_231043_a_(x, y, amount) ? "" : "nothing there";
    }

    /**
     * A click with no screen open, at what the crosshair is on: Forge's click input event for the
     * attack key (button 0) or the use key (button 1), which stops the click when cancelled; then the
     * attack on the entity or the hit on the block, or the use of the entity, the block or else the
     * held item, sent to the server as the client sends them.
     */
    private String clickWorld(int button) {
        if (player == null) return "not in a world";
        if (button != 0 && button != 1) return "button 0 (attack) or 1 (use)";
        KeyBinding key = button == 0 ? minecraft.field_71474_y.field_74312_F : minecraft.field_71474_y.field_74313_G;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.ClickInputEvent(button, key, Hand.MAIN_HAND))) return "click cancelled";
        RayTraceResult target = minecraft.field_71476_x;
        RayTraceResult.Type type = target == null ? RayTraceResult.Type.MISS : target.func_216346_c();
        String used = "";
        if (type == RayTraceResult.Type.ENTITY) {
            Entity entity = ((EntityRayTraceResult) target).func_216348_a();
            if (button == 0) return Actions.run(server, ".attack " + entity.func_145782_y());
            ActionResultType result = Actions.useEntity(server, entity);
            used = "use on entity: " + result;
            // A use of the entity that takes no action goes on to the held item's use, as in the game.
            if (!result.func_226246_a_()) type = RayTraceResult.Type.MISS;
        } else if (type == RayTraceResult.Type.BLOCK) {
            BlockPos pos = ((BlockRayTraceResult) target).func_216350_a();
            if (button == 0) {
                // The dig begins with the hit, and the click lets go at once (a held button goes on digging: .break).
                boolean refused = !server.field_71134_c.startDigging(pos, ((BlockRayTraceResult) target).func_216354_b());
                server.field_71134_c.stopDigging();
                return "hit block " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p()
                        + (refused ? ": refused" : server.func_71121_q().func_175623_d(pos) ? ": broken" : "");
            }
            String refused = useOn(pos);
            used = refused != null ? refused : Actions.run(server, ".useon " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p());
        } else if (button == 0) {
            return "nothing there";
        }
        if (type == RayTraceResult.Type.MISS) {
            used += (used.isEmpty() ? "" : "\n  ") + "use: " + server.field_71134_c.func_187250_a(server, server.func_71121_q(), server.func_184614_ca(), Hand.MAIN_HAND);
        }
        // The click lets go at once: a use that lasts while the button is held (eating, a bow's draw) stops.
        server.stopUsing();
        return used;
    }

    private String type(String text) {
        Screen screen = minecraft.field_71462_r;
        if (screen == null) return "no screen is open";
        for (char c : text.toCharArray()) screen.func_231042_a_(c, 0);
        return "";
    }

    /** The tooltip of a stack in the player's hotbar, as the game builds it when the stack is hovered. */
    private String tooltip(int slot) {
        ItemStack stack = player.field_71071_by.func_70301_a(slot);
        List<ITextComponent> lines = stack.func_82840_a(player, ITooltipFlag.TooltipFlags.NORMAL);
        StringBuilder out = new StringBuilder();
        for (ITextComponent line : lines) out.append(out.length() == 0 ? "" : "\n  ").append(Main.plain(line.getString()));
        return out.toString();
    }

    /** Right-click on a block as the client does it: the client's own event first, then (unless cancelled) the server's use. */
    private String useOn(BlockPos pos) {
        // The player turns to the block and sees it.
        turnTo(new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5));
        world.func_175656_a(pos, server.func_71121_q().func_180495_p(pos));
        BlockRayTraceResult hit = new BlockRayTraceResult(new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, Hand.MAIN_HAND, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return "use on block (client): " + event.getCancellationResult();
        return null;
    }

    /** The player turns its eyes to the point (the client's movement packets carry its look). */
    private void turnTo(Vector3d point) {
        Actions.turnTo(server, point);
        mirror();
    }

    /**
     * What the crosshair is on (objectMouseOver), as the client finds it each frame from where the
     * player looks: the first entity on the look ray within reach, else the block it meets, which the
     * client then sees.
     */
    private void pick() {
        Vector3d eyes = server.func_174824_e(1.0F);
        Vector3d look = server.func_70676_i(1.0F);
        RayTraceResult block = server.func_213324_a(BLOCK_REACH, 1.0F, false);
        double reach = Math.min(ENTITY_REACH, block.func_216347_e().func_72438_d(eyes));
        for (double d = 0; d <= reach; d += 0.05) {
            Vector3d p = eyes.func_178787_e(look.func_186678_a(d));
            AxisAlignedBB point = new AxisAlignedBB(p.field_72450_a, p.field_72448_b, p.field_72449_c, p.field_72450_a + 1.0E-7, p.field_72448_b + 1.0E-7, p.field_72449_c + 1.0E-7);
            List<Entity> hit = server.func_71121_q().func_175674_a(server, point, e -> true);
            if (!hit.isEmpty()) {
                minecraft.field_71476_x = new EntityRayTraceResult(hit.get(0), p);
                return;
            }
        }
        if (block.func_216346_c() == RayTraceResult.Type.BLOCK) {
            BlockPos pos = ((BlockRayTraceResult) block).func_216350_a();
            world.func_175656_a(pos, server.func_71121_q().func_180495_p(pos));
        }
        minecraft.field_71476_x = block;
    }

    /** The client's connection: chat lines and slot clicks go to the server player's connection. */
    private void sendToServer(IPacket<?> packet) {
        ServerPlayerEntity to = server;
        if (packet instanceof CChatMessagePacket) {
            to.func_184102_h().execute(() -> to.field_71135_a.func_147354_a((CChatMessagePacket) packet));
        } else if (packet instanceof CClickWindowPacket) {
            to.func_184102_h().execute(() -> to.field_71135_a.func_147351_a((CClickWindowPacket) packet));
        }
    }

    /** A packet from the server, handled on the client's thread. */
    private void receive(IPacket<?> packet) {
        if (packet instanceof SCustomPayloadPlayPacket) {
            ((SCustomPayloadPlayPacket) packet).handleOnClient();
        } else if (packet instanceof SChatPacket) {
            SChatPacket chat = (SChatPacket) packet;
            ClientChatReceivedEvent event = new ClientChatReceivedEvent(chat.getType(), chat.getMessage(), chat.getSender());
            if (MinecraftForge.EVENT_BUS.post(event) || event.getMessage() == null) return;
            if (chat.getType() == ChatType.GAME_INFO) {
                minecraft.field_71456_v.func_175188_a(event.getMessage(), false);
            } else {
                minecraft.field_71456_v.func_146158_b().func_146227_a(event.getMessage());
            }
        } else if (packet instanceof SOpenWindowPacket) {
            openWindow((SOpenWindowPacket) packet);
        } else {
            Main.print(name, packet);
        }
    }

    /** Opens a container's screen through the factory registered for its type, with the server's extra data. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openWindow(SOpenWindowPacket packet) {
        ScreenManager.IScreenFactory factory = ScreenManager.factoryFor(packet.getType());
        if (factory == null) return;
        Container menu = packet.getType().create(packet.getWindowId(), player.field_71071_by, packet.getAdditionalData());
        Screen screen = (Screen) (IHasContainer<?>) factory.create(menu, player.field_71071_by, packet.getTitle());
        player.field_71070_bA = menu;
        minecraft.func_147108_a(screen);
    }

    void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            printChanges();
        }
    }

    /** One frame: the queued work, a client tick, then the world, the HUD and the open screen rendered. */
    void frame() {
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (server != null) mirror();
        if (minecraft.field_71462_r != null) minecraft.field_71462_r.func_231023_e_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        render();
        printChanges();
    }

    /**
     * The client's copy of the server player: where it is, its health, armour, inventory and open
     * menu's slots, and the world's time; the server learns from the client when the sneak key is
     * pressed or let go, as the client's action packets tell it.
     */
    private void mirror() {
        // A respawn gives the connection a new player entity.
        server = server.field_71135_a.field_147369_b;
        boolean sneakHeld = minecraft.field_71474_y.field_228046_af_.func_151470_d();
        if (sneakHeld != sneaking) {
            sneaking = sneakHeld;
            server.setCrouching(sneakHeld);
        }
        if (server.field_70170_p.func_234923_W_() != world.func_234923_W_()) {
            joinWorld();
        }
        world.setGameTime(server.field_70170_p.func_82737_E());
        player.func_70107_b(server.func_226277_ct_(), server.func_226278_cu_(), server.func_226281_cx_());
        player.field_70177_z = server.field_70177_z;
        player.field_70125_A = server.field_70125_A;
        mirror(Attributes.field_233818_a_);
        mirror(Attributes.field_233826_i_);
        player.func_70606_j(server.func_110143_aJ());
        for (int i = 0; i < server.field_71071_by.func_70302_i_(); i++) {
            player.field_71071_by.func_70299_a(i, server.field_71071_by.func_70301_a(i).func_77946_l());
        }
        player.field_71071_by.field_70461_c = server.field_71071_by.field_70461_c;
        Container open = player.field_71070_bA;
        if (open.field_75152_c == server.field_71070_bA.field_75152_c && open.field_75151_b.size() == server.field_71070_bA.field_75151_b.size()) {
            for (int i = 0; i < open.field_75151_b.size(); i++) {
                open.field_75151_b.get(i).func_75215_d(server.field_71070_bA.field_75151_b.get(i).func_75211_c().func_77946_l());
            }
        }
    }

    /** The attribute's value as the server computes it, carried by one modifier on the client's copy. */
    private void mirror(Attribute attribute) {
        ModifiableAttributeInstance own = player.func_110148_a(attribute);
        own.func_188479_b(MIRROR);
        own.func_233767_b_(new AttributeModifier(MIRROR, "server", server.func_233637_b_(attribute) - own.func_111125_b(), AttributeModifier.Operation.ADDITION));
    }

    private void render() {
        MatrixStack stack = new MatrixStack();
        float partialTicks = 0.0F;
        List<String> drawn = minecraft.field_71466_p.drawnText();
        minecraft.func_228019_au_().func_228487_b_().drawnTypes().clear();
        minecraft.func_110434_K().boundTextures().clear();
        if (player != null) pick();
        if (player != null) renderWorld(stack, partialTicks);
        String inWorld = text(drawn);
        drawn.clear();
        if (player != null) renderHud(stack, partialTicks);
        String hud = text(drawn);
        drawn.clear();
        Screen screen = minecraft.field_71462_r;
        if (screen != null) screen.func_230430_a_(stack, (int) mouseX, (int) mouseY, partialTicks);
        String shown = screen == null ? "" : "[screen " + screen.getClass().getSimpleName() + "] " + text(drawn);
        drawn.clear();
        if (!inWorld.equals(worldShown)) {
            worldShown = inWorld;
            if (!inWorld.isEmpty()) System.out.println("  [world] " + inWorld);
        }
        if (!hud.equals(hudShown)) {
            hudShown = hud;
            if (!hud.isEmpty()) System.out.println("  [hud] " + hud);
        }
        if (!shown.equals(screenShown)) {
            screenShown = shown;
            System.out.println(shown.isEmpty() ? "  [screen closed]" : "  " + shown);
        }
    }

    /** The world as the game renders it: the camera and its fog, the living entities near the player, then the world's last pass. */
    private void renderWorld(MatrixStack stack, float partialTicks) {
        Vector3d eyes = player.func_174824_e(partialTicks);
        ActiveRenderInfo camera = minecraft.field_71460_t.func_215316_n();
        camera.update(eyes, world.func_204610_c(new BlockPos(eyes)));
        EntityViewRenderEvent.FogColors fog = new EntityViewRenderEvent.FogColors(camera, partialTicks, 0.75F, 0.85F, 1.0F);
        MinecraftForge.EVENT_BUS.post(fog);
        MinecraftForge.EVENT_BUS.post(new EntityViewRenderEvent.RenderFogEvent(FogRenderer.FogType.FOG_TERRAIN, camera, partialTicks, FAR_PLANE));
        ServerWorld seen = server.func_71121_q();
        for (Entity entity : seen.func_175674_a(server, player.func_174813_aQ().func_186662_g(RENDER_DISTANCE), e -> e instanceof LivingEntity)) {
            LivingEntity living = (LivingEntity) entity;
            if (!MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(living, partialTicks, stack, minecraft.func_228019_au_().func_228487_b_(), 15728880))) {
                // The name tag the renderer draws over a mob whose custom name is shown (an elite's).
                if (living.func_200201_e() != null && living.func_174833_aM()) {
                    String tag = living.func_200201_e().getString();
                    minecraft.field_71466_p.func_238421_b_(stack, tag, -minecraft.field_71466_p.func_78256_a(tag) / 2.0F, 0.0F, -1);
                }
                MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(living, partialTicks, stack, minecraft.func_228019_au_().func_228487_b_(), 15728880));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(stack, partialTicks));
    }

    /** The in-game overlay as Forge posts it: the whole overlay around each of its parts. */
    private void renderHud(MatrixStack stack, float partialTicks) {
        if (!MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(stack, partialTicks, minecraft.func_228018_at_(), RenderGameOverlayEvent.ElementType.ALL))) {
            for (RenderGameOverlayEvent.ElementType type : RenderGameOverlayEvent.ElementType.values()) {
                if (type == RenderGameOverlayEvent.ElementType.ALL || type == RenderGameOverlayEvent.ElementType.DEBUG && !minecraft.field_71474_y.field_74330_P) continue;
                if (!MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(stack, partialTicks, minecraft.func_228018_at_(), type))) {
                    MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(stack, partialTicks, minecraft.func_228018_at_(), type));
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(stack, partialTicks, minecraft.func_228018_at_(), RenderGameOverlayEvent.ElementType.ALL));
        }
    }

    private static String text(List<String> drawn) {
        List<String> parts = new ArrayList<>();
        for (String piece : drawn) {
            String plain = Main.plain(piece).strip();
            if (!plain.isEmpty()) parts.add(plain);
        }
        return String.join(" | ", parts);
    }

    /** Prints the chat lines and the action-bar line the client shows, and the sounds it plays, as they appear. */
    private void printChanges() {
        for (ISound sound : minecraft.func_147118_V().playedSounds()) System.out.println("  [sound] " + sound.func_147650_b());
        minecraft.func_147118_V().playedSounds().clear();
        List<ITextComponent> lines = minecraft.field_71456_v.func_146158_b().lines();
        for (; chatShown < lines.size(); chatShown++) System.out.println("  " + Main.plain(lines.get(chatShown).getString()));
        ITextComponent overlay = minecraft.field_71456_v.overlayMessage();
        String text = overlay == null ? null : Main.plain(overlay.getString());
        if (text != null && !text.equals(overlayShown)) System.out.println("  [action bar] " + text);
        overlayShown = text;
    }
}
