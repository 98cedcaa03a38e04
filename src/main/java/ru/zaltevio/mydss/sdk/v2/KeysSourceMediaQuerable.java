package ru.zaltevio.mydss.sdk.v2;

/**
 * A keys source that picks its key containers by a name pattern.
 */
public interface KeysSourceMediaQuerable {
    String getMediaFilter();
}
