// Stand-in for Minecraft's server: its tick count, players, registries and world clocks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.Registries.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;

public class MinecraftServer {
    public int tickCount;
    private final PlayerList playerList = new PlayerList();
    /**
     * Only the world clock registry exists here, holding just the overworld key, so lookups of
     * anything else throw.
     */
    private final RegistryAccess registryAccess = new RegistryAccess(Map.of(Registries.WORLD_CLOCK, Set.of(WorldClocks.OVERWORLD)));
    private final ClockManager clockManager = new ClockManager();

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ClockManager clockManager() {
        return clockManager;
    }

    public static final class PlayerList {
        private final List<ServerPlayer> players = new ArrayList<>();

        public List<ServerPlayer> getPlayers() {
            return players;
        }
    }

    public record RegistryAccess(Map<ResourceKey<?>, Set<ResourceKey<?>>> registries) {
        public <T> Lookup<T> lookupOrThrow(ResourceKey<T> registry) {
            Set<ResourceKey<?>> keys = registries.get(registry);
            if (keys == null) {
                throw new IllegalStateException("Missing registry " + registry);
            }
            // Each call builds a new holder, where Minecraft hands back the one holder registered
            // for the key.
            return key -> {
                if (!keys.contains(key)) {
                    throw new IllegalStateException("Missing key " + key);
                }
                return new Holder<>(key);
            };
        }
    }

    public interface Lookup<T> {
        Holder<T> getOrThrow(ResourceKey<T> key);
    }

    public static final class ClockManager {
        private final Map<Holder<WorldClock>, Float> rates = new HashMap<>();
        private final Map<Holder<WorldClock>, Long> totalTicks = new HashMap<>();

        public void setRate(Holder<WorldClock> clock, float rate) {
            rates.put(clock, rate);
        }

        public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
            totalTicks.put(clock, ticks);
        }

        public float getRate(Holder<WorldClock> clock) {
            return rates.getOrDefault(clock, 1.0f);
        }

        public long getTotalTicks(Holder<WorldClock> clock) {
            return totalTicks.getOrDefault(clock, 0L);
        }
    }
}
