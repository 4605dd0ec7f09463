/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: the Y axis label formatter.
 */
package c.c.a.a.f;

import c.c.a.a.d.g_2;

public interface f_2 {

    /**
     * @return the label for the given axis value
     */
    String a(float value, g_2 axis);
}
