/*
 * Adds the client side of the progression system: key bindings, HUD and renderer event
 * registration, keyboard handling for the progression screens, and a state request on login with a
 * short retry loop. register() attaches setup() to the mod bus and subscribes this class and the
 * HUD and renderer classes to the Forge bus. Each client tick drains the bindings: it opens or
 * closes the progression screens, fires active-mastery slots through the network, and toggles
 * threat icons. Login and logout reset the shared session state (the use sequence, clock, threat
 * renderer and retry counters), so stale values from a previous world are not reused.
 */
package ru.talrara.client.progression;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.lwjgl.glfw.GLFW;

import ru.talrara.client.ClientGameClock;
import ru.talrara.client.world.EliteMobRenderer;
import ru.talrara.client.world.WorldThreatIconRenderer;
import ru.talrara.progression.passive.ProgressionNetwork;

public final class ProgressionClientSetup {
    /**
     * The bindings only take effect once setup() registers them. All of them share the
     * "key.categories.talrara" category.
     */
    private static final KeyBinding OPEN = new KeyBinding("key.talrara.progression", InputMappings.Type.KEYSYM,
            GLFW.GLFW_KEY_O, "key.categories.talrara");
    private static final KeyBinding USE_ACTIVE_V = new KeyBinding("key.talrara.active_mastery_v",
            InputMappings.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.talrara");

    private static final KeyBinding USE_ACTIVE_B = new KeyBinding("key.talrara.active_mastery_b",
            InputMappings.Type.KEYSYM, GLFW.GLFW_KEY_B, "key.categories.talrara");
    private static final KeyBinding USE_ACTIVE_G = new KeyBinding("key.talrara.active_mastery_g",
            InputMappings.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.talrara");
    private static final KeyBinding USE_ACTIVE_Y = new KeyBinding("key.talrara.active_mastery_y",
            InputMappings.Type.KEYSYM, GLFW.GLFW_KEY_Y, "key.categories.talrara");
    private static final KeyBinding USE_ACTIVE_N = new KeyBinding("key.talrara.active_mastery_n",
            InputMappings.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.talrara");
    private static final KeyBinding TOGGLE_WORLD_THREAT = new KeyBinding("key.talrara.toggle_world_threat",
            InputMappings.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_BRACKET, "key.categories.talrara");
    /**
     * A single counter shared by every active slot. It is reset on login and logout, so sequence
     * numbers start fresh in each session.
     */
    private static final ActiveUseSequence ACTIVE_SEQUENCE = new ActiveUseSequence();
    /**
     * Counts the state requests sent since login, including the one sent by onLogin itself. The
     * retry loop in onClientTick stops once it reaches 6.
     */
    private static int loginSyncAttempts;
    /**
     * Ticks to wait before the next retry. It is only decremented while the retry condition before
     * it holds.
     */
    private static int loginSyncDelay;

    private ProgressionClientSetup() {
    }

    /**
     * The Jade overlay is only registered when that mod is loaded, so the class is never touched
     * otherwise.
     */
    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ProgressionClientSetup::setup);
        MinecraftForge.EVENT_BUS.register(ProgressionClientSetup.class);
        MinecraftForge.EVENT_BUS.register(ProgressionHud.class);
        MinecraftForge.EVENT_BUS.register(HeroStatsHud.class);
        MinecraftForge.EVENT_BUS.register(ActiveSkillsHud.class);
        MinecraftForge.EVENT_BUS.register(DisplayedCombatTooltip.class);
        MinecraftForge.EVENT_BUS.register(WorldThreatIconRenderer.class);
        MinecraftForge.EVENT_BUS.register(EliteMobRenderer.class);
        if (ModList.get().isLoaded("jade")) {
            JadeRpgOverlay.register();
        }
    }

    private static void setup(FMLClientSetupEvent event) {
        ClientRegistry.registerKeyBinding(OPEN);
        ClientRegistry.registerKeyBinding(USE_ACTIVE_V);

        ClientRegistry.registerKeyBinding(USE_ACTIVE_B);
        ClientRegistry.registerKeyBinding(USE_ACTIVE_G);
        ClientRegistry.registerKeyBinding(USE_ACTIVE_Y);
        ClientRegistry.registerKeyBinding(USE_ACTIVE_N);
        ClientRegistry.registerKeyBinding(TOGGLE_WORLD_THREAT);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handling only the END phase makes each tick do this work once instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.func_71410_x();
        // Retries while the snapshot is still loading. After login the delay is 40, and the
        // post-decrement compare succeeds on the 41st qualifying tick. Retries then repeat every
        // 41 ticks until attempts reaches 6, giving five retries on top of the login request.
        if (minecraft.field_71439_g != null && minecraft.func_147114_u() != null
                && ClientPassiveState.get().loading && loginSyncAttempts < 6
                && loginSyncDelay-- <= 0) {
            ClientPassiveState.request();
            loginSyncAttempts++;
            loginSyncDelay = 40;
        }

        // Each loop drains every queued press, so several presses in one tick are all handled.
        while (OPEN.func_151468_f()) {
            if (minecraft.field_71439_g != null && minecraft.func_147114_u() != null) {
                // Inside a world, the key closes any of the five progression screens. It opens the
                // summary only when no screen is shown, and leaves other screens alone.
                if (minecraft.field_71462_r instanceof ProgressionSummaryScreen
                        || minecraft.field_71462_r instanceof PassiveTreeScreen
                        || minecraft.field_71462_r instanceof ActiveSkillsScreen
                        || minecraft.field_71462_r instanceof MasterySchoolsScreen
                        || minecraft.field_71462_r instanceof TalentWeavesScreen) {
                    minecraft.func_147108_a(null);
                } else if (minecraft.field_71462_r == null) {
                    minecraft.func_147108_a(new ProgressionSummaryScreen());
                    ClientPassiveState.request();
                }
            } else if (minecraft.field_71462_r != null) {
                minecraft.func_147108_a(new ProgressionUiPreviewScreen());
            }
        }

        // Slots 0 to 4 map to V, B, G, Y and N. The letter is passed only so the not-equipped
        // feedback can name the key.
        while (USE_ACTIVE_V.func_151468_f()) {
            useActive(minecraft, 0, "V");
        }
        while (USE_ACTIVE_B.func_151468_f()) {
            useActive(minecraft, 1, "B");
        }
        while (USE_ACTIVE_G.func_151468_f()) {
            useActive(minecraft, 2, "G");
        }
        while (USE_ACTIVE_Y.func_151468_f()) {
            useActive(minecraft, 3, "Y");
        }
        while (USE_ACTIVE_N.func_151468_f()) {
            useActive(minecraft, 4, "N");
        }
        while (TOGGLE_WORLD_THREAT.func_151468_f()) {
            // toggle() returns the new visibility, which picks the shown or hidden message.
            boolean shown = WorldThreatIconRenderer.toggle();
            if (minecraft.field_71439_g != null) {
                minecraft.field_71439_g.func_146105_b(
                        new TranslationTextComponent(shown
                                ? "message.talrara.world_threat_shown"
                                : "message.talrara.world_threat_hidden"),
                        true);
            }
        }
    }

    @SubscribeEvent
    public static void onGuiKey(GuiScreenEvent.KeyboardKeyPressedEvent.Pre event) {
        // Only a bare O press matches. This checks the fixed key code rather than the OPEN
        // binding, so rebinding OPEN does not change it.
        if (event.getKeyCode() != GLFW.GLFW_KEY_O || event.getModifiers() != 0) {
            return;
        }
        // When the tree screen's search field has focus and the guard returns false, the event is
        // left alone so the letter reaches the search input.
        if (event.getGui() instanceof PassiveTreeScreen
                && !AtlasSearchInputGuard.shouldCloseFromAtlasKey(
                ((PassiveTreeScreen) event.getGui()).isSearchInputFocused(), true)) {
            return;
        }
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == null || minecraft.func_147114_u() == null) {
            // Outside a world, O toggles the preview screen unless a text field has focus.
            if (event.getGui().func_241217_q_() instanceof TextFieldWidget
                    && ((TextFieldWidget) event.getGui().func_241217_q_()).func_230999_j_()) {
                return;
            }
            // Canceling keeps the screen from also handling the key.
            minecraft.func_147108_a(event.getGui() instanceof ProgressionUiPreviewScreen
                    ? null : new ProgressionUiPreviewScreen());
            event.setCanceled(true);
            return;
        }
        // Inside a world, O closes any progression screen and consumes the key. Other screens are
        // untouched.
        if (event.getGui() instanceof ProgressionSummaryScreen
                || event.getGui() instanceof PassiveTreeScreen
                || event.getGui() instanceof ActiveSkillsScreen
                || event.getGui() instanceof MasterySchoolsScreen
                || event.getGui() instanceof TalentWeavesScreen) {
            minecraft.func_147108_a(null);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggedInEvent event) {
        // Resets the session, then sends one request immediately and arms the retry loop with one
        // attempt counted and a 40-tick delay.
        ACTIVE_SEQUENCE.reset();
        ClientGameClock.reset();
        WorldThreatIconRenderer.resetSession();
        loginSyncAttempts = 1;
        loginSyncDelay = 40;
        ClientPassiveState.request();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggedOutEvent event) {
        ACTIVE_SEQUENCE.reset();
        ClientGameClock.reset();
        WorldThreatIconRenderer.resetSession();
        // Zeroing the counters keeps retries from starting until the next login re-arms them, and
        // the passive state and quest journal are cleared.
        loginSyncAttempts = 0;
        loginSyncDelay = 0;
        ClientPassiveState.reset();
        ClientQuestJournal.reset();
    }

    /**
     * Fires the active skill in a slot, but only in a world with no screen open and once the state
     * is loaded.
     */
    private static void useActive(Minecraft minecraft, int slot, String key) {
        if (minecraft.field_71439_g == null || minecraft.func_147114_u() == null
                || minecraft.field_71462_r != null) {
            return;
        }
        ClientPassiveState.Snapshot snapshot = ClientPassiveState.get();
        if (snapshot.loading) {
            return;
        }
        // A negative id marks an empty slot. In that case the player gets feedback and nothing is
        // sent.
        if (snapshot.equippedActiveId(slot) < 0) {
            ActiveMasteryFeedback.notEquipped(key);
            return;
        }
        // The next sequence is derived from the last one the snapshot holds. A non-positive result
        // suppresses the send. The packet carries both revisions, so it matches the state the
        // client saw.
        long sequence = ACTIVE_SEQUENCE.next(snapshot.lastActiveSequence);
        if (sequence > 0L) {
            ProgressionNetwork.useActive(
                    slot, snapshot.revision, snapshot.loadoutRevision, sequence);
        }
    }
}
