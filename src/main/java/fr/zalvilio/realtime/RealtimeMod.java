/*
 * Drives the Overworld clock from the server's local time and a computed course of the sun, and
 * adds commands for status, the RPG calendar and switching the feature. Every 20 server ticks it
 * broadcasts date changes, then, while the shared realtimeEnabled flag is set, maps the current
 * instant to a tick within the day plus a clock rate and writes both to the Overworld clock.
 * Sunrise and sunset come from solar formulas at a fixed reference point; without them, a fixed
 * mapping with 06:00 as tick zero is used. Switching the flag by command applies the clock or
 * restores the normal rate at once.
 */
package fr.zalvilio.realtime;

import com.mojang.brigadier.context.CommandContext;

import fr.zalvilio.realtime.network.RealtimeNetworking;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Charge principale du mod.
 *
 * <p>Côté serveur, elle calcule l'horloge de jeu à partir de l'heure locale du serveur
 * et de la course du soleil, puis l'applique periodiquement à l'horloge de l'Overworld.
 * Aucun type client n'est requis.</p>
 */
public class RealtimeMod implements ModInitializer {
    public static final String MOD_ID = "realtime";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final long MINECRAFT_DAY_TICKS = 24_000L;
    private static final long REAL_DAY_SECONDS = Duration.ofDays(1).toSeconds();
    private static final long MINECRAFT_DAY_START_SECONDS = 6L * 60 * 60;
    private static final int SYNC_INTERVAL_TICKS = 20;
    /**
     * One Minecraft day per real day: 24,000 / (86,400 s × 20 ticks/s) ≈ 0.013888889 clock ticks
     * per server tick.
     */
    private static final float REALTIME_CLOCK_RATE = 0.013888889f;
    private static final float VANILLA_CLOCK_RATE = 1.0f;
    /**
     * Sunrise maps to tick 0 and sunset to this tick, so daylight fills the first half of the day.
     */
    private static final long MINECRAFT_SUNSET_TICKS = 12_000L;
    private static final double SERVER_TICKS_PER_SECOND = 20.0;
    /**
     * Sun times are computed for this fixed point, whatever the server's actual location or time
     * zone.
     */
    private static final double FRANCE_REFERENCE_LATITUDE = 48.8566;
    private static final double FRANCE_REFERENCE_LONGITUDE = 2.3522;
    /**
     * Zenith angle at sunrise and sunset, about 50 arcminutes past the horizon to allow for
     * refraction and the sun's radius.
     */
    private static final double OFFICIAL_SUN_ZENITH_DEGREES = 90.833;
    private static final int SECONDS_PER_DAY = 86_400;
    /**
     * Shared by the tick listener and the commands; starts enabled on each load and lives only in
     * memory.
     */
    private static boolean realtimeEnabled = true;

    @Override
    public void onInitialize() {
        RealtimeNetworking.register();
        registerCommands();
        ServerTickEvents.END_SERVER_TICK.register(RealtimeMod::syncServerTime);
        LOGGER.info("Realtime charge: le cycle jour/nuit suit l'heure locale du serveur.");
    }

    private static void registerCommands() {
        // Mode switches need gamemaster permission; status and calendar are open to any source,
        // and /environment calendar reaches the same output.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(Commands.literal("realtime")
                    .executes(RealtimeMod::showStatus)
                    .then(Commands.literal("status")
                            .executes(RealtimeMod::showStatus))
                    .then(Commands.literal("calendar")
                            .executes(RealtimeMod::showCalendar))
                    .then(Commands.literal("disable")
                            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                            .executes(context -> setRealtimeEnabled(context, false)))
                    .then(Commands.literal("off")
                            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                            .executes(context -> setRealtimeEnabled(context, false)))
                    .then(Commands.literal("desactiver")
                            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                            .executes(context -> setRealtimeEnabled(context, false)))
                    .then(Commands.literal("enable")
                            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                            .executes(context -> setRealtimeEnabled(context, true)))
                    .then(Commands.literal("on")
                            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                            .executes(context -> setRealtimeEnabled(context, true)))
                    .then(Commands.literal("activer")
                            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                            .executes(context -> setRealtimeEnabled(context, true))));

            dispatcher.register(Commands.literal("environment")
                    .then(Commands.literal("calendar")
                            .executes(RealtimeMod::showCalendar)));
        });
    }

    private static void syncServerTime(MinecraftServer server) {
        // Synchronisation une fois toutes les 20 ticks serveur.
        if (server.getTickCount() % SYNC_INTERVAL_TICKS != 0) {
            return;
        }

        // Diffuse la date du jour quand elle change, indépendamment du réglage realtime.
        RealtimeNetworking.broadcastIfDateChanged(server, ZoneId.systemDefault());

        // When disabled, the clock keeps whatever time and rate it had; only setRealtimeEnabled
        // resets the rate.
        if (!realtimeEnabled) {
            return;
        }

        applyRealtimeClock(server);
    }

    private static int showStatus(CommandContext<CommandSourceStack> context) {
        ZoneId zone = ZoneId.systemDefault();
        SolarDay solarDay = calculateSolarDay(LocalDate.now(zone), zone);
        MinecraftChronology.Snapshot chronology = MinecraftChronology.now(zone);
        String status = realtimeEnabled ? "active" : "desactive";
        // The sun times are left out when no sunrise or sunset can be computed for today.
        String solarStatus = solarDay == null
                ? ""
                : " Lever: " + formatTime(solarDay.sunrise()) + ", coucher: " + formatTime(solarDay.sunset()) + ".";
        context.getSource().sendSuccess(() -> Component.literal(
                "Realtime est " + status + "." + solarStatus
                        + " Chronologie: an " + chronology.year()
                        + ", " + chronology.month().displayName()
                        + " " + chronology.dayOfMonth() + "."
        ), false);
        return 1;
    }

    private static int showCalendar(CommandContext<CommandSourceStack> context) {
        ZoneId zone = ZoneId.systemDefault();
        MinecraftChronology.Snapshot chronology = MinecraftChronology.now(zone);
        // Argument order must match the placeholders of the command.realtime.calendar translation.
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.realtime.calendar",
                chronology.year(),
                Component.translatable(chronology.month().translationKey()),
                chronology.dayOfMonth(),
                chronology.dayOfYear(),
                chronology.realDate().toString(),
                MinecraftChronology.EPOCH.toString()
        ), false);
        return 1;
    }

    private static int setRealtimeEnabled(CommandContext<CommandSourceStack> context, boolean enabled) {
        CommandSourceStack source = context.getSource();
        if (realtimeEnabled == enabled) {
            String status = enabled ? "deja active" : "deja desactive";
            source.sendSuccess(() -> Component.literal("Realtime est " + status + "."), false);
            return 1;
        }

        // Enabling applies the clock now instead of waiting for the next sync; disabling only
        // restores rate 1.0, keeping the current time of day.
        realtimeEnabled = enabled;
        if (enabled) {
            applyRealtimeClock(source.getServer());
            source.sendSuccess(() -> Component.literal("Realtime active: le cycle suit l'heure locale du serveur."), true);
        } else {
            restoreVanillaClockRate(source.getServer());
            source.sendSuccess(() -> Component.literal("Realtime desactive: le temps Minecraft reprend son rythme normal."), true);
        }
        return 1;
    }

    /**
     * Sets the rate, then snaps the total ticks so only the time within the current day changes.
     */
    private static void applyRealtimeClock(MinecraftServer server) {
        SolarClockPosition position = toSolarClockPosition(ZonedDateTime.now(ZoneId.systemDefault()));
        Holder<WorldClock> overworldClock = server.registryAccess()
                .lookupOrThrow(Registries.WORLD_CLOCK)
                .getOrThrow(WorldClocks.OVERWORLD);
        server.clockManager().setRate(overworldClock, position.rate());
        // Keeps the day count, and moves on to the next day once the day time passes sunrise.
        long currentTicks = server.clockManager().getTotalTicks(overworldClock);
        // Keeps the day part and swaps in the target tick: current 47,900 (tick 23,900 of day 1)
        // with target 100 gives 24,100, which is 23,800 behind.
        long totalTicks = currentTicks - Math.floorMod(currentTicks, MINECRAFT_DAY_TICKS) + position.ticks();
        // More than half a day behind means the target wrapped past 24,000, so a day is added:
        // 24,100 becomes 48,100, a 200-tick step forward.
        if (currentTicks - totalTicks > MINECRAFT_DAY_TICKS / 2) {
            totalTicks += MINECRAFT_DAY_TICKS;
        }
        server.clockManager().setTotalTicks(overworldClock, totalTicks);
    }

    /**
     * Only the rate returns to 1.0; the time of day left by realtime mode is kept.
     */
    private static void restoreVanillaClockRate(MinecraftServer server) {
        Holder<WorldClock> overworldClock = server.registryAccess()
                .lookupOrThrow(Registries.WORLD_CLOCK)
                .getOrThrow(WorldClocks.OVERWORLD);
        server.clockManager().setRate(overworldClock, VANILLA_CLOCK_RATE);
    }

    /**
     * Shifts by six hours and wraps with floorMod: 03:00 gives −10,800 s, wrapped to 75,600 s,
     * which scales to tick 21,000.
     */
    private static long toMinecraftDayTicks(LocalTime time) {
        long secondsAfterMinecraftDayStart = Math.floorMod(
                time.toSecondOfDay() - MINECRAFT_DAY_START_SECONDS,
                REAL_DAY_SECONDS
        );
        // Multiplying before dividing keeps integer precision; the product stays below about 2.1
        // billion, well inside a long.
        return secondsAfterMinecraftDayStart * MINECRAFT_DAY_TICKS / REAL_DAY_SECONDS;
    }

    /**
     * Picks the segment holding now: yesterday's sunset to today's sunrise, today's sunrise to
     * sunset, or today's sunset to tomorrow's sunrise.
     */
    private static SolarClockPosition toSolarClockPosition(ZonedDateTime now) {
        ZoneId zone = now.getZone();
        LocalDate today = now.toLocalDate();
        SolarDay todaySun = calculateSolarDay(today, zone);
        // Any missing sunrise or sunset falls back to the fixed clock mapping.
        if (todaySun == null) {
            return fallbackClockPosition(now.toLocalTime());
        }

        if (now.isBefore(todaySun.sunrise())) {
            SolarDay yesterdaySun = calculateSolarDay(today.minusDays(1), zone);
            if (yesterdaySun == null) {
                return fallbackClockPosition(now.toLocalTime());
            }
            return mapSolarSegment(now, yesterdaySun.sunset(), todaySun.sunrise(), MINECRAFT_SUNSET_TICKS, MINECRAFT_DAY_TICKS);
        }

        if (now.isBefore(todaySun.sunset())) {
            return mapSolarSegment(now, todaySun.sunrise(), todaySun.sunset(), 0L, MINECRAFT_SUNSET_TICKS);
        }

        SolarDay tomorrowSun = calculateSolarDay(today.plusDays(1), zone);
        if (tomorrowSun == null) {
            return fallbackClockPosition(now.toLocalTime());
        }

        return mapSolarSegment(now, todaySun.sunset(), tomorrowSun.sunrise(), MINECRAFT_SUNSET_TICKS, MINECRAFT_DAY_TICKS);
    }

    /**
     * Interpolates linearly within the segment and picks a rate that carries the clock from
     * startTicks to endTicks over the segment's real length.
     */
    private static SolarClockPosition mapSolarSegment(
            ZonedDateTime now,
            ZonedDateTime segmentStart,
            ZonedDateTime segmentEnd,
            long startTicks,
            long endTicks
    ) {
        long totalMillis = Duration.between(segmentStart, segmentEnd).toMillis();
        // A zero or negative segment would divide by zero below, so the fixed mapping is used.
        if (totalMillis <= 0) {
            return fallbackClockPosition(now.toLocalTime());
        }

        // Clamping keeps progress within [0, 1].
        long elapsedMillis = Math.clamp(Duration.between(segmentStart, now).toMillis(), 0L, totalMillis);
        double progress = (double) elapsedMillis / totalMillis;
        double ticks = startTicks + progress * (endTicks - startTicks);
        // Clock ticks per server tick: a 15-hour day is 54,000 s, so 12,000 / (54,000 × 20) ≈
        // 0.0111.
        float rate = (float) ((endTicks - startTicks) / ((totalMillis / 1_000.0) * SERVER_TICKS_PER_SECOND));
        // floorMod wraps the end of a night segment, tick 24,000, to 0.
        return new SolarClockPosition(Math.floorMod((long) ticks, MINECRAFT_DAY_TICKS), rate);
    }

    private static SolarClockPosition fallbackClockPosition(LocalTime time) {
        return new SolarClockPosition(toMinecraftDayTicks(time), REALTIME_CLOCK_RATE);
    }

    /**
     * Approximates sunrise and sunset at the reference point as local times in the given zone;
     * returns null when the sun never reaches the sunrise zenith.
     */
    private static SolarDay calculateSolarDay(LocalDate date, ZoneId zone) {
        // Fractional year in radians, 0 on 1 January, using the date's actual year length.
        double gamma = 2 * Math.PI / date.lengthOfYear() * (date.getDayOfYear() - 1);
        // Equation of time in minutes; 229.18 is about 1440 / 2π, turning the radian series into
        // minutes.
        double equationOfTime = 229.18 * (
                0.000075
                        + 0.001868 * Math.cos(gamma)
                        - 0.032077 * Math.sin(gamma)
                        - 0.014615 * Math.cos(2 * gamma)
                        - 0.040849 * Math.sin(2 * gamma)
        );
        double solarDeclination = 0.006918
                - 0.399912 * Math.cos(gamma)
                + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma)
                + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma)
                + 0.00148 * Math.sin(3 * gamma);

        double latitudeRadians = Math.toRadians(FRANCE_REFERENCE_LATITUDE);
        double sunZenithRadians = Math.toRadians(OFFICIAL_SUN_ZENITH_DEGREES);
        double hourAngleCos = (Math.cos(sunZenithRadians) / (Math.cos(latitudeRadians) * Math.cos(solarDeclination)))
                - Math.tan(latitudeRadians) * Math.tan(solarDeclination);
        // Outside [−1, 1] acos has no real angle, so no sunrise or sunset exists that day.
        if (hourAngleCos < -1 || hourAngleCos > 1) {
            return null;
        }

        double hourAngleDegrees = Math.toDegrees(Math.acos(hourAngleCos));
        // Offset is read at local noon of that date, so daylight saving time on that date is
        // included.
        int timezoneOffsetMinutes = zone.getRules().getOffset(date.atTime(12, 0)).getTotalSeconds() / 60;
        // Four minutes per degree of longitude: 2.3522 moves solar noon about 9.4 minutes earlier.
        double solarNoonMinutes = 720 - 4 * FRANCE_REFERENCE_LONGITUDE - equationOfTime + timezoneOffsetMinutes;
        // Each degree of hour angle is also four minutes, so sunrise and sunset sit symmetrically
        // around solar noon.
        double sunriseMinutes = solarNoonMinutes - 4 * hourAngleDegrees;
        double sunsetMinutes = solarNoonMinutes + 4 * hourAngleDegrees;

        return new SolarDay(
                toZonedDateTime(date, zone, sunriseMinutes),
                toZonedDateTime(date, zone, sunsetMinutes)
        );
    }

    /**
     * Minutes outside one day roll into the neighbouring date: −30 minutes gives floorDiv −1 day
     * and 84,600 s, 23:30 the day before.
     */
    private static ZonedDateTime toZonedDateTime(LocalDate date, ZoneId zone, double minutesFromMidnight) {
        long secondsFromMidnight = Math.round(minutesFromMidnight * 60);
        LocalDate adjustedDate = date.plusDays(Math.floorDiv(secondsFromMidnight, SECONDS_PER_DAY));
        int secondOfDay = Math.floorMod(secondsFromMidnight, SECONDS_PER_DAY);
        return adjustedDate.atTime(LocalTime.ofSecondOfDay(secondOfDay)).atZone(zone);
    }

    private static String formatTime(ZonedDateTime time) {
        return String.format("%02d:%02d", time.getHour(), time.getMinute());
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private record SolarDay(ZonedDateTime sunrise, ZonedDateTime sunset) {
    }

    private record SolarClockPosition(long ticks, float rate) {
    }
}
