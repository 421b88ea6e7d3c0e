/*
 * Mutable pair of start and end times, both zero until set; nothing here checks that the start
 * comes before the end.
 */
package app.rcs2;

public class TimeWindow {
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
