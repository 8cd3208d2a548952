// Stand-in for PlaceholderAPI: expands %player_name% and & colour codes.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public class PlaceholderAPI {

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName()).replaceAll("&([0-9a-fk-or])", "§$1");
    }
}
