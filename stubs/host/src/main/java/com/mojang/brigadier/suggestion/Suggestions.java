// Stand-in for Brigadier's Suggestions: the sorted, de-duplicated texts offered for a range.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(new StringRange(0, 0), List.of());

    private final StringRange range;
    private final List<Suggestion> list;

    public Suggestions(StringRange range, List<Suggestion> list) {
        this.range = range;
        this.list = list;
    }

    public StringRange getRange() {
        return range;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public static Suggestions merge(Collection<Suggestions> all) {
        List<Suggestion> suggestions = new ArrayList<>();
        for (Suggestions each : all) {
            suggestions.addAll(each.list);
        }
        return create(suggestions);
    }

    public static Suggestions create(Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) {
            return EMPTY;
        }
        TreeMap<String, Suggestion> byText = new TreeMap<>(
            String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion suggestion : suggestions) {
            // Each suggestion keeps its own range; Brigadier's create also takes the command text
            // and widens every suggestion to the merged range before removing duplicates.
            byText.putIfAbsent(suggestion.getText(), suggestion);
            start = Math.min(start, suggestion.getRange().getStart());
            end = Math.max(end, suggestion.getRange().getEnd());
        }
        return new Suggestions(new StringRange(start, end), new ArrayList<>(byText.values()));
    }
}
