/*
 * Represents a manifest section as a name line and a value line, written in UTF-8 and followed by
 * an empty line that ends the section. Two sections are equal when both name and value match. The
 * byte-array constructor stores the digest encoded by the owner's encoder.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.io.OutputStream;

class ManifestSection {

  final JarChecker owner;
  final String name;
  private final String value;

  ManifestSection(JarChecker owner, String name, String value) {
    this.owner = owner;
    this.name = name;
    this.value = value;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (obj instanceof ManifestSection) {
      ManifestSection ms = (ManifestSection) obj;
      if (name.equals(ms.name) && value.equals(ms.value))
        return true;
    }
    return false;
  }

  ManifestSection(JarChecker owner, String name, byte[] digest) {
    this.owner = owner;
    this.name = name;
    this.value = owner.encoder.encode(digest);
  }

  public void writeTo(OutputStream out) throws IOException {
    out.write(name.getBytes("UTF-8"));
    out.write('\n');
    out.write(value.getBytes("UTF-8"));
    out.write('\n');
    out.write('\n');
  }

}
