package ru.talrara.client;

import java.util.Map;

import net.minecraft.client.Minecraft;

import ru.talrara.auth.AuthNetwork;
import ru.talrara.check.ModpackVerifier;

/**
 * Отправляет серверу имена и SHA-256 своих файлов модов для сверки сборки (ModpackVerifier).
 */
public final class ClientModpackReporter {

    private ClientModpackReporter() {}

    /** Called at client login. Hashing runs on its own daemon thread, not the render thread. */
    public static void send() {
        Thread worker = new Thread(ClientModpackReporter::hashAndSend, "TalraRa-Modpack-Report");
        // A daemon thread does not keep the game running if it is closed meanwhile.
        worker.setDaemon(true);
        worker.start();
    }

    private static void hashAndSend() {
        try {
            // The same list, hash and packet limits as the server builds for itself.
            Map<String, String> files = ModpackVerifier.localModFiles();
            // The player may have left while the files were hashed; then there is no one to tell.
            if (Minecraft.func_71410_x().func_147114_u() == null) return;
            AuthNetwork.sendModpackReport(files);
        } catch (RuntimeException error) {
            System.err.println("[TalraRa] Modpack report failed: " + error.getMessage());
        }
    }
}
