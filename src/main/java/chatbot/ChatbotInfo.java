/*
 * ChatbotInfo holds a chatbot's details so they can be passed between Android components as a
 * Parcel. Most setters and getters store and return a field without checks; setPersistentMenu
 * writes into extra. Identity rests only on key: equals and hashCode ignore every other field.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * with the same types, so adding a field means changing both in step.
 */
package chatbot;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * Instances are mutable, and equality depends on key alone. Changing key while an instance sits in
 * a HashSet or is a HashMap key moves it to a different hash bucket, so later lookups can miss it.
 */
public class ChatbotInfo implements Parcelable{

    /**
     * Only this field decides equality. A null key and an empty key count as the same key.
     */
    private String key; // chatbot key
    private String label; // chatbot label
    private String category; // chatbot service category
    private String summary; // chatbot service summary

    private String description; // chatbot description
    private String note; // chatbot note
    private String avatarUrl; // chatbot avatar url
    /**
     * The setter stores the caller's list itself and the getter returns that same list. Changes
     * made through either reference show up in this object.
     */
    private List<String> tags; // chatbot tags

    private boolean enabled; // chatbot enabled flag
    private boolean visible; // chatbot visible
    private String welcomeText; // chatbot welcome text
    private String phone; // chatbot phone number
    private String address; // chatbot address
    private String region; // chatbot service region
    private String language; // service language
    private String tagline; // chatbot tagline
    private String website; // chatbot website
    private String publisher; // chatbot publisher

    private String displayName; // chatbot display name
    private boolean verified; // chatbot verification state
    private String iconUrl; // chatbot icon url
    private String bannerUrl; // chatbot banner image url
    private long updatedAt; // record updated time
    private String shortDescription; // short description
    private String email; // chatbot email
    private String hours; // business hours
    private long createdAt; // record created time
    private boolean active; // chatbot active

    /**
     * This field also carries the persistent menu JSON through setPersistentMenu. Whichever of
     * setExtra or setPersistentMenu runs last wins.
     */
    private String extra; // chatbot extra data
    private String metadata; // chatbot metadata

    /**
     * Treats null and "" as the same value; otherwise it needs an exact match. For example, (null,
     * "") gives true, ("a", null) gives false, and ("a", "a") gives true.
     */
    private boolean sameString(String str1, String str2) {
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        } else if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            return false;
        } else if (str1.equals(str2)) {
            return true;
        }

        return false;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The persistent menu JSON is kept in extra, which the database writes to persistent_menu.
     */
    public void setPersistentMenu(String persistentMenu) {
        // This overwrites any value set by setExtra. The menu is read back through getExtra,
        // because no separate getter exists.
        this.extra = persistentMenu;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAddress() {
        return address;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRegion() {
        return region;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        // A subclass instance passes this check too, so two objects of different subclasses with
        // the same key compare equal.
        if(o instanceof ChatbotInfo) {
            ChatbotInfo chatbot = (ChatbotInfo) o;
            // All fields other than key are ignored. Two records with the same key but different
            // labels or timestamps are equal.
            if (sameString(key, chatbot.key)) {
                return true;
            }
        }

        return false;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0. An empty key also hashes to 0, because the String hash of "" is
        // 0. So the keys that equals treats as the same also share a hash code.
        if (key == null) {
            return 0;
        } else {
            return key.hashCode();
        }
    }

    public String getEmail() {
        return email;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getLanguage() {
        return language;
    }

    public String getExtra() {
        return extra;
    }

    public String getMetadata() {
        return metadata;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getSummary() {
        return summary;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getNote() {
        return note;
    }

    public String getHours() {
        return hours;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The Android Parcelable mechanism needs this public static CREATOR to rebuild objects.
     * createFromParcel hands the Parcel to the protected constructor, which reads the fields back.
     */
    public static final Parcelable.Creator<ChatbotInfo> CREATOR = new Parcelable.Creator<ChatbotInfo>() {

        @Override
        public ChatbotInfo createFromParcel(Parcel source) {
            return new ChatbotInfo(source);
        }

        @Override
        public ChatbotInfo[] newArray(int size) {
            return new ChatbotInfo[size];
        }
    };

    /**
     * Leaves every field at its Java default: null strings and tags, false flags, and 0
     * timestamps.
     */
    public ChatbotInfo() {}

    @Override
    public int describeContents() {
        // 0 means the flattened data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing. Any reader expecting this object's fields would then
        // run out of data.
        if (dest == null) {
            return;
        }

        dest.writeString(key);
        dest.writeString(label);
        dest.writeString(category);
        dest.writeString(summary);
        dest.writeString(description);
        dest.writeString(note);
        dest.writeString(avatarUrl);
        // A null list is written as a marker that createStringArrayList reads back as null. A
        // non-null list comes back as a new ArrayList, not the original list.
        dest.writeStringList(tags);

        // Each boolean takes one byte, 1 for true and 0 for false. The constructor turns any
        // nonzero byte back into true.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(welcomeText);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(region);
        dest.writeString(language);
        dest.writeString(tagline);
        dest.writeString(website);
        dest.writeString(publisher);

        dest.writeString(displayName);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(iconUrl);
        dest.writeString(bannerUrl);
        // Timestamps are written as longs at this exact position. Reading them with a different
        // type or order would misalign all later fields.
        dest.writeLong(updatedAt);
        dest.writeString(shortDescription);
        dest.writeString(email);
        dest.writeString(hours);
        dest.writeLong(createdAt);
        dest.writeByte((byte) (active ? 1 : 0));

        dest.writeString(extra);
        dest.writeString(metadata);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A single swapped or missing read
     * shifts every value after it. For example, skipping label would put category's text into
     * label. A null Parcel leaves all fields at their defaults.
     */
    protected ChatbotInfo(Parcel in) {
        if (in == null) {
            return;
        }

        key = in.readString();
        label = in.readString();
        category = in.readString();
        summary = in.readString();
        description = in.readString();
        note = in.readString();
        avatarUrl = in.readString();
        // Matches writeStringList. It returns null for a list that was written as null.
        tags = in.createStringArrayList();

        // Reading a byte for each boolean mirrors the single-byte write, so the next readString
        // starts at the right position.
        enabled = in.readByte() != 0;
        visible = in.readByte() != 0;
        welcomeText = in.readString();
        phone = in.readString();
        address = in.readString();
        region = in.readString();
        language = in.readString();
        tagline = in.readString();
        website = in.readString();
        publisher = in.readString();

        displayName = in.readString();
        verified = in.readByte() != 0;
        iconUrl = in.readString();
        bannerUrl = in.readString();
        // readLong must sit where writeLong wrote updatedAt, between bannerUrl and
        // shortDescription.
        updatedAt = in.readLong();
        shortDescription = in.readString();
        email = in.readString();
        hours = in.readString();
        createdAt = in.readLong();
        active = in.readByte() != 0;

        // extra and metadata are read last, matching their position at the end of writeToParcel.
        extra = in.readString();
        metadata = in.readString();
    }
}
