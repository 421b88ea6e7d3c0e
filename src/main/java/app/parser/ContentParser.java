/*
 * Builds an e.i_2 from the composition and a value read by l.t_2.c, passing a flag set when
 * reader.r() equals BEGIN_OBJECT.
 */
package app.parser;

import java.io.IOException;

class ContentParser {
  static e.i_2 parseContent(m.c_2 jsonReader, b.d_2 composition) throws IOException {
    boolean hasObjectValues = jsonReader.r() == m.c_2.b_2.BEGIN_OBJECT;
    o.a_2 animatedValue = l.t_2.c(jsonReader,
        composition, n.h_2.e(), l.a0_2.a,
        hasObjectValues, false);
    return new e.i_2(composition, animatedValue);
  }
}
