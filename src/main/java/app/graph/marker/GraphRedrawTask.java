/*
 * Calls invalidate on the given graph when run, so a redraw can be posted or scheduled to run
 * later.
 */
package app.graph.marker;

import jp.quatenex.welsalio.android.viewer.ui.graph.AnalyticsLineGraph;

public class GraphRedrawTask implements Runnable {
    public final AnalyticsLineGraph graph;

    public GraphRedrawTask(AnalyticsLineGraph graph) {
        this.graph = graph;
    }

    @Override
    public void run() {
        graph.invalidate();
    }
}
