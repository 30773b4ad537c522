/*
 * Holds one passive-tree node: its identity, texts, classification, icon, position and the effect
 * amounts it grants. It also holds an adjacency set that code in this package fills through
 * connect.
 */
package ru.talrara.progression.passive;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class PassiveNode {
    public enum Type { START, SMALL, NOTABLE, KEYSTONE, MASTERY, CAPSTONE }
    public enum Sector { ASSAULT, GUARD, HUNT, ARCANE, CRAFT, WANDERER, SETTLEMENT }
    public final String id;
    public final String name;
    public final String description;
    public final Type type;
    public final Sector sector;
    public final Mechanics mechanic;
    public final int clusterIndex;
    public final TalentRole role;
    public final int iconIndex, x, y;
    public final Map<PassiveEffect, Double> effects;
    private final Set<String> neighbours = new LinkedHashSet<>();

    PassiveNode(String id, String name, String description, Type type, Sector sector, Mechanics mechanic, int clusterIndex, TalentRole role, int iconIndex, int x, int y, Map<PassiveEffect, Double> effects) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.sector = sector;
        this.mechanic = mechanic;
        // Only clusterIndex, role and iconIndex are validated; the other fields, including x and
        // y, are stored as given.
        if (clusterIndex < 0 || clusterIndex >= 10) throw new IllegalArgumentException("Cluster index must be 0..9");
        this.clusterIndex = clusterIndex;
        this.role = Objects.requireNonNull(role, "role");
        if (iconIndex < 0 || iconIndex >= 128) throw new IllegalArgumentException("Talent icon index must be 0..127");
        this.iconIndex = iconIndex;
        this.x = x;
        this.y = y;
        // The effects are copied into an EnumMap, so later changes to the caller's map don't reach
        // the node. Under the EnumMap copy constructor, an empty map that is not itself an EnumMap
        // throws IllegalArgumentException.
        this.effects = Collections.unmodifiableMap(new EnumMap<>(effects));
    }

    /**
     * Self-links are ignored and duplicates collapse in the insertion-ordered set. The edge is
     * added only on this node, so a two-way link needs a call on each side.
     */
    void connect(String id) { if (!this.id.equals(id)) neighbours.add(id); }
    /**
     * The returned view is read-only but reflects later connect calls.
     */
    public Set<String> neighbours() { return Collections.unmodifiableSet(neighbours); }
}
