/*
 * Sends the server's current date to clients as an epoch-day payload. It goes once to each joining
 * player, and to every online player when broadcastIfDateChanged sees a date other than the last
 * one it sent.
 */
package fr.zalvilio.realtime.network;

import java.time.LocalDate;
import java.time.ZoneId;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class RealtimeNetworking {
    /**
     * Null until the first broadcast, and a null never equals a date, so the first call always
     * sends.
     */
    private static LocalDate lastBroadcastDate;

    private RealtimeNetworking() {
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(CalendarSyncPayload.TYPE, CalendarSyncPayload.CODEC);
        // A joining player gets the date in the server's default zone, which may differ from the
        // zone passed to broadcastIfDateChanged.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                send(handler.player, LocalDate.now(ZoneId.systemDefault()))
        );
    }

    public static void broadcastIfDateChanged(MinecraftServer server, ZoneId zone) {
        LocalDate today = LocalDate.now(zone);
        if (today.equals(lastBroadcastDate)) {
            return;
        }

        lastBroadcastDate = today;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            send(player, today);
        }
    }

    private static void send(ServerPlayer player, LocalDate date) {
        // Players whose client has not declared the calendar channel are skipped, and for them no
        // packet is sent.
        if (ServerPlayNetworking.canSend(player, CalendarSyncPayload.TYPE)) {
            ServerPlayNetworking.send(player, new CalendarSyncPayload(date.toEpochDay()));
        }
    }
}
