// Stand-in for Minecraft's ISuggestionProvider: the static helpers that offer the candidates starting
// with what has been typed (ignoring case).
package net.minecraft.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/**
 * Filters candidates to those starting with the typed remainder, case ignored, then builds
 * suggestions.
 */
public interface ISuggestionProvider {
    static CompletableFuture<Suggestions> func_197005_b(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> func_197013_a(Stream<String> candidates, SuggestionsBuilder builder) {
        return func_197005_b(candidates::iterator, builder);
    }

    static CompletableFuture<Suggestions> func_197008_a(String[] candidates, SuggestionsBuilder builder) {
        return func_197005_b(Arrays.asList(candidates), builder);
    }
}
