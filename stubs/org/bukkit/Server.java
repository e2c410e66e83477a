// Stand-in for a Bukkit server: no worlds and no network, only a console that reads
// lines for the console's and the players' commands, joins and quits.
package org.bukkit;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	// Online players by their name in lower case
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private Map<String, Object> description;
	private JavaPlugin plugin;

	// The console is named CONSOLE and has every permission
	public final CommandSender console = new CommandSender("CONSOLE", Collections.<String>emptySet()) {
		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server() {
		Bukkit.server = this;
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public Player getPlayer(String name) {
		// Only a whole name matches here, while Bukkit also matches a name by its start.
		return players.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// Reads plugin.yml, creates the class that main: names and enables it
	public void load() throws Exception {
		try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
			description = new Yaml().load(in);
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}

	// Runs one console line: <who> <command> [args...]
	public void run(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		if (words.length < 2) {
			return;
		}
		String command = words[1];
		String[] args = Arrays.copyOfRange(words, 2, words.length);
		if (command.equals("join")) {
			Player player = new Player(words[0], Arrays.asList(args));
			players.put(words[0].toLowerCase(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
			return;
		}
		CommandSender sender = words[0].equalsIgnoreCase("console") ? console : getPlayer(words[0]);
		if (sender == null) {
			System.out.println(words[0] + " is not online.");
		} else if (command.equals("quit") && sender instanceof Player) {
			pluginManager.callEvent(new PlayerQuitEvent((Player) sender));
			players.remove(sender.getName().toLowerCase());
		} else if (((Map<?, ?>) description.get("commands")).containsKey(command)) {
			plugin.onCommand(sender, new Command(command), command, args);
		} else {
			sender.sendMessage("Unknown command.");
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
		Server server = new Server();
		server.load();
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			server.run(in.nextLine());
		}
		server.plugin.onDisable();
	}
}
