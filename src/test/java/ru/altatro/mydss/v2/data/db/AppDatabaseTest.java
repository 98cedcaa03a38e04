package ru.altatro.mydss.v2.data.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.dsl.ModuleDSLKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cert.model.CaPolicy;
import di.DatabaseModule;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import quamelia.CertificateRepository;

/** The app's database (db_dss.db) as DatabaseModule opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

  /** Starts the app's Koin with the database module, as the app does at start; answers the repository. */
  private static CertificateRepository startApp() {
    DefaultContextExtKt.startKoin(app -> {
      KoinExtKt.androidContext(app, RuntimeEnvironment.getApplication());
      app.modules(ModuleDSLKt.module(false, module -> {
        DatabaseModule.INSTANCE.declare(module);
        return Unit.INSTANCE;
      }));
      return Unit.INSTANCE;
    });
    return KoinJavaComponent.get(CertificateRepository.class);
  }

  private static void stopApp() {
    KoinJavaComponent.<AppDatabase>get(AppDatabase.class).close();
    DefaultContextExtKt.stopKoin();
  }

  @After
  public void tearDown() {
    DefaultContextExtKt.stopKoin();
  }

  @Test
  public void aCaPolicyOutlivesARestartOfTheApp() throws Exception {
    CertificateRepository repository = startApp();
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.saveCaPolicy(new CaPolicy(5, "Qualified CA"), c));
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.saveCaPolicy(new CaPolicy(5, "Qualified CA, 2026"), c));
    stopApp();

    CertificateRepository restarted = startApp();
    Object policy = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> restarted.getCaPolicy(5, c));
    assertEquals(new CaPolicy(5, "Qualified CA, 2026"), policy);
    Object none = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> restarted.getCaPolicy(6, c));
    assertEquals(null, none);
  }
}
