/*
 * Adds private messaging to a Bukkit server through the msg, reply and socialspy commands, which
 * onCommand dispatches to one of three send methods. socialSpies holds the players who have the
 * spy permission and whether spying is on; it is filled on enable and on join, and emptied on
 * quit. lastRecieved links each recipient to the last sender so that reply knows the target, with
 * the key or value "Console" standing for the server side. Each send method first echoes the
 * message to active spies, then logs it, delivers it and records the pairing.
 */
package pelvera.MSG;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MSG extends JavaPlugin implements Listener {

	public static MSG plugin;

	/**
	 * Only players who had MSG.socialspy when enabled or joining are keys here; the value says
	 * whether spying is currently on.
	 */
	public static Map<Player, Boolean> socialSpies = new HashMap<Player, Boolean>();
	/**
	 * Maps a recipient's name to the last sender's name, and each new message overwrites it. Under
	 * the key "Console" it holds the last player who messaged the server; as a value, "Console"
	 * means the server sent the last message.
	 */
	public Map<String, String> lastRecieved = new HashMap<String, String>();

	public static Logger logger;

	/**
	 * Refilled from getOnlinePlayers at the start of every send method, so it only briefly
	 * reflects who is online.
	 */
	public Player[] players;

	@Override
	public void onEnable() {

		logger = getLogger();

		// Registers event
		getServer().getPluginManager().registerEvents(this, this);

		// Players already online when the plugin enables trigger no join event, so they are seeded
		// here.
		players = Bukkit.getServer().getOnlinePlayers();

		// Cycles though players and adds them to socialspy list
		for (Player player : players) {
			if (player.hasPermission("MSG.socialspy")) {
				// Spying always starts off; the socialspy command toggles it.
				socialSpies.put(player, false);
			}
		}

	}

	@Override
	public void onDisable() {

	}

	// For adding players
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerJoin(PlayerJoinEvent event) {
		// Check if needs perm and if has it
		if (event.getPlayer().hasPermission("MSG.socialspy")) {
			socialSpies.put(event.getPlayer(), false);
		}
	}

	// Removes players
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent event) {
		// Dropping the entry on quit means a player who rejoins gets a fresh off state from
		// onPlayerJoin.
		if (socialSpies.containsKey(event.getPlayer())) {
			socialSpies.remove(event.getPlayer());
		}
	}

	/**
	 * Every path through this method returns false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		Player player = null;

		// If it is executed by a player
		if (sender instanceof Player) {
			player = (Player) sender;
		}

		String message = null;
		// If msg
		if (cmd.getName().equalsIgnoreCase("msg")) {
			Player toPlayer;
			// The console skips the MSG.msg permission check and can only reach players, not
			// itself.
			if (player == null) {
				// Lets console msg players
				if (args.length < 2) {
					logger.warning("Not enough arguments! Type /msg <USER>");
					return false;
				}

				toPlayer = Bukkit.getPlayer(args[0]);

				if (toPlayer != null && toPlayer.isOnline()) {
					message = args[1];
					// Joins the words after the target name; for args Steve, hi, there the message
					// is "hi there".
					for (int ii = 2; ii != args.length; ii++) {
						message += " " + args[ii];
					}

					ConsoleToPlayer(toPlayer, message);
					return false;

				} else {

					logger.warning(args[0] + " isn't online!");
					return false;
				}
			}

			// Ensure has permissions
			if (sender.hasPermission("MSG.msg")) {
				// Ensure enough arguments
				if (args.length < 2) {
					sender.sendMessage(ChatColor.RED
							+ "Not enough arguments! Type /msg <USER>");
					return false;
				}

				message = args[1];
				for (int ii = 2; ii != args.length; ii++) {
					message += " " + args[ii];
				}

				toPlayer = Bukkit.getPlayer(args[0]);
				// The names console and server, in any case, win over a player lookup and send the
				// message to the log.
				if (args[0].equalsIgnoreCase("console") || args[0].equalsIgnoreCase("server")) {
					PMtoConsole(sender, message);
					return false;
				} else if (toPlayer != null && toPlayer.isOnline()) {
					// Send them the message
					sendPM(sender, toPlayer, message);
					return false;

				} else {

					sender.sendMessage(ChatColor.RED + args[0]
							+ " isn't online!");
					return false;
				}

			} else {
				sender.sendMessage(ChatColor.RED
						+ "You don't have the required permissions!");
				return false;
			}

		}

		// If it is a reply
		else if (cmd.getName().equalsIgnoreCase("reply")) {

			// Ensure enough arguments
			if (args.length < 1) {
				sender.sendMessage(ChatColor.RED
						+ "Not enough arguments! Type /reply <MSG>");
				return false;
			}

			// Ensure has permissions
			if (sender.hasPermission("MSG.reply")) {

				// Construct message
				message = args[0];
				// Here every argument is message text, since the target comes from lastRecieved.
				for (int ii = 1; ii != args.length; ii++) {
					message += " " + args[ii];
				}

				// Ensure user has recieved a message
				if (lastRecieved.containsKey(sender.getName())) {
					
					// A value of "Console" means the server messaged this sender last, so the
					// reply goes to the log.
					if (lastRecieved.get(sender.getName()).equalsIgnoreCase("Console")){
						
						PMtoConsole(sender, message);
						
					} else {

					Player toPlayer = Bukkit.getPlayer(lastRecieved.get(sender
							.getName()));

					// Send the message to them
					if (toPlayer != null && toPlayer.isOnline()) {
						sendPM(sender, toPlayer, message);
						return false;
					} else {
						sender.sendMessage(ChatColor.RED + lastRecieved.get(sender.getName()) + " is not online!");
						return false;
					}
					}

				} else if (player == null && lastRecieved.containsKey("Console")){
					
					Player toPlayer = Bukkit.getPlayer(lastRecieved.get("Console"));
					
					if (toPlayer != null && toPlayer.isOnline()) {
						ConsoleToPlayer(toPlayer, message);
					} else {
						sender.sendMessage(ChatColor.RED + lastRecieved.get("Console") + " is not online!");
					}
					return false;
				}
				
				// If they don't have a message to reply to
				else {
					sender.sendMessage(ChatColor.RED
							+ "You don't have a MSG to reply to!");
					return false;
				}
			}

			// If they don't have permissions
			else {
				sender.sendMessage(ChatColor.RED
						+ "You don't have the required permissions!");
				return false;
			}
		}

		// If it is socialspy command
		else if (cmd.getName().equalsIgnoreCase("socialspy")) {

			// Ensure they are a player
			if (player == null) {
				logger.info("All messages already were sent to console!");
				return false;
			}

			// Ensure player has permissions
			if (!sender.hasPermission("MSG.socialspy")) {
				sender.sendMessage(ChatColor.RED
						+ "You don't have the required permissions!");
				return false;
			}

			// If player is in the socialspy list
			if (socialSpies.containsKey(sender)) {

				// If they have socialspy on turn it off
				if (socialSpies.get(sender)) {

					// put replaces the flag for the existing key, flipping it from on to off.
					socialSpies.put(player, false);
					sender.sendMessage(ChatColor.WHITE + "Social spy turned off");
					logger.info(sender.getName() + "Has turned his social spy OFF");

				}
				
				// If not, turn it on
				else {
					
					socialSpies.put(player, true);
					sender.sendMessage(ChatColor.AQUA + "Social spy turned on");
					logger.info(sender.getName() + "Has turned his social spy ON");
					
				}
			}
		}
		return false;
	}

	/**
	 * Expects fromPlayer to be a Player, since the sender's display name is read without a null
	 * check.
	 */
	public boolean sendPM(CommandSender fromPlayer, Player toPlayer,
			String message) {

		Player sender = null;

		if (fromPlayer instanceof Player) {
			sender = (Player) fromPlayer;
		}

		// Sends socialspy message(s)
		players = Bukkit.getServer().getOnlinePlayers();
		// Active spies see every private message, including ones they send or receive themselves.
		for (Player player : players) {
			if (socialSpies.containsKey(player) && socialSpies.get(player)) {

				player.sendMessage(ChatColor.WHITE + sender.getDisplayName()
						+ " -> " + toPlayer.getDisplayName() + " " + ChatColor.WHITE
						+ message);

			}
		}
		// Sends players message
		toPlayer.sendMessage(ChatColor.GOLD + "[ " + ChatColor.WHITE
				+ sender.getDisplayName() + ChatColor.GOLD + " -> me]"
				+ ChatColor.WHITE + message);

		// Sends senders copy of message
		sender.sendMessage(ChatColor.GOLD + "[me -> " + ChatColor.WHITE
				+ toPlayer.getDisplayName() + ChatColor.GOLD + "] "
				+ ChatColor.WHITE + message);

		logger.info(sender.getDisplayName() + " -> " + toPlayer.getDisplayName() + ": " + message);

		// Lets the recipient's next reply go back to this sender.
		lastRecieved.put(toPlayer.getName(), sender.getName());

		return false;
	}
	
	/**
	 * There is no delivery beyond the log line, so the server reads the message through the
	 * logger.
	 */
	public boolean PMtoConsole(CommandSender fromPlayer, String message){
		
		Player sender = null;

		if (fromPlayer instanceof Player) {
			sender = (Player) fromPlayer;
		}
		
		// Sends socialspy message(s)
		players = Bukkit.getServer().getOnlinePlayers();
		for (Player player : players) {
			if (socialSpies.containsKey(player) && socialSpies.get(player)) {

				player.sendMessage(ChatColor.GRAY + sender.getDisplayName()
						+ " -> Server: " + ChatColor.GREEN + message);

			}
		}
		
		sender.sendMessage(ChatColor.GRAY + "To Server: " + ChatColor.GREEN + message);
		
		logger.info(sender.getDisplayName() + " -> Server: " + message);
		
		// Recording under "Console" lets a reply from the console reach this player.
		lastRecieved.put("Console", sender.getName());
		
		
		return false;
	}
	
	public boolean ConsoleToPlayer(Player toPlayer, String message){
		
		players = Bukkit.getServer().getOnlinePlayers();
		for (Player player : players) {
			if (socialSpies.containsKey(player) && socialSpies.get(player)) {

				player.sendMessage(ChatColor.GRAY + "Server -> " + toPlayer.getDisplayName()
						+  ": " + ChatColor.GREEN + message);

			}
		}

		
		// The log line is the console's only copy of what it sent.
		logger.info("Server -> " + toPlayer.getDisplayName() + ": " + message);

		
		toPlayer.sendMessage(ChatColor.GRAY + "From Server: "
				+ ChatColor.GREEN + message);
		

		// Marks the server as this player's last sender, so their reply is sent to PMtoConsole.
		lastRecieved.put(toPlayer.getName(), "Console");
		
		
		return false;	
	}

}
