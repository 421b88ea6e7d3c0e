// Stand-in for the W3C SMIL DOM interface org.w3c.dom.smil.Time: one begin or end time of a SMIL
// element.
package org.w3c.dom.smil;

public interface Time {
}
