// Stand-in for the game's launcher: runs the client and an integrated server, one stdin command a line.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import standin.api.LicenseApiStandIn;
import standin.media.MediaRoomServer;

/** The stand-in host; time moves only by "tick". Tests drive it from Java through {@link #start}. */
public final class Main {
    private final Minecraft client;
    private final MinecraftServer server = new MinecraftServer();
    private final AvatarRenderer avatarRenderer = new AvatarRenderer();
    private final String name;
    private final UUID uuid;
    private final Queue<CustomPacketPayload> toServer = new ArrayDeque<>();
    private final Queue<Runnable> toClient = new ArrayDeque<>();
    private final Map<String, List<CustomPacketPayload>> sentToOthers = new HashMap<>();
    private ServerPlayer localPlayer;
    private GuiGraphicsExtractor hud = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
    private SubmitNodeCollector world = new SubmitNodeCollector();
    /** The licence API stand-in this run started, or null when a setting points elsewhere. */
    public final LicenseApiStandIn api;
    /** The media room stand-in this run started, or null when a setting points elsewhere. */
    private final MediaRoomServer media;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Main(String name, Path gameDir) throws IOException {
        this.name = name;
        this.uuid = offlineUuid(name);
        FabricLoader loader = FabricLoader.init(gameDir);
        if (System.getProperty("dorlalix.apiUrl") == null) {
            api = LicenseApiStandIn.start();
            System.setProperty("dorlalix.apiUrl", api.url());
        } else {
            api = null;
        }
        if (System.getProperty("dorlalix.mediaUrl") == null) {
            String key = UUID.randomUUID().toString();
            media = MediaRoomServer.start(key);
            System.setProperty("dorlalix.mediaUrl", media.url());
            System.setProperty("dorlalix.mediaKey", key);
        } else {
            media = null;
        }
        client = new Minecraft();
        for (ModInitializer mod : loader.getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        for (ClientModInitializer mod : loader.getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(EntityType.PLAYER, avatarRenderer,
                layer -> avatarRenderer.addLayer((RenderLayer) layer), new EntityRendererProvider.Context());
        server.overworld().setBlockListener(pos -> toClient.add(() -> syncBlock(pos)));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        join();
    }

    /** Starts the host once per JVM: loader, entrypoints, integrated server, then joins it. */
    public static Main start(String name, Path gameDir) throws IOException {
        return new Main(name, gameDir);
    }

    /**
     * Only --name and --gameDir are read, as name/value pairs, and every other argument is
     * ignored. The game's launcher instead parses a full option set and hands control to the
     * client's own loop, while here the process advances only when a tick command is read from
     * standard input.
     */
    public static void main(String[] args) throws IOException {
        String name = "Player";
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--name")) name = args[i + 1];
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        Main host = start(name, gameDir);
        System.out.println("[host] " + name + " joined the integrated server; type commands (quit to leave)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!host.command(line.trim())) break;
        }
        host.stop();
        System.exit(0);
    }

    /**
     * Instead of the game's login handshake over a connection, the client and server player
     * objects are built side by side and payloads travel through the two in-memory queues. The
     * server's JOIN event fires before the client's, after a first player sync.
     */
    public void join() {
        ClientLevel level = new ClientLevel();
        client.level = level;
        client.player = new LocalPlayer(uuid, name, level);
        level.players().add(client.player);
        ClientPacketListener listener = new ClientPacketListener();
        client.setConnection(listener);
        localPlayer = new ServerPlayer(server, server.overworld(), uuid, name);
        new ServerGamePacketListenerImpl(localPlayer, payload -> toClient.add(() -> ClientPlayNetworking.receive(payload)));
        server.getPlayerList().getPlayers().add(localPlayer);
        ClientPlayNetworking.connect(toServer::add);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(localPlayer.connection, localPlayer.connection::send, server);
        syncPlayers();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, ClientPlayNetworking::send, client);
    }

    public void disconnect() {
        if (client.getConnection() == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
        server.getPlayerList().getPlayers().remove(localPlayer);
        localPlayer.connection.disconnect();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(localPlayer.connection, server);
        ClientPlayNetworking.connect(null);
        client.gui.setScreen(null);
        client.level = null;
        client.player = null;
        client.setConnection(null);
        toServer.clear();
        toClient.clear();
    }

    /** Adds (or moves) another player on the server. What the server sends it is printed and kept. */
    public ServerPlayer player(String otherName, double x, double y, double z) {
        ServerPlayer other = server.getPlayerList().getPlayerByName(otherName);
        if (other == null) {
            other = new ServerPlayer(server, server.overworld(), offlineUuid(otherName), otherName);
            List<CustomPacketPayload> inbox = sentToOthers.computeIfAbsent(otherName, k -> new ArrayList<>());
            new ServerGamePacketListenerImpl(other, payload -> {
                inbox.add(payload);
                System.out.println("[to " + otherName + "] " + payload);
            });
            server.getPlayerList().getPlayers().add(other);
            other.setPos(x, y, z);
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(other.connection, other.connection::send, server);
        }
        other.setPos(x, y, z);
        return other;
    }

    /** A payload sent by another player, through the server's codecs and receivers. */
    public void sendAs(ServerPlayer from, CustomPacketPayload payload) {
        ServerPlayNetworking.receive(from, payload);
    }

    public List<CustomPacketPayload> sentTo(String otherName) {
        return sentToOthers.getOrDefault(otherName, List.of());
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) tickOnce();
    }

    /**
     * The server and client halves run one after another on this thread, where the game runs the
     * integrated server on a thread of its own. The order here is fixed: client-to-server
     * payloads, the server tick and its end event, server-to-client tasks, client tasks, the
     * player sync, the screen tick, the client end event, and then drawing.
     */
    private void tickOnce() {
        while (!toServer.isEmpty()) ServerPlayNetworking.receive(localPlayer, toServer.poll());
        server.tickServer();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        while (!toClient.isEmpty()) toClient.poll().run();
        client.runTasks();
        if (client.level != null) {
            syncPlayers();
            client.level.advanceTime();
        }
        if (screen() != null) screen().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        render();
    }

    private void render() {
        // This is drawn once per tick with a partial tick of one, whereas the game draws frames on
        // their own schedule, usually several per tick.
        hud = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        for (HudElement layer : HudElementRegistry.inOrder()) layer.render(hud, DeltaTracker.ONE);
        world = new SubmitNodeCollector();
        if (client.level != null) {
            for (AbstractClientPlayer p : client.level.players()) {
                if (p == client.player) continue;
                AvatarRenderState state = new AvatarRenderState();
                state.uuid = p.getUUID();
                state.distanceToCameraSq = p.distanceToSqr(client.player);
                PoseStack pose = new PoseStack();
                pose.translate(p.getX(), p.getY(), p.getZ());
                avatarRenderer.submit(state, pose, world);
            }
            for (BlockEntity be : client.level.getBlockEntities()) {
                BlockEntityRenderer<BlockEntity> renderer = BlockEntityRenderers.get(be.getType());
                if (renderer == null) continue;
                PoseStack pose = new PoseStack();
                pose.translate(be.getBlockPos().getX(), be.getBlockPos().getY(), be.getBlockPos().getZ());
                renderer.submit(be, pose, world);
            }
        }
        renderScreen();
    }

    private GuiGraphicsExtractor renderScreen() {
        Screen screen = screen();
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        if (screen != null) {
            // The mouse is always given as 0,0 and the partial tick as 1, instead of the real
            // cursor position the game passes.
            screen.extractBackground(frame, 0, 0, 1f);
            screen.extractRenderState(frame, 0, 0, 1f);
        }
        return frame;
    }

    /** The client's copy of the server's players: level entities and tab list. */
    private void syncPlayers() {
        List<AbstractClientPlayer> seen = client.level.players();
        // The game learns about other players from packets, but here the client's list is copied
        // straight from the server on each tick. A copy is dropped when the server no longer has
        // its UUID, but the local player is never dropped.
        seen.removeIf(p -> p != client.player && server.getPlayerList().getPlayer(p.getUUID()) == null);
        List<PlayerInfo> tab = (List<PlayerInfo>) client.getConnection().getOnlinePlayers();
        tab.clear();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            tab.add(new PlayerInfo(new GameProfile(sp.getUUID(), sp.getName().getString())));
            AbstractClientPlayer mirror = seen.stream().filter(p -> p.getUUID().equals(sp.getUUID())).findFirst().orElse(null);
            if (mirror == null) {
                mirror = new RemotePlayer(sp.getUUID(), sp.getName().getString(), client.level);
                seen.add(mirror);
            }
            mirror.setPos(sp.getX(), sp.getY(), sp.getZ());
        }
    }

    /** Sends a changed block and its block entity data to the client, as a block update packet does. */
    private void syncBlock(BlockPos pos) {
        if (client.level == null) return;
        BlockState state = server.overworld().getBlockState(pos);
        if (client.level.getBlockState(pos) != state) client.level.setBlock(pos, state, 3);
        BlockEntity serverBe = server.overworld().getBlockEntity(pos);
        BlockEntity clientBe = client.level.getBlockEntity(pos);
        if (serverBe != null && clientBe != null) clientBe.loadWithComponents(serverBe.getUpdateTag());
    }

    /** Runs one stdin command; false means quit. */
    public boolean command(String line) {
        String[] a = line.split("\\s+", 2);
        String rest = a.length > 1 ? a[1] : "";
        try {
            switch (a[0]) {
                case "" -> { }
                case "key" -> { key(rest).setDown(true); key(rest).setDown(false); }
                case "hold" -> key(rest).setDown(true);
                case "release" -> key(rest).setDown(false);
                case "click" -> click(rest);
                case "type" -> {
                    if (screen() != null && screen().getFocused() instanceof EditBox box) box.insertText(rest);
                    else System.out.println("[host] no edit box has the focus");
                }
                case "scroll" -> { if (screen() != null) screen().mouseScrolled(Gui.WIDTH / 2.0, Gui.HEIGHT / 2.0, 0, Double.parseDouble(rest)); }
                case "esc" -> { if (screen() != null && screen().shouldCloseOnEsc()) screen().onClose(); }
                case "tick" -> {
                    // Paced at 20 a second, so work on other threads (HTTP, extraction, media) keeps up as in a game.
                    for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 0; i--) {
                        tick(1);
                        Thread.sleep(50);
                    }
                }
                case "screen" -> printScreen();
                case "hud" -> hud.calls().forEach(c -> System.out.println("[hud] " + c));
                case "world" -> world.quads().forEach(q -> System.out.println("[world] " + q));
                case "move" -> {
                    double[] p = numbers(rest);
                    localPlayer.setPos(p[0], p[1], p[2]);
                    client.player.setPos(p[0], p[1], p[2]);
                }
                case "player" -> {
                    String[] parts = rest.split("\\s+", 2);
                    double[] p = numbers(parts[1]);
                    player(parts[0], p[0], p[1], p[2]);
                }
                case "use" -> use(blockPos(rest));
                case "setblock" -> {
                    String[] parts = rest.split("\\s+");
                    String[] id = parts[3].split(":", 2);
                    Block block = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath(id[0], id[1]));
                    if (block == null) System.out.println("[host] unknown block " + parts[3]);
                    else server.overworld().setBlock(blockPos(rest), block.defaultBlockState(), 3);
                }
                case "disconnect" -> disconnect();
                case "join" -> join();
                case "quit" -> { return false; }
                default -> System.out.println("[host] unknown command: " + a[0]);
            }
        } catch (RuntimeException | InterruptedException e) {
            System.out.println("[host] " + a[0] + " failed: " + e);
        }
        return true;
    }

    private KeyMapping key(String keyName) {
        KeyMapping key = KeyMappingHelper.find("key.dorlalix." + keyName);
        if (key == null) throw new IllegalArgumentException("no key key.dorlalix." + keyName);
        return key;
    }

    private void click(String text) {
        Screen screen = screen();
        if (screen == null) {
            System.out.println("[host] no screen is open");
            return;
        }
        for (AbstractWidget w : List.copyOf(screen.children())) {
            if (w.visible && w.active && w.describe().contains(text)) {
                if (w instanceof EditBox) screen.setFocused(w);
                else w.onClick(w.getX() + w.getWidth() / 2.0, w.getY());
                return;
            }
        }
        System.out.println("[host] no active widget shows \"" + text + "\"");
    }

    private void use(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(pos);
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(client.player, client.level, InteractionHand.MAIN_HAND, hit);
        if (result == InteractionResult.PASS) {
            UseBlockCallback.EVENT.invoker().interact(localPlayer, server.overworld(), InteractionHand.MAIN_HAND, hit);
        }
    }

    private void printScreen() {
        Screen screen = screen();
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        for (AbstractWidget w : screen.children()) {
            String state = (w.visible ? "" : " hidden") + (w.active ? "" : " inactive") + (w.isFocused() ? " focused" : "");
            String value = w instanceof CycleButton<?> c ? " = " + c.getValue() : "";
            System.out.println("[screen]   [" + w.getClass().getSimpleName() + "] " + w.describe() + value + state);
        }
        renderScreen().texts().forEach(t -> System.out.println("[screen]   text: " + t));
    }

    private static double[] numbers(String text) {
        String[] parts = text.trim().split("\\s+");
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) out[i] = Double.parseDouble(parts[i]);
        return out;
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static BlockPos blockPos(String text) {
        double[] p = numbers(text);
        return new BlockPos((int) Math.floor(p[0]), (int) Math.floor(p[1]), (int) Math.floor(p[2]));
    }

    /**
     * Only the stopping event fires here, whereas the game also saves the world and fires
     * SERVER_STOPPED when the integrated server shuts down.
     */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        if (api != null) api.close();
        try {
            if (media != null) media.close();
        } catch (IOException e) {
            System.out.println("[host] media room stand-in: " + e);
        }
    }

    public Screen screen() {
        return client.gui.screen();
    }

    public Minecraft client() {
        return client;
    }

    public MinecraftServer server() {
        return server;
    }

    public GuiGraphicsExtractor hud() {
        return hud;
    }

    public GuiGraphicsExtractor screenFrame() {
        return renderScreen();
    }

    public SubmitNodeCollector world() {
        return world;
    }
}
