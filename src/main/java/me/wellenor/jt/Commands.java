/*
 * Lets a player preview, on themselves, the join titles and boss bars set in the config; it also
 * reloads the config and lists the commands. onCommand checks permissions and picks a config
 * prefix such as "titles." or "bossbar.", then starts Title or BossBar. Each of those schedules a
 * task that reads numbered entry N under that prefix, shows it, raises the counter and schedules
 * itself again, until entry N has no title. jtMain registers a single Commands object, so the
 * counters, delays, running flags and last bar are shared by every sender's previews.
 */
package me.wellenor.jt;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Commands implements CommandExecutor {

    private jtMain main;

    public Commands(jtMain main){
        this.main = main;
    }

    /**
     * The chosen prefix with its trailing dot, or "none" when args[1] matched no type.
     */
    private String type;

    /**
     * Number of the next title entry to show; the key is type plus this, so "titles." and 2 give
     * "titles.2.title".
     */
    private int runcal;

    private int bossruncal;

    /**
     * Ticks before the next title task runs: the sum of the last entry's fadeIn, duration, fadeOut
     * and delay, and 0 once a sequence ends.
     */
    private int fdelaypl;

    /**
     * Ticks the current bar stays up before the next bar task runs.
     */
    private int fbossduration;

    /**
     * True while a bar entry is showing; a new bossbar preview is refused while it is set.
     */
    private boolean bossrun;

    private boolean titlerun;

    /**
     * Set when a title preview is asked for during a running one; the next title task that sees it
     * takes the reset branch instead of sending.
     */
    private boolean titlecancel;

    /**
     * Last bar created; the next bar task hides it and drops its viewers.
     */
    private BossBar bossBar;

    private Player pl;

    /**
     * Set by onCommand once PlaceholderAPI is enabled, and never set back to false here.
     */
    boolean placeholderapi = false;

    @Override
    public boolean onCommand(CommandSender p, Command command, String s, String[] args) {

        if(Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")){
            placeholderapi = true;
        }

        // Bukkit.getPlayer returns null when no online player has the sender's name, as with the
        // console. Each preview is handed the type and player it was started with.
        pl = Bukkit.getPlayer(p.getName());

        if(args.length == 0){
            return false;
        }

        if(args[0].equalsIgnoreCase("messages") || args[0].equalsIgnoreCase("msg")){

            if(!p.hasPermission("titleonjoin.messages")){
                p.sendMessage(ChatColor.RED + "You don't have permissions to do that!");
                return true;
            }

            if(pl == null){
                p.sendMessage(ChatColor.RED + "Only players can see the messages!");
                return true;
            }

            main.getConfig();

            if(args.length <= 1 || args[1] == null){
                p.sendMessage("/tj msg [&btitles &for &b1,\n &btitlesOnFirstJoin &for &b2,\n &bbossbar &for &b3,\n &bbossbarOnFirstJoin &for &b4&f]".replace("&", "§"));
                return true;
            }

            // Every check below compares the unchanged args[1], so at most one matches; anything
            // else, such as "5", leaves "none".
            type = "none";

            if(args[1].equalsIgnoreCase("titles") || args[1].equalsIgnoreCase("1")){
                type= "titles.";
            }

            if(args[1].equalsIgnoreCase("titlesOnFirstJoin") || args[1].equalsIgnoreCase("2")){
                type = "titlesOnFirstJoin.";
            }

            if(args[1].equalsIgnoreCase("bossbar") || args[1].equalsIgnoreCase("3")){
                type = "bossbar.";
            }

            if(args[1].equalsIgnoreCase("bossbarOnFirstJoin") || args[1].equalsIgnoreCase("4")){
                type = "bossbarOnFirstJoin.";
            }

            // Both "titles." and "titlesOnFirstJoin." contain "titles".
            if(type.contains("titles")){
                if(!titlerun){
                    runcal = 1;
                    Title(type, pl);
                }
                else{
                    // titlecancel makes whichever title task runs next clear the flags and counter
                    // instead of sending; runcal goes back to 1 before a new chain is scheduled.
                    titlecancel = true;
                    runcal =1;
                    Title(type, pl);
                }

                // Title only schedules its task, so this header reaches the player before the
                // first entry's details; "titles." becomes "§bTitles On Join".
                String msg = "&b"+type+"\n";

                msg = msg.replace("titles.", "&bTitles On Join");
                msg = msg.replace("titlesOnFirstJoin.", "&bTitles On First Join");

                msg = msg.replace("&", "§");

                p.sendMessage(msg);

                return true;
            }

            if(type.contains("bossbar")){
                if (!bossrun){
                    bossruncal = 1;
                    BossBar(type, pl);
                }
                else{
                    // The header below is still sent when the preview is refused.
                    p.sendMessage(ChatColor.RED + "You must wait until previous bossbar expires!");
                }

                String msg = "&b"+type+"\n";

                msg = msg.replace("bossbar.", "&bBossBar On Join");
                msg = msg.replace("bossbarOnFirstJoin.", "&bBossBar On First Join");

                msg = msg.replace("&", "§");

                p.sendMessage(msg);

                return true;
            }

            if (type.contains("none")){
                p.sendMessage("/tj msg [&btitles &for &b1,\n &btitlesOnFirstJoin &for &b2,\n &bbossbar &for &b3,\n &bbossbarOnFirstJoin &for &b4&f]".replace("&", "§"));
                return true;
            }


        }

        // Running sequences pick up the reloaded values from their next entry on, because each
        // step fetches the config again.
        if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl")){
            if(!p.hasPermission("titleonjoin.reload")){
                p.sendMessage(ChatColor.RED + "You don't have permissions to do that!");
                return true;
            }
            main.reloadConfig();

            p.sendMessage(ChatColor.GREEN + "Config has been reloaded!");
            return true;
        }

        if (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?") ){
            if(!p.hasPermission("titleonjoin.help")){
                p.sendMessage(ChatColor.RED + "You don't have permissions to do that!");
                return true;
            }

            p.sendMessage("&bAvailable commands:\n&e/tj rl &f- Configuration reload.\n&e/tj msg [type] &f- Sends configured in config messages of that type.\n&eTypes:\n&btitles &for &b1\n&btitlesOnFirstJoin &for &b2\n&bbossbar &for &b3\n&bbossbarOnFirstJoin &for &b4&f".replace("&", "§"));

            return true;

        }

        // An unknown first argument returns false, so Bukkit shows the command's usage.
        return false;
    }

    /**
     * Each call schedules one task fdelaypl ticks ahead. That task sends entry runcal of type,
     * sets fdelaypl from that entry, bumps runcal, calls Title again and lists the entry's values
     * to the player in chat. When the entry has no title, or titlecancel is set, it clears the
     * delay, both flags and the counter instead, which ends the chain.
     */
    private void Title(String type, Player pl){

        FileConfiguration config = main.getConfig();

        new BukkitRunnable() {
            @Override
            public void run() {

                String top, bottom;

                int fadeIn, duration, fadeOut, delay;

                // Every task sets titlerun, including the last one, which then clears it in the
                // else branch.
                titlerun = true;

                if (config.getString(type+runcal+".title") != null && titlecancel == false){


                    if(placeholderapi){
                        top = PlaceholderAPI.setPlaceholders(pl.getPlayer(), config.getString(type+runcal+".title").replace("%player%", pl.getDisplayName()));
                        bottom = PlaceholderAPI.setPlaceholders(pl.getPlayer(), config.getString(type+runcal+".subtitle").replace("%player%", pl.getDisplayName()));
                    }
                    else{
                        top = config.getString(type+runcal+".title").replace("%player%", pl.getDisplayName()).replace("&", "§");

                        bottom = config.getString(type+runcal+".subtitle").replace("%player%", pl.getDisplayName()).replace("&", "§");
                    }


                    fadeIn = config.getInt(type+runcal+".fadeIn");
                    duration = config.getInt(type+runcal+".duration");
                    fadeOut = config.getInt(type+runcal+".fadeOut");

                    delay = config.getInt(type+runcal+".delay");

                    pl.sendTitle(top, bottom, fadeIn, duration, fadeOut);

                    // For example, fadeIn 10, duration 70, fadeOut 20 and delay 20 give 120 ticks,
                    // so the next entry starts 20 ticks after this title has faded out.
                    fdelaypl = fadeIn+duration+fadeOut+delay;

                    runcal++;
                    // The next task is scheduled before the chat summary is sent, but it still
                    // runs on a later tick.
                    Title(type, pl);

                    pl.sendMessage(("&3Title: &f"+top+"\n&3SubTitle: &f"+bottom+"\n     &3-FadeIn: &f"+fadeIn+" &3Ticks"+"\n     &3-Duration: &f"+duration+" &3Ticks"+"\n     &3-FadeOut: &f"+fadeOut+" &3Ticks"+"\n     &3-Delay: &f"+delay+" &3Ticks").replace("&", "§"));

                }
                else{
                    fdelaypl = 0;
                    titlerun = false;
                    titlecancel = false;
                    runcal = 1;
                }

            }
        }.runTaskLater(main, fdelaypl);
    }

    /**
     * Each call schedules a task fbossduration ticks ahead. That task removes the previous bar,
     * shows entry bossruncal to the player as a new bar, stores its duration as the next delay,
     * bumps the counter and calls BossBar again. When the entry has no title, bossrun and the
     * delay are cleared, so the last bar disappears once its duration ends.
     */
    private void BossBar(String type, Player pl){

        FileConfiguration config = main.getConfig();

        new BukkitRunnable() {
            @Override
            public void run() {

                String title;

                BarColor color;

                BarStyle style;

                // The previous entry's bar goes before the next one shows.
                if (bossBar != null){
                    bossBar.setVisible(false);
                    bossBar.removeAll();
                }

                if (config.getString(type+bossruncal+".title") != null ){

                    bossrun = true;

                    if(placeholderapi){
                        title = PlaceholderAPI.setPlaceholders(pl.getPlayer(), config.getString(type+(bossruncal)+".title").replace("%player%", pl.getDisplayName()));
                    }
                    else{
                        title = config.getString(type+(bossruncal)+".title").replace("%player%", pl.getDisplayName()).replace("&", "§");
                    }

                    // BarColor.valueOf needs an exact constant name such as "BLUE"; any other
                    // value throws.
                    color = BarColor.valueOf(config.getString(type+(bossruncal)+".color"));

                    // The digits 0 to 4 map to style names, so "2" becomes "SEGMENTED_10"; the
                    // result must name a BarStyle constant or valueOf throws.
                    style = BarStyle.valueOf(config.getString(type+(bossruncal)+".style").replace("0", "SOLID").replace("1", "SEGMENTED_6").replace("2", "SEGMENTED_10").replace("3", "SEGMENTED_12").replace("4", "SEGMENTED_20"));

                    fbossduration = config.getInt(type+(bossruncal)+".duration");

                    bossBar = main.getServer().createBossBar(title, color, style);

                    bossBar.addPlayer(pl);
                    bossBar.setVisible(true);

                    bossruncal++;
                    BossBar(type, pl);

                    pl.sendMessage(("&3Title: &f"+title+"\n      &3-Color: &f"+color+"\n     &3-Style: &f"+ style +"\n     &3-Duration: &f"+fbossduration+" &3Ticks").replace("&", "§"));

                }
                else{

                    bossrun = false;

                    fbossduration = 0;
                }

            }
        }.runTaskLater(main, fbossduration);
    }



}
