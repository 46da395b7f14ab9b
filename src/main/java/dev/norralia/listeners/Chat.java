/*
 * Rewrites each player chat message before it is sent, through a fixed pipeline of optional
 * stages, each gated by a config boolean: grammar contractions, spelling swaps, proper-noun
 * casing, sentence capitalization, a trailing period, and finally an optional remote correction
 * request. Each stage feeds its output to the next, so later stages see earlier rewrites. The
 * listener registers itself in its constructor and reads the plugin config on every event, so
 * toggles and reloads apply from the next message.
 */
package dev.norralia.listeners;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dev.norralia.GrammarFix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Chat implements Listener {
    private final GrammarFix plugin;
    public Chat(GrammarFix plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) throws IOException {
        // With the master switch off, the message is left exactly as the player typed it.
        if (!plugin.getConfig().getBoolean("enabled")) return;

        String message = event.getMessage();
        if (plugin.getConfig().getBoolean("fixes.grammar")) {
            message = message
                    .replaceAll("(?i)\\bi\\b", "I")
                    .replaceAll("(?i)\\bi(m)\\b", "I'$1")
                    .replaceAll("(?i)\\bi(ve)\\b", "I'$1")
                    .replaceAll("(?i)\\b(isn)(t)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(don)(t)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(doesn)(t)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(won)(t)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(can)(t)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(couldn)(t)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(shouldn)(t)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(wouldn)(t)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(she)(s)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(he)(s)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(you)(re)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(you)(ve)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(there)(s)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(they)(re)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(how)(s)\\b", "$1'$2")
                    .replaceAll("(?i)\\b(m)(lady)\\b", "$1'$2");
        }

        if (plugin.getConfig().getBoolean("fixes.spelling")) {
            // Each rule swaps two captured letters back into order, e.g. "becuase" splits into
            // bec, u, a, se and is rebuilt as bec+a+u+se = "because". The greif rule has no
            // trailing \b, so "greifing" also becomes "griefing".
            message = message
                    .replaceAll("(?i)\\b(gr)(e)(i)(f)", "$1$3$2$4")
                    .replaceAll("(?i)\\b(bec)(u)(a)(se)\\b", "$1$3$2$4")
                    .replaceAll("(?i)\\b(bel)(e)(i)(ve)\\b", "$1$3$2$4")
                    .replaceAll("(?i)\\b(rec)(i)(e)(ve)\\b", "$1$3$2$4")
                    .replaceAll("(?i)\\b(antar)(tica)\\b", "$1c$2");
        }

        if (plugin.getConfig().getBoolean("fixes.casing")) {
            // Uppercases only the first letter of each listed name and keeps the rest as typed;
            // two-word rules match exactly one space, so "united states" becomes "United States"
            // but a double-spaced form is left alone.
            message = message
                    .replaceAll("(?i)\\ba(utumn)\\b", "A$1")
                    .replaceAll("(?i)\\bw(inter)\\b", "W$1")
                    .replaceAll("(?i)\\bs(ummer)\\b", "S$1")
                    .replaceAll("(?i)\\bc(hristmas)\\b", "C$1")
                    .replaceAll("(?i)\\be(aster)\\b", "E$1")
                    .replaceAll("(?i)\\bh(alloween)\\b", "H$1")
                    .replaceAll("(?i)\\bt(hanksgiving)\\b", "T$1")
                    .replaceAll("(?i)\\bj(anuary)\\b", "J$1")
                    .replaceAll("(?i)\\bf(ebruary)\\b", "F$1")
                    .replaceAll("(?i)\\ba(pril)\\b", "A$1")
                    .replaceAll("(?i)\\bj(une)\\b", "J$1")
                    .replaceAll("(?i)\\bj(uly)\\b", "J$1")
                    .replaceAll("(?i)\\ba(ugust)\\b", "A$1")
                    .replaceAll("(?i)\\bs(eptember)\\b", "S$1")
                    .replaceAll("(?i)\\bo(ctober)\\b", "O$1")
                    .replaceAll("(?i)\\bn(ovember)\\b", "N$1")
                    .replaceAll("(?i)\\bd(ecember)\\b", "D$1")
                    .replaceAll("(?i)\\bi(ndia)\\b", "I$1")
                    .replaceAll("(?i)\\bb(razil)\\b", "B$1")
                    .replaceAll("(?i)\\br(ussia)\\b", "R$1")
                    .replaceAll("(?i)\\bf(rance)\\b", "F$1")
                    .replaceAll("(?i)\\bs(pain)\\b", "S$1")
                    .replaceAll("(?i)\\bc(hina)\\b", "C$1")
                    .replaceAll("(?i)\\bi(taly)\\b", "I$1")
                    .replaceAll("(?i)\\bm(exico)\\b", "M$1")
                    .replaceAll("(?i)\\bg(ermany)\\b", "G$1")
                    .replaceAll("(?i)\\bu(nited) s(tates)\\b", "U$1 S$2")
                    .replaceAll("(?i)\\ba(merica)\\b", "A$1")
                    .replaceAll("(?i)\\bu(nited) k(ingdom)\\b", "U$1 K$2")
                    .replaceAll("(?i)\\ba(frica)\\b", "A$1")
                    .replaceAll("(?i)\\be(urope)\\b", "E$1")
                    .replaceAll("(?i)\\ba(sia)\\b", "A$1")
                    .replaceAll("(?i)\\bn(orth) a(merica)\\b", "N$1 A$2")
                    .replaceAll("(?i)\\bs(outh) a(merica)\\b", "S$1 A$2")
                    .replaceAll("(?i)\\ba(ntarctica)\\b", "A$1")
                    .replaceAll("(?i)\\ba(ustralia)\\b", "A$1")
                    .replaceAll("(?i)\\bc(ustom)c(raft)\\b", "C$1C$2")
                    .replaceAll("(?i)\\bm(inecraft)\\b", "M$1");
        }

        if (plugin.getConfig().getBoolean("fixes.capitalize")) {
            message = message.substring(0, 1).toUpperCase()
                    + message.substring(1);

            StringBuffer periodCapitalize = new StringBuffer();
            // Matches a letter, then . ! or ?, then the shortest run up to the first space, then a
            // letter, and uppercases that last letter: in "ok. sure" group 1 is "k. " and group 3
            // is "s", giving "ok. Sure". quoteReplacement keeps a $ or \ in the text from being
            // read as a group reference.
            Matcher match = Pattern.compile("(\\p{L}([.!?].*?) )(\\p{L})").matcher(message);
            while (match.find())
                match.appendReplacement(periodCapitalize, Matcher.quoteReplacement(match.group(1) + match.group(3).toUpperCase()));

            match.appendTail(periodCapitalize);
            message = periodCapitalize.toString();
        }

        if (plugin.getConfig().getBoolean("fixes.period")) {
            // The class holds letters, digits, whitespace and a literal ^, so "hello" gains a
            // period while "hello!" or "hello." stays unchanged.
            if (message.matches(".*[a-zA-Z0-9^\\p{L}\\s]$")) message = message + ".";
        }

        if (plugin.getConfig().getBoolean("cloud.enabled")) {
            if (Objects.equals(plugin.getConfig().getString("cloud.provider"), "yandex")) {
                // The message after all local stages is URL-encoded as UTF-8 and appended as a
                // query parameter to the configured base URL plus the provider path.
                URL link = new URL(plugin.getConfig().getString("cloud.url") + "yandex/?message=" + URLEncoder.encode(message, "UTF-8"));

                StringBuilder response = fetch(link);
                // Returning here skips setMessage, so an empty reply discards the local fixes too
                // and the original message is sent.
                if (response.toString().isEmpty()) return;
                JsonObject fixed = new Gson().fromJson( response.toString(), JsonObject.class );
                if(fixed.get("result") == null) return;

                // The reply's "result" string replaces the message wholesale.
                message = fixed.get("result").getAsString();
            }
            // Only one provider value can match, so at most one of the two requests runs per
            // message.
            if (Objects.equals(plugin.getConfig().getString("cloud.provider"), "grammarly")) {
                URL link = new URL(plugin.getConfig().getString("cloud.url") + "grammarly/?message=" + URLEncoder.encode(message, "UTF-8"));

                StringBuilder response = fetch(link);
                if (response.toString().isEmpty()) return;
                JsonObject fixed = new Gson().fromJson( response.toString(), JsonObject.class );
                if(fixed.get("result") == null) return;

                message = fixed.get("result").getAsString();
            }
        }

        event.setMessage(message);
    }
    /**
     * Makes a blocking request with 5-second connect and read timeouts and returns the body joined
     * without line breaks, since readLine strips them; any IOException propagates out of onChat.
     */
    private StringBuilder fetch(URL link) throws IOException {
        URLConnection connection = link.openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 Firefox/26.0");
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.connect();
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        String currentLine;
        StringBuilder response = new StringBuilder();
        while ((currentLine = in.readLine()) != null) response.append(currentLine);
        in.close();

        return response;
    }
}
