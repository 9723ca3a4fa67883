// Stand-in for Minecraft with Fabric Loader: loads the mod through fabric.mod.json and plays an integrated server, its client and one player from a console.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.context.CommandContext.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

public final class GameHost {
    public final MinecraftServer server = new MinecraftServer();
    private final Minecraft client = Minecraft.getInstance();
    private final Player player = new Player();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final boolean op;
    private final PrintStream out;
    private ServerPlayer serverPlayer;

    public GameHost(boolean op, PrintStream out) throws ReflectiveOperationException {
        this.op = op;
        this.out = out;
        Gson gson = new Gson();
        JsonObject mod = gson.fromJson(resource("fabric.mod.json"), JsonObject.class);
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        Component.language = gson.fromJson(resource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json"), Map.class);
        CommandRegistrationCallback.EVENT.invoke(callback -> callback.register(dispatcher, server.registryAccess(), CommandRegistrationCallback.Environment.INTEGRATED));
        player.getInventory().items().add(new Player.ItemStack(Items.CLOCK));
        join();
    }

    public static void main(String[] args) throws Exception {
        GameHost host = new GameHost(List.of(args).contains("--op"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.run(line);
        }
    }

    public void run(String line) {
        String[] words = line.trim().split(" +");
        if (line.startsWith("/")) {
            // Every permission query returns the op flag whatever permission is asked, where the
            // game answers each one from the player's permission level.
            CommandSourceStack source = new CommandSourceStack(server, permission -> op, message -> out.println(message.getString()));
            try {
                dispatcher.execute(line.substring(1), source);
            } catch (CommandSyntaxException e) {
                out.println(e.getMessage());
            }
            return;
        }
        switch (words[0]) {
            case "" -> {
            }
            case "tick" -> tick(Integer.parseInt(words[1]));
            // Each hud line draws every attached element into a fixed 427 by 240 GUI, where the
            // game's GUI size follows the window and its scale.
            case "hud" -> HudElementRegistry.ELEMENTS.forEach(element -> element.render(new GuiGraphicsExtractor(427, 240, out), new DeltaTracker()));
            case "set" -> set(words[1], words[2]);
            case "leave" -> {
                server.getPlayerList().getPlayers().remove(serverPlayer);
                client.player = null;
                ClientPlayConnectionEvents.DISCONNECT.invoke(listener -> listener.onPlayDisconnect(serverPlayer.connection(), client));
            }
            case "join" -> join();
            default -> out.println("Unknown console line: " + line);
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // A tick here only raises the count and runs the end-of-tick listeners; a game server
            // also ticks its levels and players.
            server.tickCount++;
            ServerTickEvents.END_SERVER_TICK.invoke(listener -> listener.onEndTick(server));
        }
        Holder<WorldClock> overworld = server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK).getOrThrow(WorldClocks.OVERWORLD);
        out.println("clock " + server.clockManager().getTotalTicks(overworld) + " ticks, rate " + server.clockManager().getRate(overworld));
    }

    private void set(String name, String value) {
        switch (name) {
            case "maxHealth" -> player.maxHealth = Float.parseFloat(value);
            case "absorption" -> player.absorption = Float.parseFloat(value);
            case "armor" -> player.armor = Integer.parseInt(value);
            case "clock" -> {
                player.getInventory().items().clear();
                if (Boolean.parseBoolean(value)) {
                    player.getInventory().items().add(new Player.ItemStack(Items.CLOCK));
                }
            }
            case "hideGui" -> client.options.hideGui = Boolean.parseBoolean(value);
            case "screen" -> client.screen = Boolean.parseBoolean(value) ? new Object() : null;
            default -> out.println("Unknown setting: " + name);
        }
    }

    private void join() {
        // The player's receivable types are taken straight from the client's registered receivers,
        // where Fabric learns them from the client while connecting.
        serverPlayer = new ServerPlayer(ClientPlayNetworking.RECEIVERS.keySet(), this::deliver);
        server.getPlayerList().getPlayers().add(serverPlayer);
        client.player = player;
        ServerPlayConnectionEvents.JOIN.invoke(listener -> listener.onPlayReady(new ServerPlayConnectionEvents.Handler(serverPlayer), serverPlayer.connection(), server));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(CustomPacketPayload payload) {
        // Payloads reach the client receiver at once on the calling thread, with no network or
        // client task queue between them.
        out.println("payload " + payload);
        ((ClientPlayNetworking.PlayPayloadHandler) ClientPlayNetworking.RECEIVERS.get(payload.type())).receive(payload, new ClientPlayNetworking.Context(client));
    }

    private static Reader resource(String path) {
        return new InputStreamReader(GameHost.class.getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8);
    }

    public static final class Event<T> {
        private final List<T> listeners = new ArrayList<>();

        public void register(T listener) {
            listeners.add(listener);
        }

        public void invoke(Consumer<T> call) {
            listeners.forEach(call);
        }
    }
}
