/*
 * Plugin entry point. On enable it writes the default config.yml if none exists, registers one
 * Listener for join events and sets one Commands object as executor of the titleonjoin command. It
 * then keeps itself in a static field for getInstance.
 */
package me.wellenor.jt;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class jtMain extends JavaPlugin {

    private File config;
    private static jtMain instance;

    @Override
    public void onEnable() {

        if(!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")){
            getLogger().info("PlaceholderApi is not found. Skipping..");
        }

        config = new File(getDataFolder() + File.separator + "config.yml");
        // Defaults are written only when config.yml is missing, so an existing file is left as it
        // is.
        if(!config.exists()){
            getConfig().options().copyDefaults(true);
            saveDefaultConfig();
        }

        getLogger().info("Plugin TitleOnJoin by Tarnwick turned on");
        getServer().getPluginManager().registerEvents(new Listener(this), this);
        getCommand("titleonjoin").setExecutor(new Commands(this));

        instance = this;
    }

    /**
     * Returns null until onEnable has finished.
     */
    public static jtMain getInstance(){
        return instance;
    }

}
