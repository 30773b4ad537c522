// Stand-in for Minecraft's PlayerProfileCache: the name and id of every player seen, kept in
// usercache.json in the run folder so offline players can be found by name or id.
package net.minecraft.server.management;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

public class PlayerProfileCache {
    private static final Gson GSON = new Gson();
    private final File file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public PlayerProfileCache(File file) {
        this.file = file;
        if (!file.exists()) return;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonArray entries = GSON.fromJson(reader, JsonArray.class);
            if (entries == null) return;
            for (JsonElement element : entries) {
                JsonObject entry = element.getAsJsonObject();
                UUID id = UUID.fromString(entry.get("uuid").getAsString());
                byId.put(id, new GameProfile(id, entry.get("name").getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    /** addEntry: remembers the profile and writes the cache. */
    public void func_152649_a(GameProfile profile) {
        byId.remove(profile.getId());
        byId.put(profile.getId(), profile);
        // Each entry holds only name and uuid, without the expiry date that the game's
        // usercache.json entries carry.
        JsonArray entries = new JsonArray();
        for (GameProfile known : byId.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", known.getName());
            entry.addProperty("uuid", known.getId().toString());
            entries.add(entry);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(entries, writer);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + file, e);
        }
    }

    /** getGameProfileForUsername: the profile of the name, ignoring case, or null. */
    public GameProfile func_152655_a(String name) {
        // Only names already in the cache are found, while the game's cache looks an unknown name
        // up online.
        String wanted = name.toLowerCase(Locale.ROOT);
        for (GameProfile profile : byId.values()) {
            if (profile.getName().toLowerCase(Locale.ROOT).equals(wanted)) return profile;
        }
        return null;
    }

    /** getProfileByUUID */
    public GameProfile func_152652_a(UUID id) {
        return byId.get(id);
    }
}
