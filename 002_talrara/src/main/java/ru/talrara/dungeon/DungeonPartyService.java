/*
 * Tracks in-memory dungeon parties of up to five players from one clan, formed through invitations
 * that expire after two minutes. PARTIES maps each leader to an ordered member set that includes
 * the leader, and LEADER_BY_MEMBER maps each non-leader member back to their leader; accept and
 * leave update both maps together. invite and accept both purge expired invites first and check
 * clan membership again, since it may change between the two calls. Nothing here is persisted.
 */
package ru.talrara.dungeon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;

import ru.talrara.data.Clan;
import ru.talrara.data.ClanManager;

/** Invitation-backed, clan-only dungeon parties with a hard five-member cap. */
public final class DungeonPartyService {
    private static final long INVITE_TTL_MS = 120_000L;
    private static final Map<UUID, LinkedHashSet<UUID>> PARTIES = new HashMap<>();
    private static final Map<UUID, UUID> LEADER_BY_MEMBER = new HashMap<>();
    /**
     * Keyed by target, so a new invite to the same player replaces the pending one.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();

    private static final class Invite { final UUID leader; final long expiresAt; Invite(UUID leader, long expiresAt) { this.leader = leader; this.expiresAt = expiresAt; } }
    public enum Result { OK, SELF, NOT_SAME_CLAN, ALREADY_IN_PARTY, PARTY_FULL, NO_INVITE, EXPIRED, NOT_LEADER }

    private DungeonPartyService() {}

    public static Result invite(MinecraftServer server, UUID leader, UUID target) {
        cleanup();
        if (leader.equals(target)) return Result.SELF;
        // Members of someone else's party cannot invite. The party(leader) call below creates a
        // PARTIES entry for the inviter even if the invite is then rejected, after which
        // invitations sent to that player return ALREADY_IN_PARTY.
        if (LEADER_BY_MEMBER.containsKey(leader)) return Result.NOT_LEADER;
        if (party(leader).size() >= 5) return Result.PARTY_FULL;
        if (LEADER_BY_MEMBER.containsKey(target) || PARTIES.containsKey(target)) return Result.ALREADY_IN_PARTY;

        ClanManager manager = ClanManager.get(server);
        Clan leaderClan = manager.getClanOf(leader), targetClan = manager.getClanOf(target);
        // A leader with no clan fails here, and so does a target with no clan, because it cannot
        // equal a non-null leader clan; clans are compared by identity.
        if (leaderClan == null || leaderClan != targetClan) return Result.NOT_SAME_CLAN;
        INVITES.put(target, new Invite(leader, System.currentTimeMillis() + INVITE_TTL_MS));
        return Result.OK;
    }

    public static Result accept(MinecraftServer server, UUID target, UUID leader) {
        cleanup();
        // The invite is removed before the other checks, so a failed accept needs a fresh invite.
        Invite invite = INVITES.remove(target);
        if (invite == null || !invite.leader.equals(leader)) return Result.NO_INVITE;
        if (invite.expiresAt < System.currentTimeMillis()) return Result.EXPIRED;
        if (LEADER_BY_MEMBER.containsKey(target) || PARTIES.containsKey(target)) return Result.ALREADY_IN_PARTY;

        LinkedHashSet<UUID> party = party(leader);
        if (party.size() >= 5) return Result.PARTY_FULL;
        ClanManager manager = ClanManager.get(server);
        if (manager.getClanOf(target) == null || manager.getClanOf(target) != manager.getClanOf(leader)) return Result.NOT_SAME_CLAN;
        party.add(target);
        LEADER_BY_MEMBER.put(target, leader);
        return Result.OK;
    }

    /**
     * A member is removed from their leader's set. A leader dissolves the party and clears each
     * member's back-link. A player in neither map is left as is.
     */
    public static void leave(UUID player) {
        UUID leader = LEADER_BY_MEMBER.remove(player);
        if (leader != null) {
            LinkedHashSet<UUID> party = PARTIES.get(leader);
            if (party != null) party.remove(player);
        } else {
            LinkedHashSet<UUID> party = PARTIES.remove(player);
            if (party != null) for (UUID member : party) if (!member.equals(player)) LEADER_BY_MEMBER.remove(member);
        }
    }

    public static void clearParty(UUID leader) { leave(leader); }

    /**
     * Uses the given player's own id as the party key, and returns at most max online players in
     * join order with the leader first. Anyone offline or no longer in the leader's clan is
     * skipped.
     */
    public static List<ServerPlayerEntity> onlineParty(ServerPlayerEntity leader, int max) {
        LinkedHashSet<UUID> ids = party(leader.func_110124_au());
        List<ServerPlayerEntity> result = new ArrayList<>();
        Clan clan = ClanManager.get(leader.func_184102_h()).getClanOf(leader.func_110124_au());
        for (UUID id : ids) {
            if (result.size() >= max) break;
            ServerPlayerEntity p = leader.func_184102_h().func_184103_al().func_177451_a(id);
            if (p != null && ClanManager.get(leader.func_184102_h()).getClanOf(id) == clan) result.add(p);
        }
        return result;
    }

    public static List<UUID> memberIds(UUID player) {
        // A player who is not a member is treated as a leader, so someone without a party gets a
        // list holding only themselves, and a PARTIES entry is created for them.
        UUID leader = LEADER_BY_MEMBER.getOrDefault(player, player);
        return Collections.unmodifiableList(new ArrayList<>(party(leader)));
    }

    @Nullable
    public static UUID leaderOf(UUID member) { return LEADER_BY_MEMBER.get(member); }

    /**
     * Creates the party on first access with the leader as its first member, so the size cap of
     * five counts the leader.
     */
    private static LinkedHashSet<UUID> party(UUID leader) { return PARTIES.computeIfAbsent(leader, id -> { LinkedHashSet<UUID> set = new LinkedHashSet<>(); set.add(id); return set; }); }
    private static void cleanup() { long now = System.currentTimeMillis(); INVITES.values().removeIf(i -> i.expiresAt < now); }
}
