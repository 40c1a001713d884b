package mnm.mods.tabbychat.settings;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.extra.ChannelSidecarWriter;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.util.config.Value;

/**
 * The settings of one server, in {@code <host>_<port>/settings.json} under the mod's data folder.
 * The per-channel files of ChannelSidecarWriter and the chat logs go in the {@code chat/} folder
 * beside it.
 */
public class ServerSettings extends AbstractSettingsFile {

	/** Folder used when there is no server address, as in single player. */
	private static final String NO_ADDRESS_FOLDER = "singleplayer";

	public GeneralServerSettings general = new GeneralServerSettings();
	public Value<List<UserFilter>> filters = new Value<>(new ArrayList<>());
	/* The server's channels in tab order, default channel included. These are the live channel
	 * objects of the chat, so a screen that edits a channel only has to save this file. */
	public Value<List<ChatChannel>> channels = new Value<>(new ArrayList<>());

	/**
	 * Transient, so Gson neither writes the folder into settings.json nor reads it back; load sets
	 * it.
	 */
	private transient String folder = NO_ADDRESS_FOLDER;

	@Override
	protected String getRelativePath() {
		return folder + "/settings.json";
	}

	public static ServerSettings load(File dataFolder, @Nullable InetSocketAddress address) {
		ServerSettings defaults = new ServerSettings();
		// The folder is set before loading, since the relative path of the file depends on it.
		defaults.folder = folderFor(address);
		ServerSettings loaded = loadInto(defaults, dataFolder);
		// Gson builds a new instance with the transient folder at its default.
		loaded.folder = defaults.folder;
		return loaded;
	}

	/**
	 * "localhost" on port 25565 gives the folder "localhost_25565"; no address gives
	 * "singleplayer".
	 */
	private static String folderFor(@Nullable InetSocketAddress address) {
		if (address == null) return NO_ADDRESS_FOLDER;
		// getHostString does no reverse lookup; characters a file name cannot hold (the colons of
		// an IPv6 address) become '_'.
		return address.getHostString().replaceAll("[^A-Za-z0-9._-]", "_") + "_" + address.getPort();
	}

	/** Saves this file, then rewrites the channel files, so the two never disagree on disk. */
	public void save(File dataFolder) {
		AbstractSettingsFile.save(this, dataFolder);
		ChannelSidecarWriter.writeAll();
	}

}
