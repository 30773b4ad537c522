/*
 * Sets fixed values in the RPG Attribute System JSON configs under the motp config folder:
 * settings, item lock, drop rate and ten attribute files. apply hands each path and an edit to
 * updateExisting. updateExisting skips absent files, parses the JSON object, runs the edit, and
 * writes the file back only when the pretty-printed text changed. The write goes through a sibling
 * temporary file that then replaces the original.
 */
package ru.talrara.compat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import net.minecraftforge.fml.loading.FMLPaths;

/** Adjusts existing RPG Attribute System config files in place. */
public final class RpgAttributeConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private RpgAttributeConfig() {}

    public static void apply() {
        Path root = FMLPaths.CONFIGDIR.get().resolve("motp");
        // One try block covers every file, so the first IOException or runtime failure stops all
        // files after it. A root that is not a JSON object is one such failure. Files already
        // written stay changed.
        try {
            updateExisting(root.resolve("settings.json"), object -> {
                object.addProperty("max_player_level", 50);
                object.addProperty("global_stats_ui_color", "§4");
            });
            updateExisting(root.resolve("items_lock.json"), object -> {
                object.addProperty("enabled", false);
                object.addProperty("show_tooltip", false);
                object.add("items_list", new JsonArray());
            });
            updateExisting(root.resolve("droprate.json"), object -> object.addProperty("default_vp_rates", 0.5));

            for (int index = 1; index <= 10; index++) {
                // attribute_1.json gets 34 and attribute_2.json through attribute_10.json get 50.
                // The value sits in its own local so the lambda can capture it.
                int maximum = index == 1 ? 34 : 50;
                updateExisting(root.resolve("attributes").resolve("attribute_" + index + ".json"), object -> {
                    object.addProperty("max_level", maximum);
                    repairFormattingCode(object, "tip_to_display");
                });
            }
        } catch (IOException | RuntimeException error) {
            System.err.println("[TalraRa] Cannot synchronize RPG Attribute System config: " + error.getMessage());
        }
    }

    /**
     * Replaces mis-decoded sequences in front of the section sign with the plain formatting
     * symbol; values that are already correct are left unchanged.
     */
    private static void repairFormattingCode(JsonObject object, String property) {
        if (!object.has(property) || !object.get(property).isJsonPrimitive()
                || !object.get(property).getAsJsonPrimitive().isString()) {
            return;
        }
        String value = object.get(property).getAsString();
        // The longest sequence is replaced first because it ends with the second one. In the
        // reverse order its leading characters would be left in front of the section sign.
        String repaired = value.replace("Р’В§", "§").replace("В§", "§").replace("Â§", "§");
        if (!value.equals(repaired)) {
            object.addProperty(property, repaired);
        }
    }

    private static void updateExisting(Path file, Consumer<JsonObject> change) throws IOException {
        if (!Files.isRegularFile(file)) {
            System.err.println("[TalraRa] RPG config is absent, leaving it untouched: " + file.getFileName());
            return;
        }
        JsonObject object = new JsonParser()
                .parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // Both sides use the same pretty-printer, so an edit that only sets values already present
        // counts as no change. The file is then neither rewritten nor reformatted.
        String before = GSON.toJson(object);
        change.accept(object);
        String after = GSON.toJson(object);
        if (before.equals(after)) {
            return;
        }
        // The temporary file sits next to the target so the move stays in one directory. If
        // ATOMIC_MOVE is not supported, the plain replacing move is used instead.
        Path temporary = file.resolveSibling(file.getFileName() + ".rafinc.tmp");
        Files.write(temporary, (after + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
        try {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
