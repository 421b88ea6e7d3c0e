package compose;

/**
 * What the title of the compose screen shows: the names of the recipients, the numbers under them,
 * and how many there are.
 */
public class TitleState {
    private String title;

    private String subtitle;

    private int recipientCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getRecipientCount() {
        return recipientCount;
    }

    public void setRecipientCount(int recipientCount) {
        this.recipientCount = recipientCount;
    }
}
