/*
 * Holds one clan's saved state: its name, id, leader, members with ranked roles, claimed chunk
 * keys, bought claim slots, influence and an optional home point. Influence awards are keyed by
 * operation id, so an award that is applied again returns its first marker and is not counted
 * twice. Expired award markers are pruned before an award is applied, before writing and while
 * reading. writeToNBT and readFromNBT convert the state to and from an NBT compound, and reading
 * repairs old data: it derives a missing id, drops roles for non-members and forces the leader
 * into the members as OWNER.
 */
package ru.talrara.data;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;

import ru.talrara.progression.AppliedRewardMarker;
import ru.talrara.progression.RewardSourceType;

public class Clan {

    private String name;
    private UUID clanId;
    private UUID leader;

    /** Точка дома клана. */
    public static final class Home {
        public final String dimension;
        public final double x, y, z;
        public final float yaw, pitch;
        public Home(String d, double x, double y, double z, float yaw, float pitch) {
            this.dimension = d; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
        }
    }

    /**
     * hasRole compares these rank numbers, so a higher rank passes every lower minimum, e.g.
     * DEPUTY (3) passes OFFICER (2).
     */
    public enum Role {
        RECRUIT(0, "рекрут"), MEMBER(1, "участник"), OFFICER(2, "офицер"),
        DEPUTY(3, "заместитель"), OWNER(4, "владелец");

        private final int rank;
        private final String displayName;

        Role(int rank, String displayName) {
            this.rank = rank;
            this.displayName = displayName;
        }

        public int getRank() { return rank; }
        public String getDisplayName() { return displayName; }

        /**
         * Matches the constant name, not the display name, ignoring case ("officer" gives
         * OFFICER). It returns null for unknown text and for null, because equalsIgnoreCase(null)
         * is false.
         */
        public static Role parse(String value) {
            for (Role role : values()) {
                if (role.name().equalsIgnoreCase(value)) return role;
            }
            return null;
        }
    }

    private final Set<UUID> members = new HashSet<>();

    /** Роли участников клана. В старых сохранениях участник без роли читается как участник. */
    private final Map<UUID, Role> roles = new HashMap<>();
    /**
     * Chunk keys use the same packing as ClanManager.asLong: the first coordinate is in the low 32
     * bits and the second is in the high 32 bits.
     */
    private final Set<Long> claims = new HashSet<>();
    private int purchasedClaimSlots;
    private long influence;
    /**
     * Keyed by operationId; a key that is present blocks a repeated award until its marker expires
     * and is pruned.
     */
    private final Map<String, AppliedRewardMarker> appliedInfluenceAwards = new HashMap<>();
    private Home home;
    /**
     * Set when the id is derived or regenerated while loading, so the owner can tell the data
     * changed and must be saved.
     */
    private boolean generatedClanIdDuringLoad;

    public Clan(String name, UUID leader) {
        this.clanId = UUID.randomUUID();
        this.name = name;
        this.leader = leader;
        members.add(leader);
        roles.put(leader, Role.OWNER);
    }

    /** Используется только readFromNBT. */
    private Clan() {}

    public String getName() { return name; }
    public UUID getClanId() { return clanId; }
    public UUID getLeader() { return leader; }
    public Set<UUID> getMembers() { return members; }
    public Set<Long> getClaims() { return claims; }
    public int getPurchasedClaimSlots() { return purchasedClaimSlots; }
    /**
     * A negative base counts as 0, so base -3 with 2 bought slots gives a limit of 2.
     */
    public int getClaimLimit(int baseLimit) { return Math.max(0, baseLimit) + purchasedClaimSlots; }
    public void addPurchasedClaimSlot() { purchasedClaimSlots++; }
    public long getInfluence() { return influence; }
    /**
     * Saturates in both directions: gains stop at Long.MAX_VALUE and losses stop at 0. For
     * example, influence 10 with amount -25 gives max(-25, -10) = -10, so the result is 0.
     */
    long addInfluence(long amount) {
        if (amount >= 0L) influence += Math.min(amount, Long.MAX_VALUE - influence);
        else influence = Math.max(0L, influence + Math.max(amount, -influence));
        return influence;
    }
    /**
     * Pruning runs first, so an operation id whose marker has expired is applied again as new. A
     * negative amount adds nothing, but the marker still records the raw amount. For example,
     * influence 100 with amount 50 gives a marker with before 100 and after 150.
     */
    public AppliedRewardMarker applyInfluenceAward(String operationId, long amount, long now,
                                                   long retainUntil, RewardSourceType sourceType,
                                                   String sourceId, String periodKey) {
        pruneExpiredAwards(now);
        AppliedRewardMarker existing = appliedInfluenceAwards.get(operationId);
        if (existing != null) {
            return existing;
        }
        long before = influence;
        influence += Math.min(Math.max(0L, amount), Long.MAX_VALUE - influence);
        AppliedRewardMarker marker = new AppliedRewardMarker(operationId, before, influence, now,
                retainUntil, sourceType, sourceId, periodKey, amount);
        appliedInfluenceAwards.put(operationId, marker);
        return marker;
    }
    public AppliedRewardMarker findInfluenceAward(String operationId) {
        return appliedInfluenceAwards.get(operationId);
    }
    /**
     * Only an unknown operation is taken in. Its balance can raise influence but never lower it,
     * and ids that are already recorded leave both the map and the influence unchanged.
     */
    public void reconcileInfluenceAward(AppliedRewardMarker marker) {
        if (!appliedInfluenceAwards.containsKey(marker.operationId)) {
            influence = Math.max(influence, marker.balance);
            appliedInfluenceAwards.put(marker.operationId, marker);
        }
    }
    boolean generatedClanIdDuringLoad() { return generatedClanIdDuringLoad; }
    void regenerateClanId() { clanId = UUID.randomUUID(); generatedClanIdDuringLoad = true; }
    public Home getHome() { return home; }
    public void setHome(Home home) { this.home = home; }

    public boolean isLeader(UUID uuid) { return leader.equals(uuid); }
    public boolean isMember(UUID uuid) { return members.contains(uuid); }
    /**
     * Any uuid without a role, including a non-member, reads as RECRUIT, the lowest rank.
     */
    public Role getRole(UUID uuid) { return roles.getOrDefault(uuid, Role.RECRUIT); }
    public boolean hasRole(UUID uuid, Role minimum) { return getRole(uuid).rank >= minimum.rank; }

    /**
     * A player who is already a member is reset to RECRUIT.
     */
    public void addMember(UUID uuid) {
        members.add(uuid);
        roles.put(uuid, Role.RECRUIT);
    }

    /**
     * The role is dropped together with membership, so a player who rejoins starts again from
     * addMember's RECRUIT.
     */
    public void removeMember(UUID uuid) {
        members.remove(uuid);
        roles.remove(uuid);
    }

    /** Владелец назначается только передачей главенства, чтобы в клане была ровно одна вершина. */
    public boolean setRole(UUID uuid, Role role) {
        // Refuses non-members, the OWNER role and the leader itself, so the leader's OWNER role
        // cannot be changed here.
        if (!members.contains(uuid) || role == Role.OWNER || uuid.equals(leader)) return false;
        roles.put(uuid, role);
        return true;
    }

    public boolean transferLeadership(UUID newLeader) {
        // The old leader drops to DEPUTY before the new leader gets OWNER, which leaves exactly
        // one OWNER.
        if (!members.contains(newLeader) || newLeader.equals(leader)) return false;
        roles.put(leader, Role.DEPUTY);
        leader = newLeader;
        roles.put(newLeader, Role.OWNER);
        return true;
    }

    public CompoundNBT writeToNBT() {
        // Pruning before the write keeps expired markers out of the save.
        pruneExpiredAwards(System.currentTimeMillis());
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("name", name);
        tag.func_186854_a("clanId", clanId);
        tag.func_186854_a("leader", leader);

        ListNBT mList = new ListNBT();
        for (UUID u : members) mList.add(StringNBT.func_229705_a_(u.toString()));
        tag.func_218657_a("members", mList);

        ListNBT roleList = new ListNBT();
        for (Map.Entry<UUID, Role> entry : roles.entrySet()) {
            CompoundNBT roleTag = new CompoundNBT();
            roleTag.func_186854_a("player", entry.getKey());
            roleTag.func_74778_a("role", entry.getValue().name());
            roleList.add(roleTag);
        }
        tag.func_218657_a("roles", roleList);

        // ChunkPos как long = два int -> храним парами int[], компактно.
        int[] cl = new int[claims.size() * 2];
        int i = 0;
        // Each key becomes a low int followed by a high int; for example, key 0x00000002FFFFFFFF
        // is stored as the pair [-1, 2].
        for (long l : claims) {
            cl[i++] = (int) (l & 0xFFFFFFFFL);
            cl[i++] = (int) ((l >> 32) & 0xFFFFFFFFL);
        }
        tag.func_74783_a("claims", cl);
        tag.func_74768_a("purchasedClaimSlots", purchasedClaimSlots);
        tag.func_74772_a("influence", influence);
        ListNBT awards = new ListNBT();
        for (AppliedRewardMarker marker : appliedInfluenceAwards.values()) awards.add(marker.write());
        tag.func_218657_a("appliedInfluenceAwards", awards);

        // With no home set, no "home" tag is written, and reading then leaves home null.
        if (home != null) {
            CompoundNBT h = new CompoundNBT();
            h.func_74778_a("dimension", home.dimension);
            h.func_74780_a("x", home.x);
            h.func_74780_a("y", home.y);
            h.func_74780_a("z", home.z);
            h.func_74776_a("yaw", home.yaw);
            h.func_74776_a("pitch", home.pitch);
            tag.func_218657_a("home", h);
        }
        return tag;
    }

    public static Clan readFromNBT(CompoundNBT tag) {
        Clan c = new Clan();
        c.name = tag.func_74779_i("name");
        c.leader = tag.func_186857_a("leader");
        // Old saves without an id get one derived from the name and the leader, so each load of
        // the same save produces the same id.
        if (tag.func_186855_b("clanId")) {
            c.clanId = tag.func_186857_a("clanId");
        } else {
            c.clanId = legacyClanId(c.name, c.leader);
            c.generatedClanIdDuringLoad = true;
        }
        // Type 8 selects string elements and type 10 selects compound elements; elements of any
        // other type are not read.
        ListNBT mList = tag.func_150295_c("members", 8);
        for (int i = 0; i < mList.size(); i++) c.members.add(UUID.fromString(mList.func_150307_f(i)));
        ListNBT roleList = tag.func_150295_c("roles", 10);
        for (int i = 0; i < roleList.size(); i++) {
            CompoundNBT roleTag = roleList.func_150305_b(i);
            UUID player = roleTag.func_186857_a("player");
            Role role = Role.parse(roleTag.func_74779_i("role"));
            // Roles for players who are not in the member list, or with names that do not parse,
            // are discarded.
            if (role != null && c.members.contains(player)) c.roles.put(player, role);
        }
        for (UUID member : c.members) c.roles.putIfAbsent(member, Role.MEMBER);
        // This runs after the MEMBER defaults, so OWNER replaces any stored role the leader had,
        // and a leader missing from the list is added.
        c.members.add(c.leader);
        c.roles.put(c.leader, Role.OWNER);
        int[] cl = tag.func_74759_k("claims");
        // A trailing unpaired int is ignored. Masking the low int stops a negative value from
        // sign-extending into the high half.
        for (int i = 0; i + 1 < cl.length; i += 2) {
            long l = (cl[i] & 0xFFFFFFFFL) | ((long) cl[i + 1] << 32);
            c.claims.add(l);
        }
        // Negative stored values are raised to zero.
        c.purchasedClaimSlots = Math.max(0, tag.func_74762_e("purchasedClaimSlots"));
        c.influence = Math.max(0L, tag.func_74763_f("influence"));
        ListNBT awards = tag.func_150295_c("appliedInfluenceAwards", 10);
        long now = System.currentTimeMillis();
        for (int i = 0; i < awards.size(); i++) {
            AppliedRewardMarker marker = AppliedRewardMarker.read(awards.func_150305_b(i));
            // Long.MAX_VALUE means keep forever, and putIfAbsent keeps the first of several
            // markers that share an operation id.
            if (marker != null && (marker.retainUntil == Long.MAX_VALUE || marker.retainUntil > now)) {
                c.appliedInfluenceAwards.putIfAbsent(marker.operationId, marker);
            }
        }
        if (tag.func_150297_b("home", 10)) {
            CompoundNBT h = tag.func_74775_l("home");
            c.home = new Home(h.func_74779_i("dimension"), h.func_74769_h("x"),
                    h.func_74769_h("y"), h.func_74769_h("z"), h.func_74760_g("yaw"), h.func_74760_g("pitch"));
        }
        return c;
    }

    /**
     * A marker is removed once now reaches its retainUntil, unless retainUntil is Long.MAX_VALUE.
     */
    private void pruneExpiredAwards(long now) {
        Iterator<AppliedRewardMarker> iterator = appliedInfluenceAwards.values().iterator();
        while (iterator.hasNext()) {
            AppliedRewardMarker award = iterator.next();
            if (award.retainUntil != Long.MAX_VALUE && award.retainUntil <= now) iterator.remove();
        }
    }

    /**
     * Builds a name-based UUID from the lowercased name and the leader, so "Foo" and "foo" with
     * the same leader produce the same id.
     */
    private static UUID legacyClanId(String name, UUID leader) {
        String stableKey = "talrara:legacy-clan:" + name.toLowerCase(Locale.ROOT) + ':' + leader;
        return UUID.nameUUIDFromBytes(stableKey.getBytes(StandardCharsets.UTF_8));
    }
}
