/*
 * Fetches the newest version of a resource on the common ForkJoinPool: the config's update-url
 * with the resource id appended is opened, and the reply's first line goes trimmed to the consumer
 * on a pool thread. Any failure, an empty reply included, is only logged.
 */
package dev.norralia;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

public class UpdateChecker {
    private final GrammarFix plugin;
    private final int resourceId;
    public UpdateChecker(GrammarFix plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    public void getVersion(final Consumer<String> consumer) {
        String link = plugin.getConfig().getString("update-url") + resourceId;
        ForkJoinPool.commonPool().execute(() -> {
            try (Scanner scanner = new Scanner(new URL(link).openStream())) {
                consumer.accept(scanner.nextLine().trim());
            } catch (Exception error) {
                plugin.log.warning("Unable to check for updates: " + error);
            }
        });
    }
}
