/*
 * Abstract base whose subclasses build themselves from an API message string.
 */
package ru.zaltevio.mydss.sdk.v2;

public abstract class KeyImportBase {

    protected boolean ready;

    KeyImportBase() {}

    protected abstract KeyImportBase importFromAPI(String message);

}
