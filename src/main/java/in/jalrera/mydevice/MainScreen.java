/*
 * Main activity. On creation it counts the launch through Rateus, collects the device's sensors
 * into a static list, fills the navigation drawer header with manufacturer and model, and shows
 * DeviceInfo in content_main. Each drawer item then either replaces the fragment in content_main
 * or opens a share chooser, a rating dialog, the About activity or a store page. The drawer closes
 * after each choice. Replacements are not added to the back stack, so Back closes the drawer if it
 * is open and otherwise leaves the activity.
 */
package in.jalrera.mydevice;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainScreen extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it outlives any one activity instance. onCreate clears and refills it, and the
     * sensors drawer item hands it to SensorsInfo.
     */
    final static ArrayList<SensorsInfo.SensorData> sensors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        new Rateus().app_launched(MainScreen.this);   // Launch counter, interstitial ad and rating prompt

        // Without clearing, each re-creation such as a rotation would append the whole list again
        // to the static field.
        sensors.clear();
        // Two fixed entries go first, ahead of the hardware sensors. For hardware entries the
        // second argument is the Sensor type constant.
        sensors.add(new SensorsInfo.SensorData("WiFi", -78));
        sensors.add(new SensorsInfo.SensorData("GPS", -79));
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL asks for every sensor the device reports, whatever its type.
        List<Sensor> listsensor = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor s : listsensor) {
            sensors.add(new SensorsInfo.SensorData(s.getName(), s.getType()));
        }
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState below sets the
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        final View headerLayout = navigationView.getHeaderView(0);
        LinearLayout layout = (LinearLayout) headerLayout.findViewById(R.id.nav_linear_layout);
        TextView modelname = (TextView) headerLayout.findViewById(R.id.model_name);
        TextView manufacturername = (TextView) headerLayout.findViewById(R.id.manufacturer_name);
        ImageView view = (ImageView) headerLayout.findViewById(R.id.img);
        // The header shows manufacturer and model from DeviceDetails, set once per activity
        // creation.
        manufacturername.setText(DeviceDetails.getManufacturer());
        modelname.setText(DeviceDetails.getModel());

        // DeviceInfo is always the first screen. After recreation, such as a rotation, the
        // fragment manager restores whichever screen was showing instead.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (savedInstanceState == null)
            fragmentTransaction.replace(R.id.content_main, new DeviceInfo()).commit();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (id == R.id.device) {
            fragmentTransaction.replace(R.id.content_main, new DeviceInfo()).commit();
        } else if (id == R.id.os) {
            fragmentTransaction.replace(R.id.content_main, new OSInfo()).commit();
        } else if (id == R.id.cpu) {
            fragmentTransaction.replace(R.id.content_main, new CPUInfo()).commit();
        } else if (id == R.id.battery) {
            fragmentTransaction.replace(R.id.content_main, new BatteryInfo()).commit();
        } else if (id == R.id.storage) {
            fragmentTransaction.replace(R.id.content_main, new StorageInfo()).commit();
        } else if (id == R.id.ram) {
            fragmentTransaction.replace(R.id.content_main, new RAMInfo()).commit();
        } else if (id == R.id.network) {
            fragmentTransaction.replace(R.id.content_main, new NetworkInfo()).commit();
        } else if (id == R.id.sensors) {
            // SensorsInfo gets the shared sensor list under the key "sensor".
            // putParcelableArrayList requires SensorData to be Parcelable.
            SensorsInfo sensorsInfo = new SensorsInfo();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("sensor", sensors);
            sensorsInfo.setArguments(bundle);
            fragmentTransaction.replace(R.id.content_main, sensorsInfo).commit();

        } else if (id == R.id.camera) {
            fragmentTransaction.replace(R.id.content_main, new CameraInfo()).commit();
        } else if (id == R.id.tech_spec) {
            fragmentTransaction.replace(R.id.content_main, new TechSpecsInfo()).commit();
        } else if (id == R.id.user_apps) {
            final AppsInfo appsInfo = new AppsInfo();
            Bundle bundle = new Bundle();
            // Both apps items use the same AppsInfo class. Only the "type" argument, "user" here
            // and "system" below, tells them apart.
            bundle.putString("type", "user");
            appsInfo.setArguments(bundle);
            fragmentTransaction.replace(R.id.content_main, appsInfo).commit();
        } else if (id == R.id.system_apps) {
            final AppsInfo appsInfo = new AppsInfo();
            Bundle bundle = new Bundle();
            bundle.putString("type", "system");
            appsInfo.setArguments(bundle);
            fragmentTransaction.replace(R.id.content_main, appsInfo).commit();
        } else if (id == R.id.share) {
            String msg = "Check out " + getString(R.string.app_name) + " App https://share.example/app";
            Intent sharemsg = new Intent(android.content.Intent.ACTION_SEND);
            sharemsg.setType("text/plain");
            sharemsg.putExtra(android.content.Intent.EXTRA_TEXT, msg);
            // The chooser title is built from the application label, loaded through the package
            // manager.
            startActivity(Intent.createChooser(sharemsg, "Share " + this.getApplicationInfo().loadLabel(getPackageManager()).toString() + " Link"));
        } else if (id == R.id.rate_app) {
            AlertDialog.Builder dg = new AlertDialog.Builder(MainScreen.this);
            // The dialog is not cancelable, so only Yes or No closes it. No just cancels it.
            dg.setCancelable(false);
            dg.setMessage("Do u Want Rate This App");
            dg.setTitle("Rate App")
                    .setIcon(R.mipmap.ic_launcher);
            dg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // No app store on the device.
                        Log.e("rateapp", "store", e);
                    }
                }
            });
            dg.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dg.show();
        } else if (id == R.id.about) {
            // Scene transition animations need API 21, so older devices start About without
            // options.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(new Intent(this, About.class), ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                startActivity(new Intent(this, About.class));
            }
        } else if (id == R.id.more_apps) {
            // Opens the developer page in whatever app handles an https view intent.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
