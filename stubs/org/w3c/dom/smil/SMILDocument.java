// Stand-in for the W3C SMIL DOM interface org.w3c.dom.smil.SMILDocument (a SMIL presentation as a DOM
// document); no registry serves the SMIL DOM interfaces.
package org.w3c.dom.smil;

import org.w3c.dom.Document;

public interface SMILDocument extends Document {
}
