// Stand-in for the W3C SMIL DOM interface org.w3c.dom.smil.TimeList: an ordered list of Time.
package org.w3c.dom.smil;

public interface TimeList {
    Time item(int index);

    int getLength();
}
