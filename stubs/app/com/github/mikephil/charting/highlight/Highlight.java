/* Stand-in for MPAndroidChart (not served by the registries here): only the members the app calls. */
package com.github.mikephil.charting.highlight;

/** Which entry is highlighted. */
public class Highlight {
}
