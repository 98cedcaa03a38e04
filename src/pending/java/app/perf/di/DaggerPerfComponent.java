/*
 * Builds the performance monitor from a PerformanceModule. The Builder takes the module, and build
 * checks it and passes it to the private constructor. The constructor calls initialize, which
 * creates one provider per dependency through the module's factories and combines them into a
 * monitor provider wrapped by CachingProvider. getPerformanceMonitor reads that wrapped provider.
 */
package app.perf.di;

import com.google.firebase.e_2;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.config.a_2;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.c_2;

import deferred.DeferredProvider;

import injection.CachingProvider;
import injection.Checks;

import installation.InstallationIdProvider;

import javax.inject.Provider;

import perfmodule.FirebaseCoreFactory;
import perfmodule.InstallationIdFactory;
import perfmodule.PerfConfigFactory;
import perfmodule.PerformanceModule;
import perfmodule.RemoteConfigFactory;
import perfmodule.RemoteConfigManagerFactory;
import perfmodule.SessionManagerFactory;
import perfmodule.TransportProviderFactory;

import perfmonitor.PerformanceMonitor;
import perfmonitor.PerformanceMonitorFactory;

import transport.TransportFactory;

public final class DaggerPerfComponent implements PerfComponent {
    private Provider<DeferredProvider<TransportFactory>> transportProvider;
    private Provider<e_2> firebaseCoreProvider;
    private Provider<DeferredProvider<c_2>> remoteConfigProvider;
    private Provider<InstallationIdProvider> installationIdProvider;
    private Provider<RemoteConfigManager> remoteConfigManagerProvider;
    private Provider<a_2> configProvider;
    private Provider<SessionManager> sessionManagerProvider;
    private Provider<PerformanceMonitor> performanceMonitorProvider;

    /**
     * The only way to obtain a component, since the constructor is private.
     */
    public static final class Builder {
        private PerformanceModule performanceModule;

        private Builder() {
        }

        public Builder performanceModule(PerformanceModule module) {
            // Checks.requireNonNull is applied to the module before it is stored, and the builder
            // returns itself for chaining.
            this.performanceModule = Checks.requireNonNull(module);
            return this;
        }

        public PerfComponent build() {
            // Checks.requireSet runs on the stored module before construction, with
            // PerformanceModule.class passed alongside it.
            Checks.requireSet(this.performanceModule, PerformanceModule.class);
            return new DaggerPerfComponent(this.performanceModule);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: the dependency providers are assigned before the monitor factory reads them,
     * and creating the monitor provider first would pass null fields.
     */
    private void initialize(PerformanceModule module) {
        this.firebaseCoreProvider = FirebaseCoreFactory.create(module);
        this.remoteConfigProvider = RemoteConfigFactory.create(module);
        this.installationIdProvider = InstallationIdFactory.create(module);
        this.transportProvider = TransportProviderFactory.create(module);
        this.remoteConfigManagerProvider = RemoteConfigManagerFactory.create(module);
        this.configProvider = PerfConfigFactory.create(module);
        // The factory result is cast to SessionManagerFactory, and that one object is both stored
        // in sessionManagerProvider and passed to the monitor factory.
        SessionManagerFactory sessionManagerFactory = (SessionManagerFactory) SessionManagerFactory.create(module);
        this.sessionManagerProvider = sessionManagerFactory;
        // the monitor is created once and then reused
        this.performanceMonitorProvider = CachingProvider.wrap(PerformanceMonitorFactory.create(this.firebaseCoreProvider,
                this.remoteConfigProvider, this.installationIdProvider, this.transportProvider,
                this.remoteConfigManagerProvider, this.configProvider, sessionManagerFactory));
    }

    @Override // app.perf.di.PerfComponent
    public PerformanceMonitor getPerformanceMonitor() {
        return this.performanceMonitorProvider.get();
    }

    private DaggerPerfComponent(PerformanceModule module) {
        initialize(module);
    }
}
