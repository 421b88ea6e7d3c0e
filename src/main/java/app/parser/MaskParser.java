/*
 * Reads one mask entry by switching on each key string to fill the mode, path, opacity and
 * inverted flag, then builds an i.h_2 from them. Keys other than mode, pt, o and inv are passed to
 * reader.v() and not stored.
 */
package app.parser;

import java.io.IOException;

class MaskParser {
  static i.h_2 parseMask(m.c_2 reader, b.d_2 composition) throws IOException {
    // If no mode key appears, mode stays null; inverted defaults to false, and path and opacity to
    // null.
    i.h_2.a_2 mode = null;
    reader.f();
    boolean inverted = false;
    h.h_2 maskPath = null;
    h.d_2 opacity = null;

    while (reader.k()) {
        String token = reader.o();
        switch (token) {
            case "mode":
            String t = reader.p();
            switch (t) {
                case "a":
                    mode = i.h_2.a_2.MASK_MODE_ADD;
                    break;
                case "s":
                    mode = i.h_2.a_2.MASK_MODE_SUBTRACT;
                    break;
                case "i":
                    composition.a("Animation contains intersect masks. They are not supported but will be treated like add masks.");
                    mode = i.h_2.a_2.MASK_MODE_INTERSECT;
                    break;
                case "n":
                    mode = i.h_2.a_2.MASK_MODE_NONE;
                    break;
                // Any other mode letter, for example "x", is reported through n.d_2.c and falls
                // back to add mode.
                default:
                    n.d_2.c("Unknown mask mode " + t + ". Defaulting to Add.");
                    mode = i.h_2.a_2.MASK_MODE_ADD;
            }
              // This break ends the outer mode case; without it, control would fall through into
              // the pt case and overwrite maskPath.
              break;
            case "pt":
              maskPath = l.d_2.k(reader, composition);
              break;
            case "o":
              opacity = l.d_2.h(reader, composition);
              break;
            case "inv":
              inverted = reader.l();
              break;
            default:
              reader.v();
        }
    }
    reader.i();
    return new i.h_2(mode, maskPath, opacity, inverted);
  }
}
