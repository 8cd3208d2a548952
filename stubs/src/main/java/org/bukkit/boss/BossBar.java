// Stand-in for a boss bar: the players added to it see it while it is visible.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {

    private final String title;
    private final BarColor color;
    private final BarStyle style;
    private final List<Player> players = new ArrayList<>();
    private boolean visible = true;

    /**
     * Bukkit declares BossBar as an interface whose instances come from Bukkit.createBossBar,
     * while this stub is a class built directly with this constructor.
     */
    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void addPlayer(Player player) {
        players.add(player);
        show(player, visible);
    }

    public void removePlayer(Player player) {
        players.remove(player);
        show(player, false);
    }

    public void removeAll() {
        for (Player player : new ArrayList<>(players)) {
            removePlayer(player);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (Player player : players) {
            show(player, visible);
        }
    }

    private void show(Player player, boolean on) {
        if (on ? player.bars.add(this) : player.bars.remove(this)) {
            player.got(on ? "bar on: " + title + " (" + color + ", " + style + ")" : "bar off: " + title);
        }
    }
}
