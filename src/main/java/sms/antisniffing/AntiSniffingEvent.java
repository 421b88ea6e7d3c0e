/*
 * Holds one anti-sniffing event. Each setter returns this so calls can be chained, and
 * AntiSniffingHandler.createEventRequest copies eventId, rtm, ctm and otc into a request bundle.
 */
package sms.antisniffing;

public class AntiSniffingEvent {
    private int eventId;
    /**
     * On open, the manager stores the previous receive-time record here.
     */
    private String rtm;
    /**
     * Time in milliseconds, which the manager fills from System.currentTimeMillis.
     */
    private long ctm;
    private String otc;
    private int slotId;

    public String getOtc() {
        return this.otc;
    }

    public long getCtm() {
        return this.ctm;
    }

    public int getEventId() {
        return this.eventId;
    }

    public String getRtm() {
        return this.rtm;
    }

    public AntiSniffingEvent setOtc(final String otc) {
        this.otc = otc;
        return this;
    }

    public AntiSniffingEvent setCtm(final long ctm) {
        this.ctm = ctm;
        return this;
    }

    public AntiSniffingEvent setEventId(final int eventId) {
        this.eventId = eventId;
        return this;
    }

    public AntiSniffingEvent setRtm(final String rtm) {
        this.rtm = rtm;
        return this;
    }

    public AntiSniffingEvent setSlotId(int slotId) {
        this.slotId = slotId;
        return this;
    }
}
