package speed;

/**
 * The start of the current speed window of one download: when it began and how many bytes were done then.
 */
public class SpeedSample {
    private long startTime;
    private long startBytes;
    private long currentBytes;

    public SpeedSample(long startTime, long startBytes) {
        this.startTime = startTime;
        this.startBytes = startBytes;
        this.currentBytes = startBytes;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartBytes() {
        return startBytes;
    }

    public void setStartBytes(long startBytes) {
        this.startBytes = startBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }
}
