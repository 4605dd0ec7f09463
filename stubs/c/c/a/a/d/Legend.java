/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: the legend, a colour square and the label of each line, drawn
 * under the chart while enabled.
 */
package c.c.a.a.d;

public class Legend extends ComponentBase {
}
