/*
 * Twelve RPG month constants, each with an id used to build its translation key and a display name
 * used in plain-text replies.
 */
package fr.zalvilio.realtime;

/**
 * Noms stables des mois RPG. L'identifiant sert à construire la clé de traduction.
 */
public enum MinecraftMonth {
    /**
     * Declaration order is month order: MinecraftChronology picks values()[index], where index 0
     * is the month that opens each RPG year.
     */
    COBREL("cobrel", "Cobrel"),
    TERRA("terra", "Terra"),
    GRACILE("gracile", "Gracile"),
    LEVARA("levara", "Lévara"),
    MOSSEL("mossel", "Mossel"),
    SABLIME("sablime", "Sablime"),
    MAGRAN("magran", "Magran"),
    OBSIDRE("obsidre", "Obsidre"),
    STONEN("stonen", "Stonen"),
    BOURANE("bourane", "Bourane"),
    CALCEA("calcea", "Calcea"),
    SOCRUNE("socrune", "Socrune");

    private final String id;
    private final String displayName;

    MinecraftMonth(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return "calendar.realtime.month." + id;
    }

    public String displayName() {
        return displayName;
    }
}
