package ru.talrara.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

public class ClanManager extends WorldSavedData {

    private static final String DATA_NAME = "talrara_data";
    private static final int DATA_VERSION = 5;
    /**
     * 5 × 60 000 = 300 000 ms.
     */
    private static final long INVITE_TTL_MS = 5 * 60_000L;

    /** Приглашение со сроком истечения. */
    private static final class Invite {
        private final String clan;
        private final long expiresAt;
        private Invite(String clan, long expiresAt) { this.clan = clan; this.expiresAt = expiresAt; }
    }

    private final Map<String, Clan> clans = new HashMap<>();
    /** Индекс UUID клана -> ключ имени клана. */
    private final Map<java.util.UUID, String> clanById = new HashMap<>();
    /** Чанк -> ключ имени клана-владельца. */
    private final Map<Long, String> claimOwner = new HashMap<>();
    /** UUID игрока -> имя клана. O(1) на любую проверку владения. */
    private final Map<UUID, String> playerClan = new HashMap<>();
    /** Ожидающие приглашения. Персист -- переживёт рестарт сервера. */
    private final Map<UUID, Invite> invites = new HashMap<>();

    public ClanManager() { super(DATA_NAME); }

    public static ClanManager get(MinecraftServer server) {
        ServerWorld overworld = server.func_241755_D_();
        // The data lives in the overworld's storage, so the whole server shares one instance.
        return (ClanManager) overworld.func_217481_x().func_215752_a(ClanManager::new, DATA_NAME);
    }

    // ------------------------------------------------------------------
    // Read-only запросы. Никаких изменений -> не требуют пометки dirty.
    // ------------------------------------------------------------------
    @Nullable public Clan getClan(String name) { return clans.get(name.toLowerCase()); }
    @Nullable public Clan getClan(java.util.UUID clanId) {
        String name = clanById.get(clanId);
        return name == null ? null : clans.get(name);
    }
    @Nullable public Clan getClanOf(UUID player) { String n = playerClan.get(player); return n == null ? null : clans.get(n); }
    public Map<String, Clan> getAllClans() { return clans; }

    // ------------------------------------------------------------------
    // Мутации кланов. Возвращают boolean и сами помечают dirty при успехе.
    // ------------------------------------------------------------------
    /** Создаёт клан для лидера. Возвращает false, если имя занято или игрок уже в клане. */
    public boolean createClan(String name, UUID leader) {
        String key = name.toLowerCase();
        // Name keys are lowercased, so names differing only in case collide. Each player is in at
        // most one clan.
        if (clans.containsKey(key) || playerClan.containsKey(leader)) return false;
        Clan clan = new Clan(name, leader);
        // Every index must be updated together; lookups by id or player resolve through the name
        // key.
        clans.put(key, clan); clanById.put(clan.getClanId(), key); playerClan.put(leader, key); func_76185_a();
        return true;
    }

    /** Полностью удаляет клан и все его следы в индексах. */
    public void disbandClan(Clan clan) {
        String key = clan.getName().toLowerCase();
        // Invites to this clan are left in place. takeInvite then returns null for them, and
        // saving skips them.
        for (UUID m : clan.getMembers()) playerClan.remove(m);
        for (Long c : clan.getClaims()) claimOwner.remove(c);
        clans.remove(key); clanById.remove(clan.getClanId()); func_76185_a();
    }

    /** Добавляет игрока в клан. Удаляет его pending-invite (он сам закрыл вопрос). */
    public void joinClan(Clan clan, UUID player) {
        // A pending invite is removed whether or not it pointed to this clan.
        invites.remove(player);
        clan.addMember(player); playerClan.put(player, clan.getName().toLowerCase()); func_76185_a();
    }

    /** Удаляет игрока из клана. */
    public void leaveClan(Clan clan, UUID player) {
        clan.removeMember(player); playerClan.remove(player); func_76185_a();
    }

    // ------------------------------------------------------------------
    // Claim-баланс.
    // ------------------------------------------------------------------
    @Nullable public Clan getClaimOwner(ChunkPos pos) {
        String n = claimOwner.get(asLong(pos)); return n == null ? null : clans.get(n);
    }

    /** Назначает чанк клану. false -- уже чей-то (двойное назначение невозможно). */
    public boolean claimChunk(Clan clan, ChunkPos pos) {
        long k = asLong(pos);
        // claimOwner decides exclusivity; the clan's own claim set is updated only after this
        // check passes.
        if (claimOwner.containsKey(k)) return false;
        claimOwner.put(k, clan.getName().toLowerCase());
        clan.getClaims().add(k);
        func_76185_a();
        return true;
    }

    /** Снимает чанк, только если он принадлежит этому клану (защита от кросс-клан unclaim). */
    public boolean unclaimChunk(Clan clan, ChunkPos pos) {
        long k = asLong(pos);
        String owner = claimOwner.get(k);
        // Ownership is compared by lowercase name key, the same form claimChunk stored.
        if (owner == null || !owner.equals(clan.getName().toLowerCase())) return false;
        claimOwner.remove(k); clan.getClaims().remove(k); func_76185_a();
        return true;
    }

    /** Увеличивает число купленных слотов клана. */
    public void addPurchasedClaimSlot(Clan clan) {
        clan.addPurchasedClaimSlot();
        func_76185_a();
    }

    /** Единый long-ключ чанка. */
    public static long asLong(ChunkPos pos) { return (long) pos.field_77276_a & 0xFFFFFFFFL | ((long) pos.field_77275_b << 32); }

    // ------------------------------------------------------------------
    // Приглашения. Истекают сами.
    // ------------------------------------------------------------------
    /** Приглашение живёт ровно 5 минут. Новое приглашение заменяет старое. */
    public void invite(UUID player, Clan clan) {
        // One invite per player, so a new invite overwrites any earlier one, even from another
        // clan.
        invites.put(player, new Invite(clan.getName().toLowerCase(), System.currentTimeMillis() + INVITE_TTL_MS));
        func_76185_a();
    }

    /** Удаляет pending-invite. true -- можно было отклонить, false -- приглашения не было. */
    public boolean declineInvite(UUID player) {
        boolean removed = invites.remove(player) != null;
        if (removed) func_76185_a();
        return removed;
    }

    /** Читает приглашение, удаляет его независимо (протухшее тоже). @return null = нет живого приглашения. */
    @Nullable public Clan takeInvite(UUID player) {
        // The invite is consumed even when it has expired or its clan is gone, and the removal is
        // always marked dirty.
        Invite inv = invites.remove(player);
        if (inv == null) return null;
        func_76185_a();
        // Expiry is checked at read time; an invite expiring exactly now still counts here.
        return inv.expiresAt < System.currentTimeMillis() ? null : clans.get(inv.clan);
    }

    /** Передаёт главенство; старый лидер становится заместителем. */
    public boolean transferLeadership(Clan clan, UUID newLeader) {
        boolean changed = clan.transferLeadership(newLeader);
        if (changed) func_76185_a();
        return changed;
    }

    /** Единственный persistence-путь для повышения и понижения участника. */
    public boolean setRole(Clan clan, UUID player, Clan.Role role) {
        boolean changed = clan.setRole(player, role);
        if (changed) func_76185_a();
        return changed;
    }

    // ------------------------------------------------------------------
    // Сериализация.
    // ------------------------------------------------------------------
    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Every index is cleared so a repeated load does not mix old and new data.
        clans.clear(); clanById.clear(); claimOwner.clear(); playerClan.clear(); invites.clear();
        ListNBT list = nbt.func_150295_c("clans", 10);
        boolean migrated = false;
        for (int i = 0; i < list.size(); i++) {
            Clan c = Clan.readFromNBT(list.func_150305_b(i));
            // A duplicate clanId gets a fresh random one until it is unique. The flag set by
            // regenerateClanId then causes a dirty mark so the new id is saved.
            while (clanById.containsKey(c.getClanId())) {
                c.regenerateClanId();
            }
            migrated |= c.generatedClanIdDuringLoad();
            String key = c.getName().toLowerCase();
            clans.put(key, c);
            clanById.put(c.getClanId(), key);
            for (UUID m : c.getMembers()) playerClan.put(m, key);
            for (Long l : c.getClaims()) claimOwner.put(l, key);
        }
        if (migrated) func_76185_a();
        ListNBT invList = nbt.func_150295_c("invites", 10);
        long now = System.currentTimeMillis();
        for (int i = 0; i < invList.size(); i++) {
            CompoundNBT t = invList.func_150305_b(i);
            long exp = t.func_74763_f("expiresAt");
            // отбрасываем протухшие и приглашения в несуществующие кланы
            String ic = t.func_74779_i("clan");
            // Only invites that are unexpired and point to a clan already loaded are restored.
            if (exp > now && clans.containsKey(ic)) invites.put(t.func_186857_a("player"), new Invite(ic, exp));
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        nbt.func_74768_a("dataVersion", DATA_VERSION);
        ListNBT list = new ListNBT();
        for (Clan c : clans.values()) list.add(c.writeToNBT());
        nbt.func_218657_a("clans", list);
        ListNBT invList = new ListNBT();
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, Invite> e : invites.entrySet()) {
            // не сохраняем протухшие и приглашения к уничтоженным кланам
            if (e.getValue().expiresAt <= now || !clans.containsKey(e.getValue().clan)) continue;
            CompoundNBT t = new CompoundNBT();
            t.func_186854_a("player", e.getKey()); t.func_74778_a("clan", e.getValue().clan);
            t.func_74772_a("expiresAt", e.getValue().expiresAt); invList.add(t);
        }
        nbt.func_218657_a("invites", invList);
        return nbt;
    }
}
