/*
 * Assigns skins to players through the ReSkin mod, which is found by reflection at runtime. apply
 * builds an expiring HMAC-signed URL for the skin endpoint from environment settings.
 * applyExternal accepts a user-supplied link only after validateExternalUrl checks its form and
 * host. Both hand the URL to assignUrl. A missing secret or a missing ReSkin is reported once per
 * process through static flags. Other failures are logged rather than thrown, except validation
 * errors in applyExternal.
 */
package ru.talrara.auth;

import java.lang.reflect.Method;
import java.net.IDN;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;

public final class WebsiteSkinSync {
    /**
     * One day, 86400 seconds, added to the current epoch second to give the link's expiry.
     */
    private static final long URL_TTL_SECONDS = 24L * 60L * 60L;
    private static final String DEFAULT_ENDPOINT = "https://skins.example/api/v1/game/skin";

    /**
     * Keeps each "disabled" message to its first occurrence; neither flag is ever reset.
     */
    private static boolean missingSecretReported;
    private static boolean missingReSkinReported;

    private WebsiteSkinSync() {}

    public static void apply(ServerPlayerEntity player) {
        String secret = environment("RAF_GAME_SKIN_SECRET");
        // A secret shorter than 32 characters counts as missing, so nothing is assigned.
        if (secret == null || secret.length() < 32) {
            if (!missingSecretReported) {
                missingSecretReported = true;
                System.err.println("[TalraRa] Website skin sync is disabled: RAF_GAME_SKIN_SECRET is missing.");
            }
            return;
        }

        String endpoint = environment("RAF_GAME_SKIN_URL");
        // A blank variable also falls back here, since environment maps it to null.
        if (endpoint == null) endpoint = DEFAULT_ENDPOINT;
        String username = player.func_146103_bH().getName();
        long expires = (System.currentTimeMillis() / 1000L) + URL_TTL_SECONDS;

        try {
            String url = createSignedUrl(endpoint, secret, username, expires);
            if (assignUrl(player, url)) {
                System.out.println("[TalraRa] Website skin assigned to " + username + ".");
            }
        } catch (Exception exception) {
            System.err.println(
                    "[TalraRa] Cannot assign website skin to "
                            + username
                            + ": "
                            + exception.getMessage());
        }
    }

    /**
     * Validation failures propagate as IllegalArgumentException with a message meant for the
     * player. Reflection or other errors are logged and turned into false.
     */
    public static boolean applyExternal(ServerPlayerEntity player, String url) {
        try {
            String safeUrl = validateExternalUrl(url);
            if (!assignUrl(player, safeUrl)) return false;
            System.out.println("[TalraRa] External skin assigned to " + player.func_146103_bH().getName() + ".");
            return true;
        } catch (IllegalArgumentException exception) {
            throw exception;
        } catch (Exception exception) {
            System.err.println(
                    "[TalraRa] Cannot assign external skin to "
                            + player.func_146103_bH().getName()
                            + ": "
                            + exception.getMessage());
            return false;
        }
    }

    /**
     * Calls the static setSkin(PlayerEntity, String) with a null receiver. Only a missing class is
     * handled here; a missing method or an exception thrown inside setSkin propagates to the
     * caller's catch.
     */
    private static boolean assignUrl(ServerPlayerEntity player, String url) throws Exception {
        try {
            Class<?> manager = Class.forName("com.sekwah.reskin.CustomSkinManager");
            Method setSkin = manager.getMethod("setSkin", PlayerEntity.class, String.class);
            setSkin.invoke(null, player, url);
            return true;
        } catch (ClassNotFoundException ignored) {
            if (!missingReSkinReported) {
                missingReSkinReported = true;
                System.err.println("[TalraRa] Skin sync is disabled: ReSkin is not installed.");
            }
            return false;
        }
    }

    /**
     * Accepts only trimmed https URLs of 1 to 2048 characters that have a host and no user info or
     * fragment. It rejects localhost names and loopback, link-local, site-local, wildcard or
     * multicast IP literals. Hostnames are not resolved, so only literal addresses get the IP
     * check.
     */
    static String validateExternalUrl(String value) {
        if (value == null) throw new IllegalArgumentException("Укажите прямую HTTPS-ссылку на PNG-скин.");
        String url = value.trim();
        if (url.isEmpty() || url.length() > 2048)
            throw new IllegalArgumentException("Ссылка должна содержать от 1 до 2048 символов.");
        try {
            URI uri = new URI(url);
            if (!"https".equalsIgnoreCase(uri.getScheme())
                    || uri.getHost() == null
                    || uri.getUserInfo() != null
                    || uri.getFragment() != null) {
                throw new IllegalArgumentException(
                        "Разрешена только обычная HTTPS-ссылка без логина и фрагмента.");
            }

            // IDN.toASCII failures are themselves IllegalArgumentException, so they reach the
            // caller with their own message rather than the generic one.
            String host = IDN.toASCII(uri.getHost()).toLowerCase(Locale.ROOT);
            if (host.equals("localhost")
                    || host.endsWith(".localhost")
                    || host.endsWith(".local")) {
                throw new IllegalArgumentException("Локальные адреса для скинов запрещены.");
            }
            if (isIpLiteral(host)) {
                InetAddress address = InetAddress.getByName(host);
                if (address.isAnyLocalAddress()
                        || address.isLoopbackAddress()
                        || address.isLinkLocalAddress()
                        || address.isSiteLocalAddress()
                        || address.isMulticastAddress()) {
                    throw new IllegalArgumentException(
                            "Локальные и приватные IP-адреса для скинов запрещены.");
                }
            }
            return uri.toASCIIString();
        } catch (IllegalArgumentException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new IllegalArgumentException("Некорректная HTTPS-ссылка на скин.");
        }
    }

    private static boolean isIpLiteral(String host) {
        if (host.indexOf(':') >= 0) return true;
        return host.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}");
    }

    /**
     * The HMAC-SHA256 of "name\nexpires" under the UTF-8 secret is base64url-encoded without
     * padding, giving 43 characters for the 32-byte digest. The signed name is lowercase while the
     * query carries it as given. An endpoint that already has a query gets & instead of ?.
     */
    static String createSignedUrl(String endpoint, String secret, String username, long expires)
            throws Exception {
        // The signature covers the lowercased name and the expiry time.
        String normalized = username.toLowerCase(Locale.ROOT);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest =
                mac.doFinal((normalized + "\n" + expires).getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        String separator = endpoint.contains("?") ? "&" : "?";
        return endpoint
                + separator
                + "username="
                + URLEncoder.encode(username, "UTF-8")
                + "&expires="
                + expires
                + "&signature="
                + URLEncoder.encode(signature, "UTF-8");
    }

    /**
     * Trims the value and treats blank as unset.
     */
    private static String environment(String name) {
        String value = System.getenv(name);
        if (value == null) return null;
        value = value.trim();
        return value.isEmpty() ? null : value;
    }
}
