// Stand-in for the Minecraft server (see README.md): not the server, only a host that loads the
// plug-in jars and lets a person at its console play the players' and the world's part.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Fish;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Snowball;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * The server a folder holds: plugins/<name>/ for each plug-in's files, server.properties for
 * online-mode. Each console line is one act of a player, of the world or of the console (README.md).
 */
public class Host implements Server, PluginManager, BukkitScheduler {
	private final File folder;
	private final Map<String, OnlinePlayer> players = new LinkedHashMap<String, OnlinePlayer>();
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Set<Plugin> enabled = new HashSet<Plugin>();
	private final List<Registered> handlers = new ArrayList<Registered>();
	/** Tasks handed to the main thread, from any thread. */
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
	private final Logger logger = Logger.getLogger("Minecraft");
	/** Every line logged, as printed. */
	public final List<String> log = new ArrayList<String>();
	public final Sender console = new Sender("CONSOLE");
	/** The last event fired, as the handlers left it. */
	public Event fired;

	public Host(File folder) {
		this.folder = folder;
		console.op = true;
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				String name = record.getLoggerName();
				String line = ("Minecraft".equals(name) ? "" : "[" + name + "] ") + record.getMessage();
				log.add(line);
				System.out.println("[" + record.getLevel() + "] " + line);
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(System.out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		Bukkit.setServer(this);
	}

	/** java -jar stubs.jar <plugin jar>...: loads each jar, then reads console lines until stop. */
	public static void main(String[] jars) throws IOException {
		Host host = new Host(new File("."));
		for (String jar : jars) {
			try {
				host.load(new File(jar).toURI().toURL());
			} catch (Exception e) {
				host.logger.log(Level.SEVERE, "Could not load " + jar, e);
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			try {
				if (!line.trim().isEmpty() && !host.run(line)) {
					return;
				}
			} catch (RuntimeException e) {
				System.out.println("Could not run '" + line + "': " + e);
			}
		}
		host.run("stop");
	}

	/**
	 * Loads a plug-in from a jar (or a classes folder) in a class loader of its own: its
	 * plugin.yml, its main class, its commands, then onEnable.
	 */
	public void load(URL jar) throws ReflectiveOperationException, IOException {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar }, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(folder, "plugins/" + description.getName()), loader.findResource("config.yml"));
		plugins.put(description.getName(), plugin);
		for (String label : description.getCommands().keySet()) {
			commands.putIfAbsent(label.toLowerCase(), plugin);
		}
		enabled.add(plugin);
		plugin.onEnable();
	}

	/** Runs one console line (README.md); false after stop. */
	public boolean run(String line) {
		line = line.trim();
		String[] words = line.split("\\s+");
		switch (words[0]) {
		case "join":
			OnlinePlayer joined = new OnlinePlayer(words[1]);
			joined.grant(words);
			players.put(words[1].toLowerCase(), joined);
			fire(new PlayerJoinEvent(joined));
			break;
		case "perm":
			online(words[1]).grant(words);
			break;
		case "quit":
			players.remove(online(words[1]).getName().toLowerCase());
			break;
		case "chat":
			Player chatter = online(words[1]);
			String text = line.split("\\s+", 3)[2];
			if (!fire(new AsyncPlayerChatEvent(chatter, text)).isCancelled()
					&& !fire(new PlayerChatEvent(chatter, text)).isCancelled()) {
				broadcastMessage("<" + chatter.getDisplayName() + "> " + text);
			}
			break;
		case "hit":
			LivingEntity attacker = being(words[1]);
			fire(new EntityDamageByEntityEvent(words.length > 3 ? projectile(words[3], attacker) : attacker, being(words[2])));
			break;
		case "splash":
			LivingEntity thrower = being(words[1]);
			List<LivingEntity> reached = new ArrayList<LivingEntity>();
			for (String name : Arrays.asList(words).subList(2, words.length)) {
				reached.add(being(name));
			}
			fire(new PotionSplashEvent(() -> thrower, reached));
			break;
		case "break":
			fire(new BlockBreakEvent(online(words[1])));
			break;
		case "place":
			fire(new BlockPlaceEvent(online(words[1])));
			break;
		case "kill":
			Player killer = getPlayerExact(words[1]);
			OnlinePlayer victim = getPlayerExact(words[2]);
			if (victim != null) {
				victim.killer = killer;
				fire(new PlayerDeathEvent(victim));
			} else {
				fire(new EntityDeathEvent(mob(words[2], killer)));
			}
			break;
		case "shear":
			fire(new PlayerShearEntityEvent(online(words[1]), mob(words[2], null)));
			break;
		case "exp":
			fire(new PlayerExpChangeEvent(online(words[1]), Integer.parseInt(words[2])));
			break;
		case "shoot":
			fire(new EntityShootBowEvent(being(words[1])));
			break;
		case "stop":
			for (Plugin plugin : new ArrayList<Plugin>(plugins.values())) {
				disablePlugin(plugin);
			}
			return false;
		default:
			if (words[0].startsWith("/")) {
				command(console, line);
			} else if (words.length > 1 && words[1].startsWith("/")) {
				command(online(words[0]), line.split("\\s+", 2)[1]);
			} else {
				System.out.println("Unknown line: " + line);
			}
		}
		// The end of the line is the end of a tick: the tasks handed to the main thread run.
		for (Runnable task; (task = tasks.poll()) != null;) {
			task.run();
		}
		return true;
	}

	/** A command line such as "/pvp config prefix &6[PvP]", run as the real server runs it. */
	private void command(CommandSender sender, String line) {
		String[] words = line.substring(1).split("\\s+");
		String label = words[0];
		JavaPlugin plugin = commands.get(label.toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else if (!enabled.contains(plugin)) {
			sender.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getDescription().getName() + " - plugin is disabled.");
		} else if (!plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 1, words.length))) {
			Map<String, Object> settings = plugin.getDescription().getCommands().get(label.toLowerCase());
			Object usage = settings == null ? null : settings.get("usage");
			sender.sendMessage(usage == null ? "/" + label : usage.toString().replace("<command>", label));
		}
	}

	/** Hands the event to each handler that takes it, LOWEST to MONITOR, and prints the outcome. */
	public <T extends Event> T fire(T event) {
		String name = event.getClass().getSimpleName();
		for (Registered handler : handlers) {
			// Every handler of an enabled plug-in gets the event, even after an earlier handler
			// cancelled it; Bukkit skips handlers marked ignoreCancelled, an option this
			// EventHandler does not have.
			if (enabled.contains(handler.plugin) && handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch (ReflectiveOperationException e) {
					logger.log(Level.SEVERE, "Could not pass " + name + " to " + handler.plugin.getDescription().getName(), e.getCause() == null ? e : e.getCause());
				}
			}
		}
		fired = event;
		if (event instanceof Cancellable) {
			System.out.println(name + (event.isCancelled() ? " cancelled" : " not cancelled"));
		}
		return event;
	}

	private OnlinePlayer online(String name) {
		OnlinePlayer player = getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	/** The online player of that name, else a mob of that kind. */
	private LivingEntity being(String name) {
		Player player = getPlayerExact(name);
		return player != null ? player : mob(name, null);
	}

	private static LivingEntity mob(String kind, Player killer) {
		return kind.equals("sheep") ? (Sheep) () -> killer : (LivingEntity) () -> killer;
	}

	private static Projectile projectile(String kind, LivingEntity shooter) {
		switch (kind) {
		case "arrow":
			return (Arrow) () -> shooter;
		case "egg":
			return (Egg) () -> shooter;
		case "snowball":
			return (Snowball) () -> shooter;
		case "fish":
			return (Fish) () -> shooter;
		case "enderpearl":
			return (EnderPearl) () -> shooter;
		default:
			throw new IllegalArgumentException("No projectile " + kind);
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	/** An exact name is the shortest that starts with it, so it always wins. */
	@Override
	public OnlinePlayer getPlayer(String name) {
		OnlinePlayer found = null;
		for (OnlinePlayer player : players.values()) {
			if (player.getName().toLowerCase().startsWith(name.toLowerCase())
					&& (found == null || player.getName().length() < found.getName().length())) {
				found = player;
			}
		}
		return found;
	}

	@Override
	public OnlinePlayer getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	@Override
	public Collection<OnlinePlayer> getOnlinePlayers() {
		return players.values();
	}

	/** online-mode in the folder's server.properties, true when absent. */
	@Override
	public boolean getOnlineMode() {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(folder, "server.properties"))) {
			properties.load(in);
		} catch (IOException e) {
			// No server.properties: the default.
		}
		return Boolean.parseBoolean(properties.getProperty("online-mode", "true"));
	}

	@Override
	public void broadcastMessage(String message) {
		// Only online players get the message; the console's messages list stays unchanged, where
		// Bukkit's broadcastMessage also shows the message on the console.
		for (Player player : getOnlinePlayers()) {
			player.sendMessage(message);
		}
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		// The task runs once the current console line has been handled; the returned handle cannot
		// cancel it, unlike Bukkit's task.
		tasks.add(task);
		return new BukkitTask() {
		};
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found here, inherited ones included; Bukkit also registers the
		// listener class's own non-public @EventHandler methods.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterCount() == 1) {
				handlers.add(new Registered(plugin, listener, method, handler.priority()));
			}
		}
		handlers.sort(Comparator.comparing((Registered registered) -> registered.priority));
	}

	@Override
	public void disablePlugin(Plugin plugin) {
		// Only the enabled set changes. The plug-in's handlers stay in the list and its queued
		// tasks still run, where Bukkit also unregisters its listeners and cancels its tasks.
		if (enabled.remove(plugin)) {
			plugin.onDisable();
		}
	}

	private static class Registered {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventPriority priority;

		Registered(Plugin plugin, Listener listener, Method method, EventPriority priority) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = priority;
		}
	}

	/** The console, or a player: what it is sent is printed and kept. */
	public class Sender implements CommandSender {
		private final String name;
		private boolean op;
		private final Set<String> nodes = new HashSet<String>();
		public final List<String> messages = new ArrayList<String>();

		Sender(String name) {
			this.name = name;
		}

		/** Sets op and the permission nodes anew, from a line such as "perm NAME op glacy.pvp.config". */
		void grant(String[] line) {
			List<String> words = new ArrayList<String>(Arrays.asList(line).subList(2, line.length));
			op = words.remove("op");
			nodes.clear();
			nodes.addAll(words);
		}

		@Override
		public void sendMessage(String message) {
			messages.add(message);
			System.out.println("[" + name + "] " + message);
		}

		@Override
		public boolean hasPermission(String node) {
			return op || nodes.contains(node);
		}

		@Override
		public boolean isOp() {
			return op;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Server getServer() {
			return Host.this;
		}
	}

	public class OnlinePlayer extends Sender implements Player {
		private Player killer;

		OnlinePlayer(String name) {
			super(name);
		}

		@Override
		public String getDisplayName() {
			return getName();
		}

		@Override
		public Player getKiller() {
			return killer;
		}
	}
}
