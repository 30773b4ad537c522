/*
 * Gates the client behind a login the server controls. Once setAuthenticated is first called the
 * server is in control, and until it reports true several things happen: the tick handler keeps
 * clearing a set of key bindings, the overlay handler blacks out the screen and hides the debug
 * element, and outgoing chat other than /login or /register is dropped. While in control, chat
 * visibility is held at FULL, and the two chat keys open the chat screen one tick later. Logout
 * restores the saved visibility and clears all state. Join and leave chat lines are always hidden.
 */
package ru.talrara.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.screen.ChatScreen;
import net.minecraft.client.gui.screen.MainMenuScreen;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.entity.player.ChatVisibility;
import net.minecraft.network.play.client.CChatMessagePacket;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

public final class ClientAuthState {
    /**
     * False until the first setAuthenticated call. While false, no restriction applies and
     * isRestricted is false.
     */
    private static volatile boolean serverControlled;
    private static volatile boolean authenticated = true;
    /**
     * Chat visibility saved before the first forced change, or null when there is nothing to
     * restore. It is saved only once, so repeated calls keep the player's own value.
     */
    private static ChatVisibility previousChatVisibility;
    /**
     * Text to prefill the chat screen on the next tick: empty for the first chat binding, "/" for
     * the second, null when nothing is queued.
     */
    private static String pendingChatPrefix;

    private ClientAuthState() {}

    public static void register() {
        // Reset before subscribing so the static handlers start from the unrestricted defaults.
        reset();
        MinecraftForge.EVENT_BUS.register(ClientAuthState.class);
    }

    /**
     * Each call leaves the server in control; only reset turns that off again. Visibility is
     * forced to FULL, func_82879_c is called only when a connection exists, and a true value also
     * clears field_74330_P.
     */
    public static void setAuthenticated(boolean value) {
        serverControlled = true;
        authenticated = value;
        Minecraft minecraft = Minecraft.func_71410_x();
        if (previousChatVisibility == null) {
            previousChatVisibility = minecraft.field_71474_y.field_74343_n;
        }
        minecraft.field_71474_y.field_74343_n = ChatVisibility.FULL;
        if (minecraft.func_147114_u() != null) minecraft.field_71474_y.func_82879_c();
        if (value) minecraft.field_71474_y.field_74330_P = false;
    }

    private static boolean isRestricted() {
        return serverControlled && !authenticated;
    }

    /**
     * Puts back the saved chat visibility, if any, and returns to the uncontrolled, unrestricted
     * state with no queued prefix.
     */
    private static void reset() {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (previousChatVisibility != null) minecraft.field_71474_y.field_74343_n = previousChatVisibility;
        previousChatVisibility = null;
        serverControlled = false;
        authenticated = true;
        pendingChatPrefix = null;
    }

    @SubscribeEvent
    public static void onLoggedIn(ClientPlayerNetworkEvent.LoggedInEvent event) {
        ClientModpackReporter.send();
    }

    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggedOutEvent event) {
        reset();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (pendingChatPrefix != null) {
            // The queued prefix is consumed even if a screen is already open, so an old key press
            // can't open chat on a later tick.
            String prefix = pendingChatPrefix;
            pendingChatPrefix = null;
            if (minecraft.field_71462_r == null) minecraft.func_147108_a(new ChatScreen(prefix));
        }
        // Reasserts FULL each tick in case the option changed after setAuthenticated.
        if (serverControlled && minecraft.field_71474_y.field_74343_n != ChatVisibility.FULL) {
            minecraft.field_71474_y.field_74343_n = ChatVisibility.FULL;
            if (minecraft.func_147114_u() != null) minecraft.field_71474_y.func_82879_c();
        }
        // Everything below runs only while the server is in control and reports the player as not
        // authenticated.
        if (!isRestricted()) return;

        // Repeated every tick while restricted, so field_74330_P and each listed binding, reset
        // with func_225593_a_(false), can't stay set.
        minecraft.field_71474_y.field_74330_P = false;
        minecraft.field_71474_y.field_74351_w.func_225593_a_(false);
        minecraft.field_71474_y.field_74368_y.func_225593_a_(false);
        minecraft.field_71474_y.field_74370_x.func_225593_a_(false);
        minecraft.field_71474_y.field_74366_z.func_225593_a_(false);
        minecraft.field_71474_y.field_74314_A.func_225593_a_(false);
        minecraft.field_71474_y.field_228046_af_.func_225593_a_(false);
        minecraft.field_71474_y.field_74312_F.func_225593_a_(false);
        minecraft.field_71474_y.field_74313_G.func_225593_a_(false);
        minecraft.field_71474_y.field_151445_Q.func_225593_a_(false);
        minecraft.field_71474_y.field_186718_X.func_225593_a_(false);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        // Acts only on the initial press, not on repeat or release, and only while the server is
        // in control and no screen is open.
        if (!serverControlled || event.getAction() != GLFW.GLFW_PRESS) return;
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71462_r != null) return;
        // Compares the raw key code with each binding's current key. The first binding queues an
        // empty prefix and the second a slash; onClientTick turns either into a ChatScreen.
        if (event.getKey() == minecraft.field_71474_y.field_74310_D.getKey().func_197937_c()) {
            pendingChatPrefix = "";
        } else if (event.getKey() == minecraft.field_71474_y.field_74323_J.getKey().func_197937_c()) {
            pendingChatPrefix = "/";
        }
    }

    @SubscribeEvent
    public static void onOverlay(RenderGameOverlayEvent.Pre event) {
        if (!isRestricted()) return;
        // The DEBUG element is cancelled and its flag cleared on every frame, so it stays hidden
        // while restricted.
        if (event.getType() == RenderGameOverlayEvent.ElementType.DEBUG) {
            event.setCanceled(true);
            Minecraft.func_71410_x().field_71474_y.field_74330_P = false;
            return;
        }
        // Only the ALL pass draws the fill; other element types pass through unchanged.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) return;

        // Black out the whole screen while the player is not logged in.
        Minecraft minecraft = Minecraft.func_71410_x();
        MatrixStack stack = event.getMatrixStack();
        AbstractGui.func_238467_a_(stack, 0, 0, minecraft.func_228018_at_().func_198107_o(),
                minecraft.func_228018_at_().func_198087_p(), 0xFF000000);
    }

    @SubscribeEvent
    public static void onChat(ClientChatReceivedEvent event) {
        if (event.getMessage() instanceof TranslationTextComponent) {
            String key = ((TranslationTextComponent) event.getMessage()).func_150268_i();
            // Join and leave messages are hidden whether or not the player is restricted. Other
            // translation keys and plain text pass through.
            if ("multiplayer.player.joined".equals(key) || "multiplayer.player.left".equals(key)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onOutgoingChat(ClientChatEvent event) {
        // Before the server takes control, the normal chat path is left untouched.
        if (!serverControlled) return;
        String message = event.getMessage();
        // Trimming and lower-casing apply only to the prefix check, and null becomes empty, which
        // is blocked while restricted. For example "  /LOGIN pass" becomes "/login pass" and is
        // allowed, while a bare "/login" has no trailing space and is dropped.
        String normalized = message == null ? "" : message.trim().toLowerCase(Locale.ROOT);
        if (isRestricted() && !normalized.startsWith("/login ") && !normalized.startsWith("/register ")) {
            event.setCanceled(true);
            return;
        }

        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.func_147114_u() == null) return;
        // Cancels the normal send and instead records the original, untrimmed message with
        // func_146239_a, then sends it as a CChatMessagePacket. With no connection the event is
        // left as it was.
        event.setCanceled(true);
        minecraft.field_71456_v.func_146158_b().func_146239_a(message);
        minecraft.func_147114_u().func_147297_a(new CChatMessagePacket(message));
    }

    @SubscribeEvent
    public static void onMainMenuInitialized(GuiScreenEvent.InitGuiEvent.Post event) {
        if (!(event.getGui() instanceof MainMenuScreen)) return;
        // Matches by translation key, so the button is found whatever the display language.
        for (Widget widget : event.getWidgetList()) {
            if (widget.func_230458_i_() instanceof TranslationTextComponent
                    && "menu.multiplayer".equals(((TranslationTextComponent) widget.func_230458_i_()).func_150268_i())) {
                widget.field_230693_o_ = true;
            }
        }
    }
}
