/*
 * Declares an empty public final class with no members or behavior.
 */
package ru.zaltevio.mydss.sdk.v2;

public final class PlaceholderHolder {}
