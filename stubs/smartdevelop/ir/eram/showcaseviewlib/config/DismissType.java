// Stand-in for the guided-tour library's DismissType: no registry here serves it.
package smartdevelop.ir.eram.showcaseviewlib.config;

/** How a tour tip is dismissed. */
public enum DismissType {
    /**
     * Only outside exists in this stub, while the library's enum also offers anywhere and
     * targetView.
     */
    outside
}
