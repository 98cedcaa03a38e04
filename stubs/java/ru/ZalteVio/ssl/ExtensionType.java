// Stand-in for the GOST TLS provider's table of hello extension types (the maker's library is not served): the opaque
// data extension, numbered in the private-use range.
package ru.ZalteVio.ssl;

final class ExtensionType {
    static final ExtensionType OPAQUE_DATA = new ExtensionType(0xFF00, "opaque_data");

    final int id;
    private final String name;

    private ExtensionType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
