/*
 * Keeps a server-wide, case-insensitive account table and saves it as a list of compound entries.
 * Each account holds a salted PBKDF2-SHA256 hash, a non-negative balance, a last-login time and an
 * IP session with an expiry. Callers register and verify passwords, open and check sessions, move
 * balance, and read sorted lists. Every public method synchronizes on the instance, and each
 * change calls func_76185_a. Loading rebuilds the map from saved entries and drops malformed ones.
 */
package ru.talrara.auth;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

/**
 * Server-wide account database. Passwords are salted and hashed with PBKDF2-SHA256.
 */
public final class AuthData extends WorldSavedData {
    /**
     * One player's record, looked up by the lowercased name but keeping the original spelling. The
     * salt and hash belong together: the hash is only meaningful with the salt it was derived
     * from. An empty sessionIp means no open session.
     */
    public static final class Account {
        private String name;
        private byte[] salt;
        private byte[] hash;
        private int balance;
        private long lastJoinAt;
        private String sessionIp;
        private long sessionExpiresAt;

        private Account(String name, byte[] salt, byte[] hash, int balance, long lastJoinAt,
                String sessionIp, long sessionExpiresAt) {
            this.name = name;
            this.salt = salt;
            this.hash = hash;
            this.balance = balance;
            this.lastJoinAt = lastJoinAt;
            this.sessionIp = sessionIp;
            this.sessionExpiresAt = sessionExpiresAt;
        }

        public String getName() { return name; }
        public int getBalance() { return balance; }
        public long getLastJoinAt() { return lastJoinAt; }
    }

    private static final String DATA_NAME = "rafinc_auth";
    /**
     * The iteration count is not stored per account, so changing it makes every existing hash fail
     * in verify.
     */
    private static final int ITERATIONS = 120_000;
    private static final int INITIAL_BALANCE = 50;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Account> accounts = new HashMap<>();

    public AuthData() {
        super(DATA_NAME);
    }

    /**
     * Looks up the shared instance through the overworld, passing the no-argument constructor and
     * DATA_NAME.
     */
    public static AuthData get(MinecraftServer server) {
        ServerWorld overworld = server.func_241755_D_();
        return overworld.func_217481_x().func_215752_a(AuthData::new, DATA_NAME);
    }

    /**
     * Locale.ROOT keeps case folding the same whatever the server's default locale is, so "Steve"
     * and "STEVE" map to one key.
     */
    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    public synchronized boolean isRegistered(String name) {
        return accounts.containsKey(key(name));
    }

    /**
     * Returns false without changing anything if the name exists in any letter case. New accounts
     * start with INITIAL_BALANCE, lastJoinAt 0 and no session.
     */
    public synchronized boolean register(String name, String password) {
        String k = key(name);
        if (accounts.containsKey(k)) {
            return false;
        }
        // A fresh 24-byte salt, which passes the 16-byte minimum that loading requires.
        byte[] salt = new byte[24];
        RANDOM.nextBytes(salt);
        accounts.put(k, new Account(name, salt, derive(password, salt), INITIAL_BALANCE,
                0L, "", 0L));
        func_76185_a();
        return true;
    }

    public synchronized boolean verify(String name, String password) {
        Account account = accounts.get(key(name));
        // Re-derives from the stored salt and compares byte arrays with MessageDigest.isEqual; an
        // unknown name gives false without deriving.
        return account != null && MessageDigest.isEqual(account.hash, derive(password, account.salt));
    }

    public synchronized int getBalance(String name) {
        Account account = accounts.get(key(name));
        return account == null ? 0 : account.balance;
    }

    public synchronized Account getAccount(String name) {
        return accounts.get(key(name));
    }

    public synchronized void recordLogin(String name, long timestamp) {
        Account account = accounts.get(key(name));
        if (account == null) {
            return;
        }
        // Taking the maximum stops an older timestamp from moving the recorded time backwards.
        account.lastJoinAt = Math.max(account.lastJoinAt, timestamp);
        func_76185_a();
    }

    public synchronized void openSession(String name, String ip, long expiresAt) {
        Account account = accounts.get(key(name));
        if (account == null) {
            return;
        }
        // A null IP becomes empty, and hasValidSession treats an empty IP as having no session.
        account.sessionIp = ip == null ? "" : ip;
        account.sessionExpiresAt = Math.max(0L, expiresAt);
        func_76185_a();
    }

    /**
     * Needs an exact IP match and an expiry strictly after now; when expiresAt equals now, the
     * session counts as expired.
     */
    public synchronized boolean hasValidSession(String name, String ip, long now) {
        Account account = accounts.get(key(name));
        return account != null
                && !account.sessionIp.isEmpty()
                && account.sessionIp.equals(ip)
                && account.sessionExpiresAt > now;
    }

    public synchronized boolean take(String name, int amount) {
        Account account = accounts.get(key(name));
        // Rejects negative amounts and overdrafts, leaving the balance as it was; taking the whole
        // balance is allowed and leaves 0.
        if (account == null || amount < 0 || account.balance < amount) {
            return false;
        }
        account.balance -= amount;
        func_76185_a();
        return true;
    }

    /**
     * Accepts negative amounts and clamps the result to 0..Integer.MAX_VALUE: balance 10 with -25
     * gives 0, and MAX_VALUE-5 with +10 gives MAX_VALUE. Returns the new balance, or 0 for an
     * unknown name.
     */
    public synchronized int add(String name, int amount) {
        Account account = accounts.get(key(name));
        if (account == null || amount == 0) {
            return account == null ? 0 : account.balance;
        }
        // The long arithmetic keeps the sum from wrapping before it is clamped.
        long next = Math.max(0L, Math.min(Integer.MAX_VALUE, (long) account.balance + amount));
        account.balance = (int) next;
        func_76185_a();
        return account.balance;
    }

    /**
     * Highest balance first, with ties ordered by case-sensitive name. The list is a copy, but the
     * Account objects in it are the live ones.
     */
    public synchronized List<Account> richest() {
        List<Account> result = new ArrayList<>(accounts.values());
        result.sort(Comparator.comparingInt(Account::getBalance).reversed()
                .thenComparing(Account::getName));
        return result;
    }

    public synchronized List<Account> accountsSnapshot() {
        List<Account> result = new ArrayList<>(accounts.values());
        result.sort(Comparator.comparing(Account::getName, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * A 256-bit key gives a 32-byte hash, the minimum length loading accepts. clearPassword runs
     * even when derivation fails, and any failure becomes an IllegalStateException.
     */
    private static byte[] derive(String password, byte[] salt) {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(spec).getEncoded();
        } catch (Exception error) {
            throw new IllegalStateException("PBKDF2 is unavailable", error);
        } finally {
            spec.clearPassword();
        }
    }

    @Override
    public synchronized void func_76184_a(CompoundNBT nbt) {
        // Clearing first makes a load replace the map instead of merging into it.
        accounts.clear();
        ListNBT list = nbt.func_150295_c("accounts", 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundNBT entry = list.func_150305_b(index);
            String name = entry.func_74779_i("name");
            byte[] salt = entry.func_74770_j("salt");
            byte[] hash = entry.func_74770_j("hash");
            // Entries with no name, a salt under 16 bytes or a hash under 32 bytes are skipped.
            // Negative numbers are raised to 0, and when two names differ only in case, the later
            // entry wins.
            if (!name.isEmpty() && salt.length >= 16 && hash.length >= 32) {
                accounts.put(key(name), new Account(name, salt, hash, Math.max(0, entry.func_74762_e("balance")),
                        Math.max(0L, entry.func_74763_f("lastJoinAt")),
                        entry.func_74779_i("sessionIp"),
                        Math.max(0L, entry.func_74763_f("sessionExpiresAt"))));
            }
        }
    }

    @Override
    public synchronized CompoundNBT func_189551_b(CompoundNBT nbt) {
        ListNBT list = new ListNBT();
        for (Account account : accounts.values()) {
            CompoundNBT entry = new CompoundNBT();
            entry.func_74778_a("name", account.name);
            entry.func_74773_a("salt", account.salt);
            entry.func_74773_a("hash", account.hash);
            entry.func_74768_a("balance", account.balance);
            entry.func_74772_a("lastJoinAt", account.lastJoinAt);
            entry.func_74778_a("sessionIp", account.sessionIp);
            entry.func_74772_a("sessionExpiresAt", account.sessionExpiresAt);
            list.add(entry);
        }
        nbt.func_218657_a("accounts", list);
        return nbt;
    }
}
