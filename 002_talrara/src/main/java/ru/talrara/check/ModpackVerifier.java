package ru.talrara.check;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import ru.talrara.Config;
import ru.talrara.Messages;

/**
 * Сверка сборки: клиент присылает имена и SHA-256 своих файлов модов, сервер сравнивает их
 * со своими. Нет файла, другой хеш или нет отчёта вовремя — кик.
 */
public class ModpackVerifier {
    /** Limits of AuthNetwork's ModpackReportPacket. */
    public static final int MAX_FILES = 128;
    public static final int MAX_NAME_LENGTH = 260;
    public static final int MAX_HASH_LENGTH = 64;
    /** Time a client has after login to send its report. */
    private static final long REPORT_TIMEOUT_MS = 30_000L;

    /** Players who logged in and have not sent a matching report yet, with their deadline. */
    private static final Map<UUID, Long> DEADLINES = new HashMap<>();
    /** The server's own files, hashed once; null until first needed. */
    private static volatile Map<String, String> serverFiles;

    /** Same gate as ClientModCheck. */
    private static boolean enabled(MinecraftServer server) {
        return server != null && server.func_71262_S() && Config.MOD_CHECK_ENABLED.get();
    }

    @SubscribeEvent
    public void onServerStarted(FMLServerStartedEvent event) {
        // Hashed at start, so the first login does not wait for it on the server thread.
        if (enabled(event.getServer())) serverFiles();
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        if (!enabled(player.func_184102_h())) return;
        DEADLINES.put(player.func_110124_au(), System.currentTimeMillis() + REPORT_TIMEOUT_MS);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        DEADLINES.remove(event.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || DEADLINES.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        long now = System.currentTimeMillis();
        // Overdue entries are taken out first and kicked after the walk, since the logout a kick
        // causes removes from the same map.
        List<UUID> overdue = new ArrayList<>();
        for (Iterator<Map.Entry<UUID, Long>> it = DEADLINES.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Long> entry = it.next();
            if (now >= entry.getValue()) {
                overdue.add(entry.getKey());
                it.remove();
            }
        }
        for (UUID id : overdue) {
            ServerPlayerEntity player = server.func_184103_al().func_177451_a(id);
            if (player != null) {
                System.out.println("[TalraRa] Modpack check: no report from " + player.func_200200_C_().getString() + ".");
                kick(player);
            }
        }
    }

    /** Called on the server thread by AuthNetwork when a client's report arrives. */
    public static void acceptReport(ServerPlayerEntity player, Map<String, String> files) {
        if (!enabled(player.func_184102_h())) return;
        // The report arrived, so the timeout no longer applies; a mismatch kicks right here.
        DEADLINES.remove(player.func_110124_au());
        for (Map.Entry<String, String> own : serverFiles().entrySet()) {
            String reported = files.get(own.getKey());
            if (reported == null || !reported.equalsIgnoreCase(own.getValue())) {
                System.out.println("[TalraRa] Modpack check: " + player.func_200200_C_().getString()
                        + (reported == null ? " lacks " : " has another hash for ") + own.getKey() + ".");
                kick(player);
                return;
            }
        }
    }

    private static void kick(ServerPlayerEntity player) {
        player.field_71135_a.func_194028_b(Messages.comp("modpack_kick"));
    }

    private static Map<String, String> serverFiles() {
        Map<String, String> files = serverFiles;
        if (files == null) {
            files = Collections.unmodifiableMap(localModFiles());
            serverFiles = files;
        }
        return files;
    }

    /**
     * File name to lowercase SHA-256 hex of this side's mod files, as both client and server build
     * it. Only regular files count (a folder in a development run is skipped), the game's own jar
     * is left out since client and server jars differ, and names longer than the packet allows are
     * skipped. Sorted by name and cut at the packet's entry limit, so both sides keep the same
     * entries for the same files.
     */
    public static Map<String, String> localModFiles() {
        ModFileInfo game = ModList.get().getModFileById("minecraft");
        Map<String, String> sorted = new TreeMap<>();
        for (ModFileInfo info : ModList.get().getModFiles()) {
            if (info == game) continue;
            Path path = info.getFile().getFilePath();
            if (path == null || !Files.isRegularFile(path)) continue;
            String name = path.getFileName().toString();
            // The packet writes the name as UTF-8 with a cap of 260; checking the byte length
            // keeps within the cap however the characters encode.
            if (name.getBytes(StandardCharsets.UTF_8).length > MAX_NAME_LENGTH) continue;
            try {
                sorted.put(name, sha256(path));
            } catch (Exception error) {
                System.err.println("[TalraRa] Modpack check: cannot hash " + name + ": " + error.getMessage());
            }
        }
        Map<String, String> result = new TreeMap<>();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (result.size() >= MAX_FILES) break;
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private static String sha256(Path file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[65536];
        try (InputStream input = Files.newInputStream(file)) {
            int read;
            while ((read = input.read(buffer)) >= 0) {
                if (read > 0) digest.update(buffer, 0, read);
            }
        }
        // 32 bytes give 64 hex characters, the packet's hash cap.
        StringBuilder result = new StringBuilder(MAX_HASH_LENGTH);
        for (byte value : digest.digest()) {
            result.append(String.format(Locale.ROOT, "%02x", value));
        }
        return result.toString();
    }
}
