/*
 * Holds a dialog message's title, description and up to two labelled actions with their Runnable
 * callbacks. These are filled through chained setters that return this and read back through
 * getters. Nothing is validated, and any part left unset reads back as null.
 */
package ru.zaltevio.mydss.sdk.v2;

final class DialogMessageBuilder {
    private String title;
    private CharSequence primaryActionText;
    private CharSequence description;
    private Runnable primaryActionCallback;
    private Runnable secondaryActionCallback;
    private CharSequence secondaryActionText;
    /**
     * Takes a String but stores it as a CharSequence, which is what getDescription returns.
     */
    protected DialogMessageBuilder setDescription(String description) {
        this.description = description;
        return this;
    }
    protected DialogMessageBuilder() {}
    /**
     * Text and callback are set together, so a second call replaces both.
     */
    protected DialogMessageBuilder setPrimaryAction(String primaryActionText, Runnable primaryActionCallback) {
        this.primaryActionText = primaryActionText;
        this.primaryActionCallback = primaryActionCallback;
        return this;
    }

    protected DialogMessageBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
    protected DialogMessageBuilder setSecondaryAction(String actionText, Runnable actionCallback) {
        this.secondaryActionText = actionText;
        secondaryActionCallback = actionCallback;
        return this;
    }

    protected CharSequence getDescription() {
        return description;
    }

    protected CharSequence getPrimaryActionText() {
        return primaryActionText;
    }

    protected Runnable getPrimaryActionCallback() {
        return primaryActionCallback;
    }

    protected String getTitle() {
        return title;
    }

    protected CharSequence getSecondaryActionText() {
        return secondaryActionText;
    }

    protected Runnable getSecondaryActionCallback() {
        return secondaryActionCallback;
    }

    /**
     * Lists only the texts and leaves out the two callbacks.
     */
    @Override
    public String toString() {
        return "__ui_Message{" +
                "title='" + title + '\'' +
                ", description=" + description +
                ", primaryActionText=" + primaryActionText +
                ", secondaryActionText=" + secondaryActionText +
                '}';
    }
}
