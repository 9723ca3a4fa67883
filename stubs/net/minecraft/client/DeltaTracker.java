// Stand-in for Minecraft's frame time tracker, passed to HUD elements.
package net.minecraft.client;

public final class DeltaTracker {
}
