/*
 * A client for a license HTTP API that builds JSON request bodies, sends them through one shared
 * HttpClient and maps the JSON replies into immutable records, each handed back as a
 * CompletableFuture. Every POST goes through executePost. It adds a Bearer header only when a
 * token is given, and it turns any HTTP status of 400 or above into a RuntimeException whose
 * message is the server's "error" field when present. Optional reply fields are read behind
 * has/isJsonNull guards, so an absent or null value becomes null, false, 0 or an empty list.
 * Fields read directly, such as licenseKey, valid and state, fail the future when missing.
 * checkForUpdates is the lone GET and handles its own request and errors. requestExtension is the
 * one call that turns failures into a result instead of passing them on.
 */
package com.dorlalix.license;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorlalix.DorlaLix;
import com.dorlalix.DorlaLixConstants;
import com.dorlalix.session.SessionEvent;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

/**
 * The only fields are set once in the constructor, and each method builds a fresh request body and
 * request.
 */
public class LicenseValidator {

    /**
     * Paths such as "/trial" are joined to this value by plain string concatenation, so a trailing
     * slash here puts a double slash in every URI.
     */
    private final String apiBaseUrl;
    /**
     * The 10-second connect timeout set here applies to every call; the per-request timeouts are
     * separate (15 seconds for the GET, 30 for each POST).
     */
    private final HttpClient httpClient;
    /**
     * Used only to serialize request bodies; replies are parsed with JsonParser.
     */
    private final Gson gson = new GsonBuilder().create();

    public LicenseValidator(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .executor(Executors.newCachedThreadPool(r -> {
                    // The cached pool creates threads on demand and reuses idle ones; each one
                    // gets this fixed name so HTTP work is easy to spot in thread dumps.
                    Thread t = new Thread(r, "DorlaLix-HTTP");
                    // Daemon threads do not keep the JVM running when everything else has stopped.
                    t.setDaemon(true);
                    return t;
                }))
                .build();
    }

    // ── Responses ───────────────────────────────────────────

    public record TrialResponse(
            String licenseKey, double credit, boolean expiresWhenExhausted,
            Double trialMinutesRemaining, Double trialMinutesTotal,
            String serverId, String state, String expiresAt
    ) {}

    /**
     * Both fields are read without guards when building this record, so a reply missing either one
     * fails the activate future.
     */
    public record ActivateResponse(
            String licenseKey, String expiresAt
    ) {}

    /**
     * /validate response. Trial fields, resolved extension requests and the
     * pending-request flag are optional and null (or empty) when absent.
     */
    public record ValidateResponse(
            boolean valid, String state, String expiresAt, String graceEnds,
            boolean updateRequired, String minVersion, String latestVersion, String releaseUrl,
            String tier, List<String> entitlements,
            Double trialMinutesRemaining, Double trialMinutesTotal,
            List<ExtensionResolution> extensionResolutions,
            Boolean extensionRequestPending
    ) {}

    /**
     * Filled with null for absent strings and false for an absent updateRequired.
     */
    public record CheckResponse(
            String latestVersion, String releaseUrl, String minVersion, boolean updateRequired
    ) {}

    /** Result of a POST /sessions/report batch. */
    public record ReportAck(
            List<String> synced, String state,
            Double trialMinutesRemaining, Double trialMinutesTotal,
            List<ExtensionResolution> extensionResolutions
    ) {}

    /** POST /extension-request result. */
    public record ExtensionRequestResult(String status, String message) {}

    /** One resolved extension request as reported by the server. */
    public record ExtensionResolution(String status, Double grantedMinutes, String providerMessage, String resolverName) {}

    // ── API Methods ─────────────────────────────────────────

    /**
     * Provision a free trial for this world (POST /trial). The reply carries the
     * license key plus the initial trial balance. {@code playerUuid} is sent only
     * when non-null.
     */
    public CompletableFuture<TrialResponse> provisionTrial(String serverId, String serverName,
                                                            String modVersion, String playerUuid) {
        // Sent without a Bearer token; the world is identified only by the serverId and version
        // fields in the body.
        JsonObject body = new JsonObject();
        body.addProperty("serverId", serverId);
        body.addProperty("serverName", serverName);
        body.addProperty("minecraftVersion", DorlaLixConstants.MINECRAFT_VERSION);
        body.addProperty("modVersion", modVersion);
        body.addProperty("loader", DorlaLixConstants.LOADER_NAME);
        // When playerUuid is null the key is left out of the body entirely rather than sent as a
        // null value.
        if (playerUuid != null) body.addProperty("playerUuid", playerUuid);

        return executePost("/trial", body, null).thenApply(json -> {
            // licenseKey is required: if it is missing, get returns null and the call throws,
            // failing the future. credit falls back to 0 and expiresWhenExhausted to false when
            // absent or null.
            JsonObject obj = json.getAsJsonObject();
            return new TrialResponse(
                    obj.get("licenseKey").getAsString(),
                    obj.has("credit") && !obj.get("credit").isJsonNull() ? obj.get("credit").getAsDouble() : 0,
                    obj.has("expiresWhenExhausted") && !obj.get("expiresWhenExhausted").isJsonNull() && obj.get("expiresWhenExhausted").getAsBoolean(),
                    optDouble(obj, "trialMinutesRemaining"),
                    optDouble(obj, "trialMinutesTotal"),
                    obj.has("serverId") && !obj.get("serverId").isJsonNull() ? obj.get("serverId").getAsString() : null,
                    obj.has("state") && !obj.get("state").isJsonNull() ? obj.get("state").getAsString() : null,
                    obj.has("expiresAt") && !obj.get("expiresAt").isJsonNull() ? obj.get("expiresAt").getAsString() : null
            );
        });
    }

    /** Activate a license with an activation code; the withdrawal waiver is sent as accepted. */
    public CompletableFuture<ActivateResponse> activate(String code, String serverId, String operatorUuid, String operatorName) {
        JsonObject body = new JsonObject();
        body.addProperty("activationCode", code);
        body.addProperty("serverId", serverId);
        // The waiver flag is always true and goes with a fixed version string, so callers have no
        // way to send a declined waiver.
        body.addProperty("withdrawalWaiverAccepted", true);
        body.addProperty("waiverVersion", "1.3");
        if (operatorUuid != null) body.addProperty("operatorUuid", operatorUuid);
        if (operatorName != null) body.addProperty("operatorName", operatorName);

        // Unauthenticated; the reply must carry both licenseKey and expiresAt.
        return executePost("/activate", body, null).thenApply(json -> {
            JsonObject obj = json.getAsJsonObject();
            return new ActivateResponse(
                    obj.get("licenseKey").getAsString(),
                    obj.get("expiresAt").getAsString()
            );
        });
    }

    /**
     * Validate the license (Bearer), sending the mod / loader versions and player counts.
     * A network/HTTP failure propagates to the caller.
     */
    public CompletableFuture<ValidateResponse> validate(String licenseKey, String serverId, String modVersion,
                                                         int activeStreamers, int totalPlayers) {
        // Carries the same version and loader fields as the trial request, plus the two player
        // counts.
        JsonObject body = new JsonObject();
        body.addProperty("serverId", serverId);
        body.addProperty("modVersion", modVersion);
        body.addProperty("minecraftVersion", DorlaLixConstants.MINECRAFT_VERSION);
        body.addProperty("loader", DorlaLixConstants.LOADER_NAME);
        body.addProperty("activeStreamers", activeStreamers);
        body.addProperty("totalPlayers", totalPlayers);

        // The license key is the Bearer token here, so a rejected key shows up as a failed future
        // with the server's error text.
        return executePost("/validate", body, licenseKey).thenApply(json -> {
            // valid and state are required. extensionRequestPending stays a nullable Boolean so
            // callers can tell "absent" apart from false, whereas updateRequired collapses absent
            // to false.
            JsonObject obj = json.getAsJsonObject();
            return new ValidateResponse(
                    obj.get("valid").getAsBoolean(),
                    obj.get("state").getAsString(),
                    obj.has("expiresAt") && !obj.get("expiresAt").isJsonNull() ? obj.get("expiresAt").getAsString() : null,
                    obj.has("graceEnds") && !obj.get("graceEnds").isJsonNull() ? obj.get("graceEnds").getAsString() : null,
                    obj.has("updateRequired") && !obj.get("updateRequired").isJsonNull() && obj.get("updateRequired").getAsBoolean(),
                    obj.has("minVersion") && !obj.get("minVersion").isJsonNull() ? obj.get("minVersion").getAsString() : null,
                    obj.has("latestVersion") && !obj.get("latestVersion").isJsonNull() ? obj.get("latestVersion").getAsString() : null,
                    obj.has("releaseUrl") && !obj.get("releaseUrl").isJsonNull() ? obj.get("releaseUrl").getAsString() : null,
                    obj.has("tier") && !obj.get("tier").isJsonNull() ? obj.get("tier").getAsString() : null,
                    parseEntitlements(obj),
                    optDouble(obj, "trialMinutesRemaining"),
                    optDouble(obj, "trialMinutesTotal"),
                    parseExtensionResolutions(obj),
                    obj.has("extensionRequestPending") && !obj.get("extensionRequestPending").isJsonNull()
                            ? obj.get("extensionRequestPending").getAsBoolean() : null
            );
        });
    }

    /**
     * Returns null for a missing key or JSON null; a value that cannot be read as a number throws,
     * failing the caller's future unless the caller catches it.
     */
    private static Double optDouble(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsDouble() : null;
    }

    /** Parse the extensionResolutions array off a /validate or /sessions/report body. */
    private static List<ExtensionResolution> parseExtensionResolutions(JsonObject obj) {
        // Always returns a list, never null, so callers can iterate the result without checking.
        List<ExtensionResolution> out = new ArrayList<>();
        // The whole loop sits in one try, so a bad entry stops parsing and the entries gathered so
        // far are returned. Example: for [valid, {"status":"x","grantedMinutes":"abc"}, valid],
        // only the first entry is returned.
        try {
            if (obj.has("extensionResolutions") && obj.get("extensionResolutions").isJsonArray()) {
                for (JsonElement el : obj.getAsJsonArray("extensionResolutions")) {
                    // Entries that are not JSON objects are skipped instead of failing the list.
                    if (el == null || !el.isJsonObject()) continue;
                    JsonObject r = el.getAsJsonObject();
                    String status = r.has("status") && !r.get("status").isJsonNull() ? r.get("status").getAsString() : null;
                    // An entry with no usable status is dropped; the other three fields may each
                    // be null.
                    if (status == null) continue;
                    out.add(new ExtensionResolution(
                            status, optDouble(r, "grantedMinutes"),
                            r.has("providerMessage") && !r.get("providerMessage").isJsonNull() ? r.get("providerMessage").getAsString() : null,
                            r.has("resolverName") && !r.get("resolverName").isJsonNull() ? r.get("resolverName").getAsString() : null));
                }
            }
        } catch (Exception ignored) {}
        return out;
    }

    /**
     * Unlike parseExtensionResolutions this has no try, but it cannot meet a non-object entry:
     * non-primitive entries are skipped, and numbers or booleans become their string form. A
     * missing or non-array field yields an empty list.
     */
    private static List<String> parseEntitlements(JsonObject obj) {
        List<String> out = new ArrayList<>();
        if (obj.has("entitlements") && obj.get("entitlements").isJsonArray()) {
            for (JsonElement el : obj.getAsJsonArray("entitlements")) {
                if (el != null && el.isJsonPrimitive()) out.add(el.getAsString());
            }
        }
        return out;
    }

    /** Unauthenticated update check against /check. */
    public CompletableFuture<CheckResponse> checkForUpdates(String modVersion, String minecraftVersion) {
        // Each value is URL-encoded as form data, so a space becomes "+": "1.0 beta" is sent as
        // "1.0+beta".
        String query = "?modVersion=" + URLEncoder.encode(modVersion, StandardCharsets.UTF_8)
                + "&minecraftVersion=" + URLEncoder.encode(minecraftVersion, StandardCharsets.UTF_8)
                + "&loader=" + URLEncoder.encode(DorlaLixConstants.LOADER_NAME, StandardCharsets.UTF_8);
        // No Authorization header is sent; this check needs no license key.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiBaseUrl + "/check" + query))
                .header("Accept", "application/json")
                .timeout(Duration.ofSeconds(15))
                .GET()
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Any 4xx or 5xx fails with the status code only; unlike executePost, the
                    // error body is neither logged nor read.
                    if (response.statusCode() >= 400) {
                        throw new RuntimeException("Update check failed: HTTP " + response.statusCode());
                    }
                    // A body that is not a JSON object throws here and fails the future.
                    JsonObject obj = JsonParser.parseString(response.body()).getAsJsonObject();
                    return new CheckResponse(
                            obj.has("latestVersion") && !obj.get("latestVersion").isJsonNull() ? obj.get("latestVersion").getAsString() : null,
                            obj.has("releaseUrl") && !obj.get("releaseUrl").isJsonNull() ? obj.get("releaseUrl").getAsString() : null,
                            obj.has("minVersion") && !obj.get("minVersion").isJsonNull() ? obj.get("minVersion").getAsString() : null,
                            obj.has("updateRequired") && !obj.get("updateRequired").isJsonNull() && obj.get("updateRequired").getAsBoolean()
                    );
                });
    }

    /**
     * Push a batch of session events to POST /sessions/report (Bearer). Returns the
     * event ids the server reports as synced; if the reply has no synced list, every
     * event id in the batch is returned.
     */
    public CompletableFuture<ReportAck> reportSessions(String licenseKey, List<SessionEvent> events) {
        // Events go out in list order, one JSON object per SessionEvent.
        JsonArray arr = new JsonArray();
        for (SessionEvent ev : events) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", ev.id());
            obj.addProperty("ts", ev.ts());
            // The event type is sent by its wireName, not by the Java enum or constant name.
            obj.addProperty("type", ev.type().wireName);
            obj.addProperty("playerUuid", ev.playerUuid());
            // Optional fields are left out when null, and kinds is left out when null or empty, so
            // the server never gets null members for these.
            if (ev.playerName() != null) obj.addProperty("playerName", ev.playerName());
            if (ev.kinds() != null && !ev.kinds().isEmpty()) {
                JsonArray kinds = new JsonArray();
                for (String k : ev.kinds()) kinds.add(k);
                obj.add("kinds", kinds);
            }
            if (ev.os() != null) obj.addProperty("os", ev.os());
            if (ev.osVersion() != null) obj.addProperty("osVersion", ev.osVersion());
            if (ev.osArch() != null) obj.addProperty("osArch", ev.osArch());
            if (ev.viewing() != null) obj.addProperty("viewing", ev.viewing());
            if (ev.viewSeconds() != null) obj.addProperty("viewSeconds", ev.viewSeconds());
            arr.add(obj);
        }
        JsonObject body = new JsonObject();
        body.add("events", arr);

        return executePost("/sessions/report", body, licenseKey).thenApply(json -> {
            // These defaults survive into the ack if parsing fails part-way; any field read before
            // the failure keeps its parsed value.
            List<String> synced = new ArrayList<>();
            String state = null;
            Double minutesRemaining = null, minutesTotal = null;
            List<ExtensionResolution> resolutions = List.of();
            try {
                JsonObject resp = json.getAsJsonObject();
                if (resp.has("state") && !resp.get("state").isJsonNull()) state = resp.get("state").getAsString();
                minutesRemaining = optDouble(resp, "trialMinutesRemaining");
                minutesTotal = optDouble(resp, "trialMinutesTotal");
                resolutions = parseExtensionResolutions(resp);
                // Only a real JSON array counts as the synced list; a missing or non-array value
                // falls through to treating the whole batch as synced.
                JsonElement syncedEl = resp.get("synced");
                if (syncedEl != null && syncedEl.isJsonArray()) {
                    for (JsonElement el : syncedEl.getAsJsonArray()) {
                        if (el != null && el.isJsonPrimitive()) synced.add(el.getAsString());
                    }
                    // An empty array returns an empty synced list, meaning nothing was synced,
                    // which differs from a missing list, where every id is returned.
                    return new ReportAck(synced, state, minutesRemaining, minutesTotal, resolutions);
                }
            } catch (Exception ignored) {
                // Body wasn't the expected ack — fall through and treat the batch as synced.
            }
            // Success carrying no parsable list means the server took the batch.
            for (SessionEvent ev : events) synced.add(ev.id());
            // The batch ids are added in event order, so here synced matches the input list one to
            // one.
            return new ReportAck(synced, state, minutesRemaining, minutesTotal, resolutions);
        });
    }

    /**
     * Queue an extension request (POST /extension-request, Bearer). Returns an
     * {@link ExtensionRequestResult} with status:
     *   - SENT            — queued
     *   - PENDING         — a request is already pending
     *   - NOT_ELIGIBLE    — the server reported the world as not eligible
     *   - ERROR           — anything else, with the error message
     */
    public CompletableFuture<ExtensionRequestResult> requestExtension(String licenseKey, String playerUuid,
                                                                        String playerName, String reason) {
        JsonObject body = new JsonObject();
        body.addProperty("reason", reason);
        body.addProperty("playerUuid", playerUuid);
        if (playerName != null) body.addProperty("playerName", playerName);

        // A successful reply body is ignored; any 2xx reply whose body parses as JSON means SENT.
        return executePost("/extension-request", body, licenseKey)
                .<ExtensionRequestResult>thenApply(json -> new ExtensionRequestResult("SENT", null))
                .exceptionally(e -> {
                    // A failure with no message becomes ERROR with an empty string rather than
                    // null.
                    String msg = e.getMessage() != null ? e.getMessage() : "";
                    if (msg.contains("request_already_pending"))
                        return new ExtensionRequestResult("PENDING", null);
                    if (msg.contains("not_eligible"))
                        return new ExtensionRequestResult("NOT_ELIGIBLE", null);
                    return new ExtensionRequestResult("ERROR", msg);
                });
    }

    /**
     * Report the player's shader pack, Iris, streaming, viewing and Essential state
     * (POST /shader-usage, Bearer). {@code eventId} is a client-generated event id.
     * Completes when the server has accepted it.
     */
    public CompletableFuture<Void> reportShaderUsage(String licenseKey, String eventId, String ts,
                                                      String playerUuid, String playerName,
                                                      String shaderPack, boolean iris, boolean streaming,
                                                      boolean viewing, boolean essential) {
        JsonObject body = new JsonObject();
        body.addProperty("id", eventId);
        body.addProperty("ts", ts);
        body.addProperty("playerUuid", playerUuid);
        if (playerName != null) body.addProperty("playerName", playerName);
        // A null shader pack is sent as an empty string, so the shaderPack field is always
        // present.
        body.addProperty("shaderPack", shaderPack != null ? shaderPack : "");
        body.addProperty("iris", iris);
        body.addProperty("streaming", streaming);
        body.addProperty("viewing", viewing);
        body.addProperty("essential", essential);

        // The reply body is discarded; the future completes with null on any 2xx reply whose body
        // parses as JSON.
        return executePost("/shader-usage", body, licenseKey).thenApply(json -> null);
    }

    // ── HTTP helper ─────────────────────────────────────────

    private CompletableFuture<JsonElement> executePost(String path, JsonObject body, String bearerToken) {
        // The body is serialized once, before sending, with the shared Gson instance.
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .uri(URI.create(apiBaseUrl + path))
                .header("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)));

        // A null token means the request goes out with no Authorization header at all, which is
        // how the trial and activate calls run.
        if (bearerToken != null) {
            builder.header("Authorization", "Bearer " + bearerToken);
        }

        return httpClient.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Every error reply is logged with its status and raw body before the failure
                    // is raised.
                    if (response.statusCode() >= 400) {
                        DorlaLix.LOGGER.error("License API error {}: {}", response.statusCode(), response.body());
                        String message = "License API error " + response.statusCode();
                        try {
                            JsonObject errObj = JsonParser.parseString(response.body()).getAsJsonObject();
                            if (errObj.has("error")) {
                                // If "error" is not a primitive, getAsString throws and the
                                // generic "License API error <status>" message is kept.
                                message = errObj.get("error").getAsString();
                            }
                        } catch (Exception ignored) {
                            // Non-JSON error body, use the generic message
                        }
                        // Throwing inside thenApply completes the returned future exceptionally,
                        // so each public method sees this message through its own chain.
                        throw new RuntimeException(message);
                    }
                    // Even callers that ignore the reply need a body that parses as JSON; a
                    // malformed 2xx body fails the future here.
                    return JsonParser.parseString(response.body());
                });
    }

}
