package com.valvavio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The device's side of the plug-in host: the installed launcher carries the certificate that the
 * build signs plugin.apk with (target/plugin/launcher.cer), as a launcher signed by the same maker
 * does, and plug-in APKs are put where the launcher looks for them (&lt;files&gt;/plugin/apks/).
 */
public final class HostPlugin {
  /** The folder of the APKs that the build made (tools/plugin-apk.sh). */
  public static final File BUILT = new File("target/plugin").getAbsoluteFile();

  private HostPlugin() {}

  /** Gives the launcher's package the plug-in key's certificate. */
  public static void signLauncher(Context app) throws Exception {
    // Start calls this only when launcher.cer exists; a missing file throws here.
    byte[] cert = Files.readAllBytes(new File(BUILT, "launcher.cer").toPath());
    // Replaces all of the package's signatures with this one certificate, so it matches
    // plugin.apk's signer.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
        new Signature[] {new Signature(cert)};
  }

  /** Copies the APKs into the launcher's plug-in folder, under their own names. */
  public static void install(Context app, File... apks) throws Exception {
    File dir = new File(app.getFilesDir(), "plugin/apks");
    // Nothing happens if the folder already exists.
    dir.mkdirs();
    for (File apk : apks) {
      // A plug-in of the same name, for example from an earlier start, is overwritten rather than
      // failing the copy.
      Files.copy(apk.toPath(), new File(dir, apk.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
