/*
 * Holds a long value with the wall-clock time in milliseconds when it was created; setTime can
 * later overwrite that time, while the value has no setter.
 */
package ru.zaltevio.mydss.sdk.v2;

final class Timestamped {
    private long value;
    private long time;

    protected Timestamped(long value) {
        this.value = value;
        setTime(System.currentTimeMillis());
    }

    protected long getValue() {
        return value;
    }

    public void setTime(long time) {
        this.time = time;
    }

    protected long getTime() {
        return time;
    }
}
