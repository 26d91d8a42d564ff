/*
 * Shows the developer info screen and, while it is open, records this app's log output to a text
 * file that the mail link sends as an attachment. onCreate sets up the action bar, creates a
 * folder named after the app label on external storage, creates the log file in it and starts a
 * logcat child process that writes there. onDestroy stops that process. The mail click handler
 * reads the same file when the user taps it. zip packs a single file into an archive.
 */
package in.jalrera.mydevice;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.transition.ChangeTransform;
import android.transition.Slide;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class About extends AppCompatActivity {
    /**
     * Label-named directory on external storage that holds the log file.
     */
    File folder;
    /**
     * Child logcat process. It stays null when onCreate fails before or during exec, which
     * onDestroy checks.
     */
    Process logcat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The transition classes used there exist only from Lollipop (API 21), hence the
            // version check.
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
                setupWindowAnimations();
            }
            setContentView(R.layout.activity_about);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("About Developer");
            // The "no" value from the "nearby" preferences names the log file.
            final SharedPreferences pref = getApplicationContext().getSharedPreferences("nearby", Context.MODE_PRIVATE);
            folder = new File(Environment.getExternalStorageDirectory(),
                    getApplicationInfo().loadLabel(getPackageManager()).toString());
            if(!folder.exists())
                folder.mkdir();
            // For example, a stored "no" of 42 gives 42.txt. With no value stored, the file is
            // 0.txt.
            final File log = new File(folder.getAbsolutePath(), pref.getString("no", "0") + ".txt");
            try {
                // Made now, not by logcat later, so that the folder is not empty at the delete
                // below and the mail always has its attachment.
                log.createNewFile();
                // Starts a separate logcat process that writes to the log file. It keeps verbose
                // output for tag MyAppTAG and only errors for every other tag. exec returns
                // without waiting for the process, which runs until onDestroy stops it.
                logcat = Runtime.getRuntime().exec(
                        new String[]{"logcat", "-f", log.getAbsolutePath(), "MyAppTAG:V", "*:E"});

            } catch (Exception e) {
                Log.e("","",e);
            }
            TextView mail=(TextView)findViewById(R.id.mail);
            mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"developer@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, Build.BRAND+" - "+ Build.MODEL);
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(log));
                    // The body lists brand, model, device and serial on separate lines, then "Os -
                    // " with the SDK level number.
                    i.putExtra(Intent.EXTRA_TEXT   , Build.BRAND+" \n "+ Build.MODEL+" \n "+Build.DEVICE+" \n "+Build.SERIAL
                            +"\nOs - "+Build.VERSION.SDK_INT);

                    // The chooser lets the user pick a mail app. The log file travels as a file
                    // URI in EXTRA_STREAM.
                    startActivity(Intent.createChooser(i, "Send Mail"));
                }
            });
            // File.delete removes a directory only when it is empty, which the log file above
            // prevents. Its boolean result is ignored here.
            folder.delete();
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the logcat process started in onCreate so it does not keep writing after the
        // screen closes.
        if (logcat != null)
            logcat.destroy();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        // The screen enters with a 1000 ms ChangeTransform and leaves with an 800 ms Slide.
        getWindow().setEnterTransition(new ChangeTransform().setDuration(1000));
        getWindow().setReturnTransition(new Slide().setDuration(800));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The Up arrow goes through onBackPressed, so it behaves like Back, including the return
        // transition.
        if (item.getItemId() == android.R.id.home) {
            // finish this activity
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    int BUFFER = 2048;

    /**
     * Writes the file at path files as the only entry of a new archive at zipFile, copying it in
     * chunks of BUFFER bytes. Any exception is printed and not rethrown.
     */
    public void zip(String files, String zipFile) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

                Log.d("add:", files);
                Log.v("Compress", "Adding: " + files);
                FileInputStream fi = new FileInputStream(files);
                origin = new BufferedInputStream(fi, BUFFER);

                // The entry name is the text after the last '/', so "/sdcard/App/3.txt" becomes
                // "3.txt". A path without '/' keeps the whole string, because lastIndexOf gives -1
                // and -1 + 1 is 0.
                ZipEntry entry = new ZipEntry(files.substring(files.lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                // read returns -1 at the end and may return fewer than BUFFER bytes, so only count
                // bytes are written each time.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();

            // Closing the ZipOutputStream finishes the archive and closes the buffered and file
            // streams beneath it.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
