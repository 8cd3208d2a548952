/*
 * Plays the configured titles and boss bars to each player who joins. play chooses the prefixes
 * from whether the player has joined before and from each section's enabled flag. It then starts
 * Title and BossTimer, two chains that run side by side with their own counters and delays. Each
 * chain shows numbered entry N under its prefix, schedules itself again after that entry's time,
 * and stops when entry N has no title.
 */
package me.wellenor.jt;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class Listener implements org.bukkit.event.Listener {

    private jtMain plugin;

    /**
     * Number of the next title entry; the key is type plus this, as in "titles.3.title".
     */
    private int cal;

    private int bosscal;

    private FileConfiguration config;

    private Player p;

    /**
     * Ticks until the next title task: the sum of the last entry's fadeIn, duration, fadeOut and
     * delay.
     */
    private int delaypl;

    /**
     * Ticks the current bar stays up before the next bar task runs.
     */
    private int bossduration;

    private BossBar bossBar;

    /**
     * Prefixes with a trailing dot, such as "titlesOnFirstJoin."; type stays "none" when no title
     * section applies, and Title is then not called.
     */
    private String type, bosstype;

    private boolean placeholderapi = false;

    // Each join plays its own sequence on a Listener of its own, so that joins share no player,
    // counters or bar.
    @EventHandler
    public void Join(PlayerJoinEvent e){
        new Listener(plugin).play(e);
    }

    private void play(PlayerJoinEvent e){

        if(Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")){
            placeholderapi = true;
        }

        // The player and counters live in this join's own listener.
        p = e.getPlayer();
        config = plugin.getConfig();

        cal = 1;
        bosscal = 1;
        delaypl = 0;
        bossduration = 0;

        type = "none";


        // A first join prefers titlesOnFirstJoin and falls back to titles when that section is
        // disabled; later joins use only titles. Boss bars are chosen the same way below.
        if(p.hasPlayedBefore() == false){
            if(config.getBoolean("titlesOnFirstJoin.enabled")){
                type = "titlesOnFirstJoin.";
                Title();
            }
            else{
                if(config.getBoolean("titles.enabled")){
                    type = "titles.";
                    Title();
                }
            }

        }
        else{
            if(config.getBoolean("titles.enabled")){
                type = "titles.";
                Title();
            }
        }


        if(p.hasPlayedBefore() == false){

            if(config.getBoolean("bossbarOnFirstJoin.enabled")){

                bosstype = "bossbarOnFirstJoin.";
                BossTimer();
            }
            else{
                if(config.getBoolean("bossbar.enabled")){
                    bosstype = "bossbar.";
                    BossTimer();
                }

            }

        }
        else{
            if(config.getBoolean("bossbar.enabled")){
                bosstype = "bossbar.";
                BossTimer();
            }
        }
    }

    /**
     * The first task runs after delaypl, which is 0 at the start. Each task sends entry cal, sets
     * delaypl from it, bumps cal and schedules the next task. With no title for entry cal the
     * chain simply stops.
     */
    public void Title() {


        new BukkitRunnable() {
            @Override
            public void run() {

                String top, bottom;

                int fadeIn, duration, fadeOut, delay;

                if (config.getString(type+cal+".title") != null ){


                    if(placeholderapi){
                        top = PlaceholderAPI.setPlaceholders(p.getPlayer(), config.getString(type+cal+".title").replace("%player%", p.getDisplayName()));
                        bottom = PlaceholderAPI.setPlaceholders(p.getPlayer(), config.getString(type+cal+".subtitle").replace("%player%", p.getDisplayName()));
                    }
                    else{
                        top = config.getString(type+cal+".title").replace("%player%", p.getDisplayName()).replace("&", "§");
                        bottom = config.getString(type+cal+".subtitle").replace("%player%", p.getDisplayName()).replace("&", "§");
                    }


                    fadeIn = config.getInt(type+cal+".fadeIn");
                    duration = config.getInt(type+cal+".duration");
                    fadeOut = config.getInt(type+cal+".fadeOut");

                    delay = config.getInt(type+cal+".delay");

                    p.sendTitle(top, bottom, fadeIn, duration, fadeOut);

                    delaypl = fadeIn+duration+fadeOut+delay;

                    cal++;

                    Title();
                }
            }
        }.runTaskLater(plugin, delaypl);
    }

    /**
     * Same shape as Title: each bar stays up for its entry's duration, and the run that finds no
     * further entry only removes the last bar.
     */
    public void BossTimer(){
        new BukkitRunnable() {
            @Override
            public void run() {

                String title;

                BarColor color;

                BarStyle style;

                // The previous entry's bar goes before the next one shows. No bar exists before
                // the first entry.
                if (bossBar != null){
                    bossBar.setVisible(false);
                    bossBar.removePlayer(p);
                }

                if (config.getString(bosstype+bosscal+".title") != null ){

                    if(placeholderapi){
                        title = PlaceholderAPI.setPlaceholders(p.getPlayer(), config.getString(bosstype+(bosscal)+".title").replace("%player%", p.getDisplayName()));
                    }
                    else{
                        title = config.getString(bosstype+(bosscal)+".title").replace("%player%", p.getDisplayName()).replace("&", "§");
                    }

                    color = BarColor.valueOf(config.getString(bosstype+(bosscal)+".color"));

                    // The digits 0 to 4 map to BarStyle names, so "3" becomes "SEGMENTED_12".
                    style = BarStyle.valueOf(config.getString(bosstype+(bosscal)+".style").replace("0", "SOLID").replace("1", "SEGMENTED_6").replace("2", "SEGMENTED_10").replace("3", "SEGMENTED_12").replace("4", "SEGMENTED_20"));

                    bossduration = config.getInt(bosstype+(bosscal)+".duration");

                    bossBar = plugin.getServer().createBossBar(title, color, style);

                    bossBar.addPlayer(p);
                    bossBar.setVisible(true);

                    bosscal++;
                    BossTimer();
                }

            }
        }.runTaskLater(plugin, bossduration);
    }

    /**
     * play reads the config again for each join.
     */
    public Listener(jtMain plugin){
        this.plugin = plugin;
        this.config = this.plugin.getConfig();
    }
}
