// Stand-in for Bukkit's ChatColor: the colour codes GrammarFix uses.
package org.bukkit;

public final class ChatColor {
    public static final String RED = "\u00a7c";

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        // Only lowercase codes are turned, unlike Bukkit, which also takes uppercase ones and
        // lowercases them.
        return text.replaceAll(altColorChar + "(?=[0-9a-fk-or])", "\u00a7");
    }
}
