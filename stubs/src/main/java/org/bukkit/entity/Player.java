// Stand-in for a player: prints and keeps what it receives, and keeps the bars it sees.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    public final List<String> received = new ArrayList<>();
    public final Set<BossBar> bars = new LinkedHashSet<>();
    private final Server server;
    private final String name;
    private final boolean playedBefore;

    public Player(Server server, String name, boolean playedBefore) {
        this.server = server;
        this.name = name;
        this.playedBefore = playedBefore;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public Player getPlayer() {
        return this;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean hasPermission(String permission) {
        // This stub ignores the permission name and answers by op status alone, where Bukkit also
        // honours permissions that are granted or have other defaults.
        return server.ops.contains(name);
    }

    @Override
    public void sendMessage(String message) {
        got("message: " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        got("title: " + title + " | " + subtitle + " (" + fadeIn + "/" + stay + "/" + fadeOut + ")");
    }

    public void got(String what) {
        received.add(server.log(name + " " + what));
    }
}
