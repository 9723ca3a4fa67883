/*
 * Client entry point that stores the server's calendar updates, drops them on disconnect and
 * registers the calendar HUD element.
 */
package fr.zalvilio.realtime.client;

import fr.zalvilio.realtime.RealtimeMod;
import fr.zalvilio.realtime.network.CalendarSyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class RealtimeClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// The payload is applied through the client's execute, so the stored snapshot changes on
		// the client thread rather than the network thread.
		ClientPlayNetworking.registerGlobalReceiver(
				CalendarSyncPayload.TYPE,
				(payload, context) -> context.client().execute(() -> ClientCalendarState.apply(payload))
		);
		// Clearing on disconnect makes the date fall back to the local clock instead of showing a
		// previous server's date.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientCalendarState.reset());
		CalendarHud.register();
		RealtimeMod.LOGGER.info("Realtime client initialise.");
	}
}
