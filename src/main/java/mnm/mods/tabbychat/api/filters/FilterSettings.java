package mnm.mods.tabbychat.api.filters;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

/** The options of a user filter. Saved with the server's settings by Gson. */
public class FilterSettings {

    /** Where matching messages go: {@code #name} for a channel, {@code @name} for a PM channel. */
    private Set<String> channels = new LinkedHashSet<>();
    private boolean regex = false;
    private boolean caseInsensitive = false;
    /** Match the text without its formatting codes. */
    private boolean raw = true;
    /** Show the message nowhere. */
    private boolean remove = false;
    /**
     * Colour for every match. Any non-null value also pings the channels the filter routes to.
     */
    @Nullable
    private Integer highlightColor;
    /** Epoch milliseconds after which the filter no longer acts; null for never. */
    @Nullable
    private Long expiresAt;
    /**
     * A sound plays only when this is true and a sound name is set. Either one alone plays
     * nothing.
     */
    private boolean soundNotification = false;
    @Nullable
    private String soundName;

    /** The live set: callers add to it and clear it. */
    public Set<String> getChannels() {
        return channels;
    }

    public boolean isRegex() {
        return regex;
    }

    public void setRegex(boolean regex) {
        this.regex = regex;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    public boolean isRaw() {
        return raw;
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    @Nullable
    public Integer getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(@Nullable Integer highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Nullable
    public Long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(@Nullable Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setExpiresInMinutes(long minutes) {
        // For example, 5 minutes gives now + 300000 ms. Zero or negative minutes expire the filter
        // at once.
        this.expiresAt = System.currentTimeMillis() + minutes * 60_000L;
    }

    public boolean isExpired() {
        // Expired from the stored millisecond itself on, since the comparison is >=. An expired
        // filter is skipped when filters run but keeps its settings.
        return expiresAt != null && System.currentTimeMillis() >= expiresAt;
    }

    /** Whether a match plays {@link #getSoundName()}. */
    public boolean isSoundNotification() {
        return soundNotification;
    }

    public void setSoundNotification(boolean soundNotification) {
        this.soundNotification = soundNotification;
    }

    /** An {@code mc:<sound id>} or a file name in the sounds folder. */
    public Optional<String> getSoundName() {
        return Optional.ofNullable(soundName);
    }

    public void setSoundName(@Nullable String soundName) {
        this.soundName = soundName;
    }
}
