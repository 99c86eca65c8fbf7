// Stand-in written for this project for the youth Banner library (Banner 1.4 API).
package com.youth.banner;

/**
 * Default is an int here; in the library it is a PageTransformer class.
 */
public final class Transformer {
    /** The plain switch from one image to the next. */
    public static final int Default = 0;
}
