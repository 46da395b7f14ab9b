package dev.norralia;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.Server;

import static org.junit.Assert.*;

public class GrammarFixTest {
    /**
     * These are shared by all tests and the web handler: requests under /legacy/ get
     * latestVersion, any other request gets cloudAnswer with MESSAGE replaced, and lastPath keeps
     * the last request's path.
     */
    private static String latestVersion = "1.0", cloudAnswer, lastPath;
    private static HttpServer web;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * These are Vectors because log can be filled from pool threads, such as the update check's,
     * while the test thread reads it.
     */
    private final List<String> log = new Vector<>(), said = new Vector<>();
    private Server server;
    private GrammarFix plugin;

    @BeforeClass
    public static void startWeb() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1"); // the default update-url stays local
        System.setProperty("https.proxyPort", "9");
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            // The first eight characters of the raw query are dropped and the rest is decoded; for
            // cloud requests that text takes the place of MESSAGE in cloudAnswer.
            String message = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(8), "UTF-8");
            byte[] body = (lastPath.startsWith("/legacy/") ? latestVersion : cloudAnswer.replace("MESSAGE", message)).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
    }

    // Writes config.yml, pointed at the test's web server, with pairs of texts replaced.
    private Path start(String... replacements) throws Exception {
        String config = Files.readString(Path.of("target/classes/config.yml")).replaceAll("https://[^/]+", "http://127.0.0.1:" + web.getAddress().getPort());
        for (int i = 0; i < replacements.length; i += 2) config = config.replace(replacements[i], replacements[i + 1]);
        Path file = Files.createDirectories(folder.getRoot().toPath().resolve("plugins/GrammarFix")).resolve("config.yml");
        Files.writeString(file, config);
        load();
        return file;
    }

    private void load() throws Exception {
        server = new Server(folder.getRoot());
        // The filter keeps every message and still lets each record be published, since Vector.add
        // returns true. Setting it again replaces an earlier test's filter on this shared logger.
        Logger.getLogger("GrammarFix").setFilter(record -> log.add(record.getMessage()));
        plugin = (GrammarFix) server.load(new File("target/classes"));
        // This waits up to ten seconds for common-pool tasks, such as the update check, so their
        // log lines exist before the assertions run.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
    }

    @Test
    public void startWritesDefaultConfig() throws Exception {
        load();
        assertTrue(new File(folder.getRoot(), "plugins/GrammarFix/config.yml").exists());
    }

    @Test
    public void startWarnsOfNewerVersionOnlyAndOfOldConfig() throws Exception {
        start();
        assertEquals(List.of("Enabled GrammarFix v1.0"), log);
        latestVersion = "2.0";
        // Both warnings come from this second start, whose messages join the first run's in the
        // same log, which is why contains is used rather than equals.
        start("version: 3", "version: 2");
        latestVersion = "1.0";
        assertTrue(log.contains("Found old config! Current version: 2. Latest version: 3"));
        assertTrue(log.contains("There is an update available! Current version: 1.0. Latest version: 2.0"));
    }

    @Test
    public void chatIsCorrectedByEveryFix() throws Exception {
        start();
        assertEquals("I don't believe its June already.", server.chat("i dont beleive its june already"));
    }

    @Test
    public void eachSwitchOffLeavesItsGroupUntouched() throws Exception {
        start();
        String typed = "dont beleive june. ok";
        // Each switch is turned off alone on the live config and then restored, so every expected
        // text shows all fixes except that group's, whatever order Map.of iterates in. With
        // fixes.period off, for example, only the final period is missing.
        Map.of("fixes.grammar", "Dont believe June. Ok.",
                "fixes.spelling", "Don't beleive June. Ok.",
                "fixes.casing", "Don't believe june. Ok.",
                "fixes.capitalize", "don't believe June. ok.",
                "fixes.period", "Don't believe June. Ok").forEach((key, message) -> {
            plugin.getConfig().set(key, false);
            assertEquals(key, message, server.chat(typed));
            plugin.getConfig().set(key, true);
        });
    }

    @Test
    public void capitalAfterSentenceEndsAndPeriodOnlyAfterLetter() throws Exception {
        start();
        assertEquals("Wow! Nice? Yes. Ok.", server.chat("wow! nice? yes. ok"));
        assertEquals("Is it June?", server.chat("is it june?"));
        assertEquals("Hi. $5 Each \\o/", server.chat("hi. $5 each \\o/"));
    }

    @Test
    public void toggleTurnsCorrectionOffAndOn() throws Exception {
        start();
        server.command(said::add, "grammarfix toggle");
        assertEquals("hi", server.chat("hi"));
        server.command(said::add, "grammarfix toggle");
        assertEquals("Hi.", server.chat("hi"));
        assertEquals(List.of(plugin.prefix + "Toggled: false", plugin.prefix + "Toggled: true"), said);
    }

    @Test
    public void reloadTakesPrefixAndFailsWithoutIt() throws Exception {
        Path config = start();
        Files.writeString(config, Files.readString(config).replaceFirst("prefix: .*", "prefix: '[New] '"));
        assertTrue(server.command(said::add, "grammarfix reload"));
        assertEquals("[New] Reloaded GrammarFix v1.0", said.get(0));
        // With the prefix line gone, reloadConfig reads the file without defaults, so the reload
        // fails with a NullPointerException and the reply still carries the old prefix.
        Files.writeString(config, Files.readString(config).replaceFirst("prefix: .*\n", ""));
        assertFalse(server.command(said::add, "grammarfix reload"));
        assertTrue(said.get(1).startsWith("[New] Failed to reload GrammarFix v1.0: "));
        assertTrue(log.contains("Failed to reload GrammarFix v1.0: java.lang.NullPointerException"));
    }

    @Test
    public void noArgumentGivesUsageAndHelpItsMessage() throws Exception {
        start();
        // A false result here makes the server send the usage line, with <command> replaced by the
        // label, ahead of the help reply.
        assertFalse(server.command(said::add, "grammarfix"));
        server.command(said::add, "grammarfix help");
        assertEquals(List.of("/grammarfix reload|toggle|help", plugin.prefix + "Currently, there is nothing to display."), said);
    }

    @Test
    public void cloudResultReplacesMessage() throws Exception {
        cloudAnswer = "{\"result\": \"cloud: MESSAGE\"}";
        start("enabled: false\n  provider: yandex", "enabled: true\n  provider: grammarly");
        // The cloud received "Hi.", so the local fixes run before the request, and the cloud's
        // result replaces the message.
        assertEquals("cloud: Hi.", server.chat("hi"));
        assertEquals("/grammarfix/grammarly/", lastPath);
    }

    @Test(timeout = 20000)
    public void cloudAnswerWithoutResultLeavesMessageAsTyped() throws Exception {
        cloudAnswer = "{}";
        start("enabled: false", "enabled: true");
        assertEquals("hi", server.chat("hi"));
        // The socket accepts connections but never replies; the test's 20-second timeout fails it
        // if chat keeps waiting.
        try (ServerSocket silent = new ServerSocket(0)) { // never answers
            plugin.getConfig().set("cloud.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            assertEquals("hi", server.chat("hi"));
        }
    }
}
