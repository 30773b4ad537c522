// Stand-in for Minecraft's LanguageMap: the en_us translation table, loaded from each namespace's lang file.
package net.minecraft.util.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class LanguageMap {
    private static final LanguageMap INSTANCE = new LanguageMap();

    private final Map<String, String> table = new HashMap<>();

    public static LanguageMap getInstance() {
        return INSTANCE;
    }

    /**
     * A key with no entry comes back as the key itself, as in Minecraft, but only en_us files are
     * ever loaded here.
     */
    public String translate(String key) {
        return table.getOrDefault(key, key);
    }

    public static void loadNamespaces(ClassLoader loader, Collection<String> namespaces) {
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(reader).getAsJsonObject().entrySet()) {
                            INSTANCE.table.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
