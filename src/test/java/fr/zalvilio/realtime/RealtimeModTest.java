/*
 * Drives the realtime mod end to end by feeding console lines to one GameHost and asserting on the
 * text it prints: status and calendar commands, clock lines after ticks, sent payloads and HUD
 * lines. Every helper goes through run, which clears the shared OUTPUT buffer first, so each
 * returned string holds only what those lines printed. The mod's private lastBroadcastDate field
 * is opened once by reflection so the date tests can force or suppress a broadcast and then put
 * the old value back. One test instead launches GameHost in a child JVM without --op, and the
 * chronology and codec tests call their classes directly.
 */
package fr.zalvilio.realtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.zalvilio.realtime.client.ClientCalendarState;
import fr.zalvilio.realtime.network.CalendarSyncPayload;
import fr.zalvilio.realtime.network.RealtimeNetworking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.GameHost;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the mod through the stand-in host, started once with gamemaster permission; the mod keeps
 * its state in statics, so each test leaves realtime on, the player joined and the HUD as found.
 */
class RealtimeModTest {
    /**
     * Single sink for everything the host prints; run resets it before each call, so its content
     * belongs only to the latest run.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    /**
     * Matches the line the host prints after each tick command: group 1 is the overworld clock's
     * total ticks and group 2 its rate as printed.
     */
    private static final Pattern CLOCK = Pattern.compile("clock (\\d+) ticks, rate (\\S+)");
    private static GameHost host;
    /**
     * Private static of RealtimeNetworking holding the last broadcast date; tests that overwrite
     * it put the saved value back in finally so later tests see the same state.
     */
    private static Field lastBroadcastDate;

    @BeforeAll
    static void start() throws Exception {
        // true grants every permission to command sources, and autoflush on the PrintStream makes
        // each println reach OUTPUT before run reads it.
        host = new GameHost(true, new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
        lastBroadcastDate = RealtimeNetworking.class.getDeclaredField("lastBroadcastDate");
        lastBroadcastDate.setAccessible(true);
    }

    /**
     * Runs the lines in order and returns only their combined output, since the buffer is cleared
     * first.
     */
    private static String run(String... lines) {
        OUTPUT.reset();
        for (String line : lines) {
            host.run(line);
        }
        return OUTPUT.toString(StandardCharsets.UTF_8);
    }

    /** Ticks up to the next multiple of 20, where the mod syncs. */
    private static String sync() {
        // Example: at tick count 37 the remainder is 17, so it ticks 3 times to 40; at exactly 40
        // it ticks a full 20 to 60, never 0.
        return run("tick " + (20 - host.server.getTickCount() % 20));
    }

    private static Matcher clock(String output) {
        Matcher matcher = CLOCK.matcher(output);
        // Fails with the whole output as the message when no clock line was printed; otherwise the
        // matcher stays on the first match for group reads.
        assertTrue(matcher.find(), output);
        return matcher;
    }

    private static String hudText(MinecraftChronology.Snapshot date, int y) {
        String text = date.dayOfMonth() + " " + date.month().displayName() + ", year " + date.year();
        // Expects the text centred on the 427-pixel-wide GUI of the hud line at 6 pixels a
        // character: a 20-character text gives (427 - 120) / 2 = 153 in integer division.
        return "text \"" + text + "\" at " + (427 - 6 * text.length()) / 2 + "," + y + "\n";
    }

    private static String today() {
        // The payload line deliver prints for a sync record carrying today's epoch day.
        return "payload CalendarSyncPayload[epochDay=" + LocalDate.now().toEpochDay() + "]";
    }

    @Test
    void loadsThroughFabricModJsonAndRefusesTogglesToNonGamemaster() throws Exception {
        // A child JVM on the same class path runs GameHost.main with no --op argument, so both
        // toggles must be refused while status and calendar still answer.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), GameHost.class.getName())
                .redirectErrorStream(true).start();
        process.getOutputStream().write("/realtime off\n/realtime activer\n/realtime\n/environment calendar\n".getBytes(StandardCharsets.UTF_8));
        // Closing its stdin ends the child's read loop, so readAllBytes returns once the child has
        // exited.
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertTrue(output.contains("INFO realtime - Realtime charge"), output);
        assertTrue(output.contains("INFO realtime - Realtime client initialise."), output);
        assertTrue(output.contains("Unknown or forbidden command: realtime off"), output);
        assertTrue(output.contains("Unknown or forbidden command: realtime activer"), output);
        assertTrue(output.contains("Realtime est active."), output);
        assertTrue(output.contains("Year "), output);
    }

    @Test
    void statusReportsStateSunAndChronology() {
        MinecraftChronology.Snapshot now = MinecraftChronology.now(ZoneId.systemDefault());
        String status = run("/realtime status");

        // The bare command must print exactly what status prints.
        assertEquals(status, run("/realtime"));
        // Sunrise and sunset vary with date and place, so only their format is checked while the
        // chronology part is compared exactly.
        assertTrue(status.matches("Realtime est active\\. Lever: \\d\\d:\\d\\d, coucher: \\d\\d:\\d\\d\\. Chronologie: an "
                + now.year() + ", " + now.month().displayName() + " " + now.dayOfMonth() + "\\.\n"), status);
    }

    @Test
    void calendarCommandsPrintTheTranslatedLine() {
        MinecraftChronology.Snapshot now = MinecraftChronology.now(ZoneId.systemDefault());
        String expected = "Year " + now.year() + ", " + now.month().displayName() + " " + now.dayOfMonth() + " (day "
                + now.dayOfYear() + " of the year). Real date: " + now.realDate() + ", epoch 2009-05-17.\n";

        assertEquals(expected, run("/realtime calendar"));
        assertEquals(expected, run("/environment calendar"));
    }

    @Test
    void clockFollowsTheSunSegmentOfNow() {
        Matcher sun = Pattern.compile("Lever: (\\S+), coucher: (\\S+)\\.").matcher(run("/realtime status"));
        assertTrue(sun.find());
        LocalTime sunrise = LocalTime.parse(sun.group(1));
        LocalTime sunset = LocalTime.parse(sun.group(2));
        LocalTime now = LocalTime.now();
        // Skips the test when now is within two minutes of sunrise or sunset, where the mod and
        // this test could pick different segments.
        assumeTrue(Math.abs(Duration.between(sunrise, now).toMinutes()) > 1 && Math.abs(Duration.between(sunset, now).toMinutes()) > 1);

        Matcher clock = clock(sync());
        long ticks = Long.parseLong(clock.group(1));
        // Day runs from sunrise to sunset and night is the rest of 86,400 seconds; a 14-hour day
        // gives 50,400 s of day and 36,000 s of night.
        boolean daylight = now.isAfter(sunrise) && now.isBefore(sunset);
        long daySeconds = Duration.between(sunrise, sunset).toSeconds();
        long segmentSeconds = daylight ? daySeconds : 86_400 - daySeconds;

        // Daylight must land in ticks 0 to 11,999 and night in 12,000 to 23,999.
        assertEquals(daylight, ticks < 12_000, clock.group());
        assertTrue(ticks >= 0 && ticks < 24_000, clock.group());
        // Half a game day of 12,000 ticks must stretch over the segment's length in ticks at 20 a
        // second: for the 36,000 s night, 12,000 / 720,000 is about 0.0167, checked to within 1
        // percent.
        double rate = 12_000.0 / (segmentSeconds * 20);
        assertEquals(rate, Float.parseFloat(clock.group(2)), rate / 100);

        // The day count stays, and moves on when the day time passes sunrise.
        Holder<WorldClock> overworld = host.server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK).getOrThrow(WorldClocks.OVERWORLD);
        // Ten days in and 1,000 ticks short of the target: the sync must reach 240,000 + ticks on
        // the same day, within 5 ticks.
        host.server.clockManager().setTotalTicks(overworld, 240_000 + ticks - 1_000);
        assertEquals(240_000 + ticks, Long.parseLong(clock(sync()).group(1)), 5);
        // 13,000 ticks past the target: the target is only reached on the next day, 264,000 +
        // ticks.
        host.server.clockManager().setTotalTicks(overworld, 240_000 + ticks + 13_000);
        assertEquals(264_000 + ticks, Long.parseLong(clock(sync()).group(1)), 5);
        // Puts the total back to day zero for the tests that follow.
        host.server.clockManager().setTotalTicks(overworld, ticks);
    }

    @Test
    void offKeepsDayTimeAndSyncsLeaveItAloneUntilOnAppliesTheClockAtOnce() {
        // Clock after a sync, kept to show that off leaves it alone.
        String ticks = clock(sync()).group(1);

        assertTrue(run("/realtime desactiver").startsWith("Realtime desactive: "));
        // A second off only reports it is already off; tick 0 runs no sync and just prints the
        // clock, unchanged and at rate 1.0.
        assertEquals("Realtime est deja desactive.\nclock " + ticks + " ticks, rate 1.0\n", run("/realtime off", "tick 0"));
        // Even across a full sync while off, the ticks and rate stay as they were.
        assertTrue(sync().endsWith("clock " + ticks + " ticks, rate 1.0\n"));

        // tick 0 prints the clock right after enable without running a sync, so any change comes
        // from the command itself.
        String enabled = run("/realtime enable", "tick 0");
        assertTrue(enabled.startsWith("Realtime active: "), enabled);
        // A rate other than 1.0 shows the realtime rate is already applied.
        assertNotEquals("1.0", clock(enabled).group(2));
        assertEquals("Realtime est deja active.\n", run("/realtime on"));
    }

    @Test
    void dateGoesToClientsOnJoinAndOnceWhenItChangesEvenWhileOff() throws Exception {
        // Saved so finally can restore whatever date earlier tests left.
        Object found = lastBroadcastDate.get(null);
        try {
            // Rejoining sends today's date to the new player at once.
            assertTrue(run("leave", "join").contains(today()));

            // Yesterday as the last broadcast makes today a change, so the next sync must send it
            // even though realtime is off.
            lastBroadcastDate.set(null, LocalDate.now().minusDays(1));
            assertTrue(run("/realtime off").contains("desactive"));
            assertTrue(sync().contains(today()));
            // The sync after finds the date unchanged and sends nothing.
            assertFalse(sync().contains("payload"));
        } finally {
            // Turns realtime back on for the tests that follow.
            run("/realtime on");
            lastBroadcastDate.set(null, found);
        }
    }

    @Test
    void syncRunsOnlyOnMultiplesOfTwentyTicksAndSkipsPlayersWithoutReceiver() throws Exception {
        Object found = lastBroadcastDate.get(null);
        List<CustomPacketPayload> received = new ArrayList<>();
        // A player that can receive no payload type; anything sent to it would land in received.
        ServerPlayer withoutReceiver = new ServerPlayer(Set.of(), received::add);
        host.server.getPlayerList().getPlayers().add(withoutReceiver);
        try {
            // Null makes the next sync treat today as a new date and broadcast it.
            lastBroadcastDate.set(null, null);
            int rest = 20 - host.server.getTickCount() % 20;
            // One tick short of the next multiple of 20, so no sync may send yet; the single tick
            // after reaches it.
            assertFalse(run("tick " + (rest - 1)).contains("payload"));
            assertTrue(run("tick 1").contains(today()));
            // The joined player got the date while the player without a receiver got nothing.
            assertEquals(List.of(), received);
        } finally {
            // Removes the extra player so later syncs only see the joined one.
            host.server.getPlayerList().getPlayers().remove(withoutReceiver);
            lastBroadcastDate.set(null, found);
        }
    }

    @Test
    void receivedDateDrivesTheHudUntilDisconnect() {
        // Sends the epoch date through the server networking path to the joined player, so the
        // client receiver sets the HUD date.
        ServerPlayNetworking.send(host.server.getPlayerList().getPlayers().getFirst(), new CalendarSyncPayload(MinecraftChronology.EPOCH.toEpochDay()));
        // y 190 is the HUD line's place with max health 20 and no absorption or armor, the values
        // the HUD test restores.
        assertEquals(hudText(MinecraftChronology.at(MinecraftChronology.EPOCH), 190), run("hud"));

        // After disconnect the client state falls back to today's date and the HUD draws nothing.
        run("leave");
        assertEquals(LocalDate.now(), ClientCalendarState.current().realDate());
        assertEquals("", run("hud"));
        // Rejoining brings back the player and its date for later tests.
        run("join");
    }

    @Test
    void hudNeedsAClockAndAVisibleGuiAndRisesAboveHealthRowsAndArmor() {
        // Each run flips one condition, renders, then flips it back, so only the hud line's output
        // is compared.
        assertEquals("", run("set clock false", "hud", "set clock true"));
        assertEquals("", run("set hideGui true", "hud", "set hideGui false"));
        assertEquals("", run("set screen true", "hud", "set screen false"));

        MinecraftChronology.Snapshot today = ClientCalendarState.current();
        // With 40 max health and 10 absorption the line rises 18 pixels, from 190 to 172.
        assertEquals(hudText(today, 172), run("set maxHealth 40", "set absorption 10", "hud"));
        // Armor lifts it 10 more pixels to 162; the same run then restores max health 20,
        // absorption 0 and armor 0.
        assertEquals(hudText(today, 162), run("set armor 5", "hud", "set maxHealth 20", "set absorption 0", "set armor 0"));
    }

    @Test
    void chronologyCountsYearsAndMonthsFromTheEpoch() {
        // The epoch date is the first day of year 0, in COBREL.
        assertEquals(new MinecraftChronology.Snapshot(0, MinecraftMonth.COBREL, 1, 1, 0, MinecraftChronology.EPOCH, MinecraftChronology.EPOCH),
                MinecraftChronology.at(MinecraftChronology.EPOCH));

        // 1 March 2024 falls before the 17 May anniversary, so its year began on 17 May 2023 and
        // counts as 2023 - 2009 = 14.
        MinecraftChronology.Snapshot beforeAnniversary = MinecraftChronology.at(LocalDate.of(2024, 3, 1));
        assertEquals(14, beforeAnniversary.year());
        assertEquals(LocalDate.of(2023, 5, 17), beforeAnniversary.yearStart());
        assertEquals(MinecraftMonth.BOURANE, beforeAnniversary.month());
        assertEquals(14, beforeAnniversary.dayOfMonth());

        // 16 May 2024 closes year 14, which holds 29 February 2024, so it is day 366 and the 30th
        // of SOCRUNE.
        MinecraftChronology.Snapshot lastDay = MinecraftChronology.at(LocalDate.of(2024, 5, 16));
        assertEquals(MinecraftMonth.SOCRUNE, lastDay.month());
        assertEquals(30, lastDay.dayOfMonth());
        assertEquals(366, lastDay.dayOfYear());

        // The day before the epoch gives year -1 and absolute day -1 rather than clamping to zero.
        MinecraftChronology.Snapshot beforeEpoch = MinecraftChronology.at(LocalDate.of(2009, 5, 16));
        assertEquals(-1, beforeEpoch.year());
        assertEquals(-1, beforeEpoch.absoluteDay());
    }

    @Test
    void codecRoundTripsTheEpochDayAsAVarLong() {
        ByteBuf buffer = Unpooled.buffer();
        // Epoch day 20,804 needs 15 bits, more than the 14 that two 7-bit VarLong bytes carry, so
        // it takes 3 bytes.
        CalendarSyncPayload.CODEC.encode(buffer, new CalendarSyncPayload(20_804));

        assertEquals(3, buffer.readableBytes());
        assertEquals(new CalendarSyncPayload(20_804), CalendarSyncPayload.CODEC.decode(buffer));
    }
}
