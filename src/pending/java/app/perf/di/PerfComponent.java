/*
 * Exposes the performance monitor from a component annotated @Singleton.
 */
package app.perf.di;

import javax.inject.Singleton;

import perfmonitor.PerformanceMonitor;

@Singleton
public interface PerfComponent {
    PerformanceMonitor getPerformanceMonitor();
}
