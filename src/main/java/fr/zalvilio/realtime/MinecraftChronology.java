package fr.zalvilio.realtime;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/**
 * Chronologie RPG du projet, dérivée du calendrier réel à partir du 17 mai 2009.
 *
 * <p>L'an 0 commence le 17 mai 2009. Chaque an dure une année calendaire réelle, soit
 * 365 ou 366 jours. Chaque mois RPG couvre un mois calendaire réel compté à partir du
 * début de l'an, le dernier mois allant jusqu'au début de l'an suivant.</p>
 */
public final class MinecraftChronology {
    public static final LocalDate EPOCH = LocalDate.of(2009, 5, 17);

    private MinecraftChronology() {
    }

    public static Snapshot now(ZoneId zone) {
        return at(LocalDate.now(zone));
    }

    public static Snapshot at(LocalDate date) {
        // Whole calendar years since the epoch, stepped back by one when the anniversary hasn't
        // come yet: 2024-03-01 gives 15, then 14, with the year starting 2023-05-17. May 17 always
        // exists, so plusYears never clamps. Dates before the epoch give negative values.
        int year = date.getYear() - EPOCH.getYear();
        LocalDate yearStart = EPOCH.plusYears(year);
        if (date.isBefore(yearStart)) {
            year--;
            yearStart = EPOCH.plusYears(year);
        }

        long dayOfYear = ChronoUnit.DAYS.between(yearStart, date) + 1L;
        long absoluteDay = ChronoUnit.DAYS.between(EPOCH, date);
        int monthIndex = monthIndex(yearStart, date);
        LocalDate monthStart = yearStart.plusMonths(monthIndex);
        long dayOfMonth = ChronoUnit.DAYS.between(monthStart, date) + 1L;

        return new Snapshot(
                year,
                MinecraftMonth.values()[monthIndex],
                dayOfMonth,
                dayOfYear,
                absoluteDay,
                yearStart,
                date
        );
    }

    /**
     * Returns the first month whose next boundary is still ahead of the date. The last constant
     * takes the rest, up to the next year start, which is plusMonths(12) only while the enum has
     * 12 constants.
     */
    private static int monthIndex(LocalDate yearStart, LocalDate date) {
        for (int index = 0; index < MinecraftMonth.values().length - 1; index++) {
            if (date.isBefore(yearStart.plusMonths(index + 1L))) {
                return index;
            }
        }
        return MinecraftMonth.values().length - 1;
    }

    public record Snapshot(
            int year,
            MinecraftMonth month,
            long dayOfMonth,
            long dayOfYear,
            long absoluteDay,
            LocalDate yearStart,
            LocalDate realDate
    ) {
    }
}
