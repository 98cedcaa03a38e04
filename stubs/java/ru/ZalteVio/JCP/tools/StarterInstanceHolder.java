// Stand-in for the GOST crypto provider's holder of its loader (the maker's library is not served): the loader starts,
// and runs its start checks, on first use.
package ru.ZalteVio.JCP.tools;

final class StarterInstanceHolder {
    static final Starter INSTANCE = new Starter();
}
