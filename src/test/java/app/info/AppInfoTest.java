package app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ad.ApplicationSettings;
import app.coroutines2.DssListLoader;
import app.support.WebViewFragment;
import debug.DebugFragment;
import ru.altatro.mydss.v2.R;
import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;
import start.AppSession;
import start.StartScreen;

/** App info, support options, help pages, logs and debug settings, from the users list as a person goes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDSSNativeLibraryWrapper.class, qualifiers = "port")
public class AppInfoTest {

  /** The person closes the app: its screens stop hearing events before the next test's app starts. */
  @After
  public void finish() {
    StartScreen.controller().pause().stop().destroy();
    AppSession.finish();
  }

  private static View click(FragmentActivity activity, int id, Class<?> opens) throws InterruptedException {
    View view = AppSession.shown(activity).requireView().findViewById(id);
    assertTrue(view.isShown());
    AppSession.tap(view);
    AppSession.await(() -> opens.isInstance(AppSession.shown(activity)) && AppSession.shown(activity).getView() != null);
    return AppSession.shown(activity).requireView();
  }

  @Test
  public void supportOptionsListTheAccountsAndTheHelpPageMailsTheZippedLogs() throws Exception {
    writeDeviceLog("help page log line");
    FragmentActivity activity = AppSession.launch();
    click(activity, R.id.tvAppInfo, AppInfoFragment.class);
    View support = click(activity, R.id.tvSupport, SupportOptionsFragment.class);
    // no account yet: the support options say so, and offer the common questions
    assertTrue(support.findViewById(R.id.tvNoProfiles).isShown());

    View help = click(activity, R.id.layoutCommonQuestions, WebViewFragment.class);
    WebView webView = help.findViewById(R.id.webView);
    String url = activity.getString(R.string.config_url_common_questions);
    assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    // the page on this machine, and the mail link it holds, as the web view gets them
    String page;
    try (InputStream in = new URL(url).openStream()) {
      page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    Matcher mailto = Pattern.compile("href=\"(mailto:[^\"]+)\"").matcher(page);
    assertTrue(mailto.find());
    assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, new Request(Uri.parse(mailto.group(1)))));

    // no Play services here: SEND, kept to mail apps by its selector
    Intent mail = started(Intent.ACTION_SEND);
    assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("mailto", mail.getSelector().getData().getScheme());
    assertTrue(zippedLog(mail).contains("help page log line"));
  }

  @Test
  public void debugSettingsSendLogsAndSaveTheirFlagsAndTestCloudsAddTheTestList() throws Exception {
    writeDeviceLog("debug log line");
    FragmentActivity activity = AppSession.launch();
    AppSession.online();
    View info = click(activity, R.id.tvAppInfo, AppInfoFragment.class);
    assertEquals("Security, version 2.0", ((TextView) info.findViewById(R.id.tvVersion)).getText().toString());
    info.findViewById(R.id.tvVersion).performLongClick();
    AppSession.await(() -> AppSession.shown(activity) instanceof DebugFragment);
    View debug = AppSession.shown(activity).requireView();

    AppSession.tap(debug.findViewById(R.id.btnSupport));
    Intent send = started(Intent.ACTION_SEND);
    assertEquals("application/zip", send.getType());
    assertTrue(zippedLog(send).contains("debug log line"));

    ApplicationSettings settings = get(ApplicationSettings.class);
    AppSession.tap(debug.findViewById(R.id.btnTestLocalBackup));
    assertTrue(settings.isSaveBackupToLocalFile());
    DssListLoader loader = get(DssListLoader.class);
    AppSession.tap(debug.findViewById(R.id.btnTestServers));
    assertTrue(settings.isTestClouds());
    assertTrue(loader.getDssList().isEmpty());

    // an account's row loads the services again: the test list's come after the main ones
    AppSession.register("Ivan", "phone", null);
    activity.getOnBackPressedDispatcher().onBackPressed();
    AppSession.await(() -> AppSession.shown(activity) instanceof AppInfoFragment);
    activity.getOnBackPressedDispatcher().onBackPressed();
    AppSession.await(() -> AppSession.shown(activity) instanceof app.syravo.SyraVoFragment);
    AppSession.openAccount(activity, "Ivan");
    AppSession.await(() -> loader.getDssList().size() == 2);
    assertEquals("DSS stand-in (test)", loader.getDssList().get(1).getTitle());
  }

  /** The next activity the app started with this action (the start also asks for the notification permission). */
  private static Intent started(String action) {
    Intent intent;
    do {
      intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    } while (intent != null && !action.equals(intent.getAction()));
    assertNotNull(intent);
    return intent;
  }

  /** What the device's log service writes: the app's log in its cache directory. */
  private static void writeDeviceLog(String line) throws Exception {
    File cache = RuntimeEnvironment.getApplication().getCacheDir();
    Files.writeString(new File(cache, "mydss_app_logs.txt").toPath(), line + "\n");
  }

  private static String zippedLog(Intent intent) throws Exception {
    Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
    assertNotNull(stream);
    assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    // as the receiving app reads it (left open: closing a resolver stream is not open to Robolectric on JDK 17)
    ZipInputStream zip = new ZipInputStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream));
    assertNotNull(zip.getNextEntry());
    return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
  }

  private static final class Request implements android.webkit.WebResourceRequest {
    private final Uri url;
    Request(Uri url) { this.url = url; }
    @Override public Uri getUrl() { return url; }
    @Override public boolean isForMainFrame() { return true; }
    @Override public boolean isRedirect() { return false; }
    @Override public boolean hasGesture() { return true; }
    @Override public String getMethod() { return "GET"; }
    @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
  }
}
