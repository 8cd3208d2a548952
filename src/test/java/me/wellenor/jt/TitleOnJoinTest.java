/*
 * Runs the compiled plug-in end to end inside the stubs' Server: each test writes a config.yml
 * into a temporary server folder, loads target/classes, has players join or type commands through
 * console lines, moves the clock with run, and then checks what each Player recorded. Every
 * recorded line reads "[tick] name kind: ...", so the expected lists fix both the content and the
 * tick of each title, bar and message. lines() cuts a player's record down to one kind, such as
 * titles or bar changes. The tests cover first and later joins, disabled sections, players joining
 * together, the /tj commands, reload and PlaceholderAPI.
 */
package me.wellenor.jt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in from target/classes in the stand-in server of stubs/, as a server loads it.
 */
class TitleOnJoinTest {

    // Keys that a file lacks are read from the jar's config.yml, so each entry has all of them.
    static final String CONFIG = """
            titles: {enabled: true, 1: {title: T1, subtitle: '&e%player%', fadeIn: 1, duration: 2, fadeOut: 3, delay: 4}, 2: {title: T2, subtitle: t, fadeIn: 0, duration: 5, fadeOut: 0, delay: 0}}
            titlesOnFirstJoin: {enabled: true, 1: {title: '&aHi %player_name%', subtitle: f, fadeIn: 0, duration: 20, fadeOut: 0, delay: 0}, 2: {title: F2, subtitle: f, fadeIn: 0, duration: 5, fadeOut: 0, delay: 0}}
            bossbar: {enabled: true, 1: {title: B1, color: RED, style: 2, duration: 30}, 2: {title: B2, color: BLUE, style: SOLID, duration: 20}}
            bossbarOnFirstJoin: {enabled: true, 1: {title: N1, color: PINK, style: 0, duration: 40}, 2: {title: N2, color: WHITE, style: 1, duration: 10}}
            """;

    /**
     * The replace turns off all four sections, so a join shows nothing and only command previews
     * produce titles or bars.
     */
    static final String QUIET = CONFIG.replace("enabled: true", "enabled: false");

    /**
     * JUnit gives each test a new folder, so a config written or saved by one test never reaches
     * another.
     */
    @TempDir
    Path dir;

    /**
     * Each start makes a new Server, whose constructor also sets the static one that
     * Bukkit.getPlayer and getPluginManager use.
     */
    Server server;

    /**
     * JavaPlugin.getDataFolder resolves to plugins/<name> under the server folder, so this path
     * holds only while plugin.yml names the plug-in TitleOnJoin.
     */
    Path configFile() {
        return dir.resolve("plugins/TitleOnJoin/config.yml");
    }

    /**
     * The config is written before load because the plug-in reads it while enabling. A null config
     * writes nothing, so whatever the plug-in saves on enable is what gets tested. PlaceholderAPI
     * is marked enabled before load so that isPluginEnabled already answers true during enable.
     */
    void start(String config, boolean placeholderApi) throws Exception {
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        server = new Server(dir.toFile(), placeholderApi);
        server.load(new File("target/classes"));
    }

    /**
     * Player.hasPermission answers from the ops set alone, so making Alex an op lets every /tj
     * command through.
     */
    Player opJoin(String config) throws Exception {
        start(config, false);
        server.console("op Alex");
        return server.join("Alex");
    }

    /**
     * The match is on a substring, so " bar " catches both "bar on:" and "bar off:", while " bar
     * on: " catches only the first.
     */
    static List<String> lines(Player player, String kind) {
        return player.received.stream().filter(line -> line.contains(kind)).toList();
    }

    @Test
    void enableWritesTheDefaultConfigAndKeepsAnEditedOne() throws Exception {
        start(null, false);
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(configFile()));
        // A second start over the edited file must leave its text unchanged.
        Files.writeString(configFile(), QUIET);
        start(null, false);
        assertEquals(QUIET, Files.readString(configFile()));
    }

    @Test
    void joinPlaysTheFirstJoinSequencesThenTheRegularOnes() throws Exception {
        start(CONFIG, false);
        Player first = server.join("Alex");
        server.run(60);
        // The join happens at tick 0 and schedule waits at least one tick, so the first title
        // comes at [1]. The next title waits fadeIn+duration+fadeOut+delay, 0+20+0+0 = 20 ticks,
        // which gives [21]. %player_name% stays as written because PlaceholderAPI is off, while &a
        // still becomes §a.
        assertEquals(List.of("[1] Alex title: §aHi %player_name% | f (0/20/0)", "[21] Alex title: F2 | f (0/5/0)"), lines(first, " title: "));
        // A bar stays up for its duration: N1 runs from 1 to 41 (40 ticks) and N2 from 41 to 51
        // (10). A numeric style picks a BarStyle by position, so 0 gives SOLID and 1 gives
        // SEGMENTED_6.
        assertEquals(List.of("[1] Alex bar on: N1 (PINK, SOLID)", "[41] Alex bar off: N1", "[41] Alex bar on: N2 (WHITE, SEGMENTED_6)", "[51] Alex bar off: N2"), lines(first, " bar "));
        // The name has joined before, so hasPlayedBefore is true and the regular sections run from
        // tick 61. T1 then waits 1+2+3+4 = 10 ticks, which puts T2 at [71].
        Player back = server.join("Alex");
        server.run(60);
        assertEquals(List.of("[61] Alex title: T1 | §eAlex (1/2/3)", "[71] Alex title: T2 | t (0/5/0)"), lines(back, " title: "));
        assertEquals(List.of("[61] Alex bar on: B1 (RED, SEGMENTED_10)", "[91] Alex bar off: B1", "[91] Alex bar on: B2 (BLUE, SOLID)", "[111] Alex bar off: B2"), lines(back, " bar "));
    }

    @Test
    void aDisabledFirstJoinSectionFallsBackToTheRegularOne() throws Exception {
        // Only the two FirstJoin sections match this text, so the regular sections keep their
        // enabled: true.
        start(CONFIG.replace("FirstJoin: {enabled: true", "FirstJoin: {enabled: false"), false);
        Player player = server.join("Alex");
        server.run(60);
        assertEquals(List.of("[1] Alex title: T1 | §eAlex (1/2/3)", "[11] Alex title: T2 | t (0/5/0)"), lines(player, " title: "));
        assertEquals(List.of("[1] Alex bar on: B1 (RED, SEGMENTED_10)", "[31] Alex bar on: B2 (BLUE, SOLID)"), lines(player, " bar on: "));
    }

    @Test
    void playersJoiningInOneTickEachGetTheirWholeSequenceWithOneBarAtATime() throws Exception {
        start(CONFIG, false);
        List<Player> players = List.of(server.join("Alex"), server.join("Sam"));
        // At tick 45 each player is between 41 and 51, so each should see N2 alone. By tick 60
        // both bars are gone.
        server.run(45);
        for (Player player : players) {
            assertEquals(1, player.bars.size());
        }
        server.run(15);
        for (Player player : players) {
            String name = player.getName();
            assertEquals(List.of("[1] " + name + " title: §aHi %player_name% | f (0/20/0)", "[21] " + name + " title: F2 | f (0/5/0)"), lines(player, " title: "));
            assertEquals(List.of("[1] " + name + " bar on: N1 (PINK, SOLID)", "[41] " + name + " bar on: N2 (WHITE, SEGMENTED_6)"), lines(player, " bar on: "));
            assertTrue(player.bars.isEmpty());
        }
    }

    @Test
    void msgOnePreviewsTheTitlesWithTheirDetailsBesideABarPreviewAndARefusedConsole() throws Exception {
        // The header message comes at tick 0 and the titles at [1] and [11]. B1 lasts 30 ticks, so
        // one bar is still shown at tick 20.
        Player player = opJoin(QUIET);
        server.console("as Alex /tj msg 1");
        server.console("as Alex /tj msg 3");
        server.console("tj msg 3");
        server.run(20);
        assertEquals("[0] Alex message: §b§bTitles On Join\n", player.received.get(0));
        assertEquals(List.of("[1] Alex title: T1 | §eAlex (1/2/3)", "[11] Alex title: T2 | t (0/5/0)"), lines(player, " title: "));
        assertEquals(1, player.bars.size());
        assertTrue(player.received.get(3).endsWith("§3Title: §fT1\n§3SubTitle: §f§eAlex\n     §3-FadeIn: §f1 §3Ticks\n     §3-Duration: §f2 §3Ticks\n     §3-FadeOut: §f3 §3Ticks\n     §3-Delay: §f4 §3Ticks"));
    }

    @Test
    void msgThreePreviewsTheBarsOneAtATimeAndRefusesASecondPreview() throws Exception {
        Player player = opJoin(QUIET);
        server.console("as Alex /tj msg 3");
        // B1 is up from tick 1, so the second preview, typed in that same tick, is refused.
        server.run(1);
        server.console("as Alex /tj msg bossbar");
        assertEquals(1, player.bars.size());
        server.run(60);
        assertEquals(List.of("[1] Alex bar on: B1 (RED, SEGMENTED_10)", "[31] Alex bar off: B1", "[31] Alex bar on: B2 (BLUE, SOLID)", "[51] Alex bar off: B2"), lines(player, " bar "));
        assertTrue(player.bars.isEmpty());
        assertTrue(player.received.get(2).contains("§3-Color: §fRED\n     §3-Style: §fSEGMENTED_10\n     §3-Duration: §f30 §3Ticks"));
        assertEquals(List.of("[1] Alex message: §cYou must wait until previous bossbar expires!", "[1] Alex message: §b§bBossBar On Join\n"), player.received.subList(3, 5));
    }

    @Test
    void commandsListTheTypesShowHelpAndUsageAndRefuseWithoutPermission() throws Exception {
        Player alex = opJoin(QUIET);
        Player sam = server.join("Sam");
        // "/tj msg" and "/tj msg 7" are both expected to send the same list of types, so
        // received.get(0) and get(1) match.
        for (String command : List.of("/tj msg", "/tj msg 7", "/titleonjoin ?", "/tj")) {
            server.console("as Alex " + command);
        }
        server.console("as Sam /tj rl");
        assertTrue(alex.received.get(0).contains("message: /tj msg [§btitles §for §b1,\n §btitlesOnFirstJoin §for §b2,"));
        assertEquals(alex.received.get(0), alex.received.get(1));
        assertTrue(alex.received.get(2).contains("message: §bAvailable commands:\n§e/tj rl §f- Configuration reload."));
        assertEquals(List.of("[0] Alex message: /tj [msg [type] | rl | help]"), alex.received.subList(3, 4));
        assertEquals(List.of("[0] Sam message: §cYou don't have permissions to do that!"), sam.received);
    }

    @Test
    void reloadPicksUpTheEditedFile() throws Exception {
        Player player = opJoin(QUIET);
        // The file is edited after enable, so the new title can only come from the re-read that
        // "rl" triggers.
        Files.writeString(configFile(), QUIET.replace("T1", "New"));
        server.console("as Alex /tj rl");
        server.console("as Alex /tj msg 1");
        server.run(1);
        assertEquals("[0] Alex message: §aConfig has been reloaded!", player.received.get(0));
        assertEquals(List.of("[1] Alex title: New | §eAlex (1/2/3)"), lines(player, " title: "));
    }

    @Test
    void placeholderApiExpandsPlaceholdersInTitles() throws Exception {
        // With PlaceholderAPI on, the stub's setPlaceholders fills %player_name% with the player's
        // name.
        start(CONFIG, true);
        Player player = server.join("Alex");
        server.run(1);
        assertEquals(List.of("[1] Alex title: §aHi Alex | f (0/20/0)"), lines(player, " title: "));
    }
}
