package ru.altatro.mydss.v2.data.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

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
import cert.model.EkuTemplate;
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

  @Test
  public void aDatabaseOfTheFirstVersionKeepsItsPolicyAndTakesTemplatesWithTheirDescription() throws Exception {
    File file = RuntimeEnvironment.getApplication().getDatabasePath("db_dss.db");
    file.getParentFile().mkdirs();
    try (SQLiteDatabase first = SQLiteDatabase.openOrCreateDatabase(file, null)) {
      first.execSQL("CREATE TABLE `EkuTemplate` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, `dssKeyId` TEXT NOT NULL, "
          + "`caId` INTEGER NOT NULL, `dssCertificateId` TEXT, `dssCertificateRequestId` TEXT, "
          + "`position` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
      first.execSQL("CREATE TABLE `CaPolicy` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
      first.execSQL("INSERT INTO CaPolicy VALUES (5, 'Qualified CA')");
      first.setVersion(1);
    }
    CertificateRepository repository = startApp();
    assertEquals(new CaPolicy(5, "Qualified CA"),
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.getCaPolicy(5, c)));
    EkuTemplate template = new EkuTemplate("1.3.6.1.5.5.7.3.4", "https://ca.example/eku", "Signature", "key", 5, "c1", null);
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.saveEkuTemplate(template, c));
    assertEquals(template,
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.getCertificateEkuTemplate("c1", c)));
  }
}
