// Stand-in for the guided-tour library's dismiss type h.a.a.a.a.a_2: no registry here serves it
// under this name.
package h.a.a.a.a;

/** How a tour tip is dismissed. */
public enum a_2 {
    outside
}
