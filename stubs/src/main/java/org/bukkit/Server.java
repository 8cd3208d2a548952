// Stand-in for the Minecraft server: loads the plug-ins, runs their tasks tick by tick, and takes
// console lines that make players join and type commands. Started in a folder that holds plugins/.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    public final File folder;
    public final Set<String> ops = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> joined = new HashSet<>();
    private final Map<Long, List<Runnable>> tasks = new HashMap<>();
    private long tick;

    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            log(message);
        }
    };

    public Server(File folder, boolean placeholderApi) {
        this.folder = folder;
        if (placeholderApi) {
            pluginManager.enabled.add("PlaceholderAPI");
        }
        // Each new Server replaces the static one, whereas Bukkit refuses to set its server a
        // second time.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), Arrays.asList(args).contains("--placeholderapi"));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.console(line.trim());
            } catch (Exception e) {
                server.log("Error: " + e);
            }
        }
        server.log("Stopping the server");
    }

    // Loads a plug-in from its jar, or from a folder of classes, by its plugin.yml.
    public void load(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, details) -> {
            PluginCommand command = new PluginCommand((String) details.get("usage"));
            commands.put(name, command);
            for (Object alias : (List<?>) details.getOrDefault("aliases", List.of())) {
                commands.put((String) alias, command);
            }
        });
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        // The name goes into the enabled set only after onEnable returns, so isPluginEnabled for
        // the plug-in itself is false during onEnable. Bukkit marks a plug-in enabled before it
        // calls onEnable.
        plugin.enable(this, name, loader);
        pluginManager.enabled.add(name);
    }

    public void console(String line) throws ReflectiveOperationException {
        String[] words = line.split(" +", 3);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "op" -> {
                ops.add(words[1]);
                log("Made " + words[1] + " a server operator");
            }
            case "wait" -> run(Long.parseLong(words[1]));
            case "as" -> {
                Player player = players.get(words[1]);
                if (player == null) {
                    log(words[1] + " is not online");
                } else {
                    dispatch(player, words[2]);
                }
            }
            default -> dispatch(console, line);
        }
    }

    public Player join(String name) throws ReflectiveOperationException {
        // Whether a player has played before comes only from names that joined since this Server
        // was made, where Bukkit reads it from saved player data.
        Player player = new Player(this, name, !joined.add(name));
        players.put(name, player);
        log(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    // Moves the clock on, running the tasks that fall due in the order they were scheduled.
    public void run(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            List<Runnable> due = tasks.remove(++tick);
            for (Runnable task : due == null ? List.<Runnable>of() : due) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    log("Task failed: " + e);
                }
            }
        }
    }

    public void schedule(Runnable task, long delay) {
        tasks.computeIfAbsent(tick + Math.max(1, delay), due -> new ArrayList<>()).add(task);
    }

    public String log(String text) {
        String line = "[" + tick + "] " + text;
        System.out.println(line);
        return line;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title, color, style);
    }
}
