/*
 * Reads a name, a match mode and a hidden flag by looking each key up in NAMES, then builds an
 * i.i_2; absent keys leave null, null and false.
 */
package app.parser;

import java.io.IOException;

class MaskPropertiesParser {
  private static final m.c_2.a_2 NAMES = m.c_2.a_2.a("nm", "mm", "hd");

  static i.i_2 parseMaskProperties(m.c_2 reader) throws IOException {
    String name = null;
    i.i_2.a_2 matchMode = null;
    boolean hidden = false;

    while (reader.k()) {
      int position = reader.t(NAMES);
      switch (position) {
        case 0:
          name = reader.p();
          break;
        case 1:
          matchMode = i.i_2.a_2.a(reader.n());
          break;
        case 2:
          hidden = reader.l();
          break;
        // Results outside 0 to 2 go to u() and v(), and nothing is stored for them.
        default:
          reader.u();
          reader.v();
      }
    }

    return new i.i_2(name, matchMode, hidden);
  }
}
