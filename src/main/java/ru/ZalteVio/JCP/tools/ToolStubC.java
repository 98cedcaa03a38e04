/*
 * Declares an empty final public class with no members.
 */
package ru.ZalteVio.JCP.tools;

public final class ToolStubC {}
