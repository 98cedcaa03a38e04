/*
 * Models one manifest line as a name and a value, written as name, colon-space, value and newline
 * in UTF-8. The byte-array constructor stores the digest already encoded by the owner's encoder.
 * getDigest decodes a digest only when either half mentions the main-attributes digest marker, and
 * otherwise returns null.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.io.OutputStream;

class DigestManifestLine {

  final JarChecker owner;
  private final String name;
  private final String value;
  
  DigestManifestLine(JarChecker owner, String name, String value) {
    this.owner = owner;
    this.name = name;
    this.value = value;
  }

  public void writeTo(OutputStream out) throws IOException {
    out.write(name.getBytes("UTF-8"));
    out.write(": ".getBytes("UTF-8"));
    out.write(value.getBytes("UTF-8"));
    out.write('\n');
  }

  DigestManifestLine(JarChecker owner, String name, byte[] digest) {
    this.owner = owner;
    this.name = name;
    this.value = owner.encoder.encode(digest);
  }

  public byte[] getDigest() {
    String s = null;
    if (name.contains("Digest-Manifest-Main-Attributes"))
      s = name;
    else if (value.contains("Digest-Manifest-Main-Attributes"))
      s = value;
    else
      return null;
    return decodeDigest(s);
  }

  private byte[] decodeDigest(String s) {
    byte[] digest = null;
    // With no colon the result stays null; otherwise the text after the first colon is trimmed and
    // decoded.
    int index = s.indexOf(":");
    if (index >= 0) {
      index++;
      Decoder decoder = new Decoder();
      digest = decoder.decodeBuffer(s.substring(index).trim());
    }
    return digest;
  }

}
