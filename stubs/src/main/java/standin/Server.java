// Stand-in for a Bukkit (Minecraft) server: loads the jars in plugins/, then reads the console: "/<command> <args>"
// runs a command, "stop" disables the plug-ins and exits, any other line is a player's chat.
package standin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final File folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public Server(File folder) {
        this.folder = folder;
        // Each new Server replaces the static manager, dropping earlier commands and listeners;
        // Bukkit lets its server singleton be set only once.
        Bukkit.pluginManager = new PluginManager();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) server.load(jar);
        Scanner console = new Scanner(System.in);
        for (String line; console.hasNextLine() && !(line = console.nextLine()).equals("stop"); ) {
            if (line.startsWith("/")) server.command(System.out::println, line.substring(1));
            else System.out.println("<Player> " + server.chat(line));
        }
        server.plugins.forEach(JavaPlugin::onDisable);
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
        ((Map<String, Map<String, String>>) description.yaml.get("commands")).forEach((name, command) ->
                Bukkit.getPluginManager().commands.put(name, new PluginCommand(name, command.get("usage"))));
        JavaPlugin.nextDescription = description;
        JavaPlugin.nextDataFolder = new File(folder, "plugins/" + description.getName());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.yaml.get("main")).getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public boolean command(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = Bukkit.getPluginManager().commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        // A command whose plug-in never set an executor fails here on null; in Bukkit a
        // PluginCommand's executor defaults to its owning plug-in.
        boolean done = command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (!done) sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        return done;
    }

    public String chat(String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(message);
        Bukkit.getPluginManager().callEvent(event);
        return event.getMessage();
    }
}
