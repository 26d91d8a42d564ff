/*
 * Lists installed apps of one kind, user or system, chosen by the "type" argument, and offers
 * actions for each app. onCreateView sets up the list, progress dialog and ad, then starts
 * AppList. AppList reads all packages, sorts them by label off the main thread and publishes each
 * matching app one at a time. onProgressUpdate appends each app to the data list that the Adapter
 * also holds, so rows appear as they load, and onPostExecute dismisses the dialog. The static
 * list, type and folder fields are shared with the static Adapter, whose row popup launches, opens
 * settings for, shares, backs up or uninstalls an app.
 */
package in.jalrera.mydevice;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AppsInfo extends Fragment {

    View view;
    /**
     * Static so the static Adapter can anchor its backup Snackbar on it.
     */
    static RecyclerView list;
    Adapter adapter;
    /**
     * The single list shared with the Adapter and filled by AppList.
     */
    ArrayList<AppInfo> data = new ArrayList<>();
    private ProgressDialog pd;
    /**
     * Static so the Adapter's popup can read it and hide uninstall for system apps.
     */
    static String type;
    /**
     * Destination for the APK copies made by share and backup.
     */
    private static File folder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_apps_info, container, false);
        // This is the same label-named folder that About uses. It is not created here; the share
        // and backup actions create it on demand.
        folder= new File(Environment.getExternalStorageDirectory().getAbsolutePath(),getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString());
        // Non-cancelable, so it stays up until AppList's onPostExecute dismisses it, even when
        // loading fails.
        pd=new ProgressDialog(getActivity());
        pd.setMessage("Loading App List...");
        pd.setCancelable(false);
        // The AdView is looked up in the hosting activity's layout, not in this fragment's view.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The Adapter gets the same data object that AppList later fills.
        adapter = new Adapter(getActivity(), data);
        list = (RecyclerView) view.findViewById(R.id.app_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setNestedScrollingEnabled(true);
        list.setAdapter(adapter);
        pd.show();
        // The arguments must carry "type". "user" picks the user title and any other value picks
        // the system title, while AppList only lists apps for "user" or "system".
        type=getArguments().getString("type");
        if (type.equals("user")) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.user_apps);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.system_apps);
        }
        new AppList().execute(type);
        return view;
    }

    /**
     * Returns the backing bitmap of a BitmapDrawable when it has one. Otherwise it draws the
     * drawable into a new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        // Drawables without an intrinsic size report a non-positive width or height, so a 1x1
        // bitmap is used instead.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the canvas, so the drawable is scaled to fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Formats epoch milliseconds, such as firstInstallTime, as weekday, month, day, year and
     * 12-hour time with an AM/PM marker. It uses the default locale and time zone.
     */
    private String FormatDate(long value) {
        Date date = new Date(value);
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d yyyy hh:mm a");
        return formatter.format(date);
    }

    /**
     * Tests the FLAG_SYSTEM bit of the application flags. AppList uses it to split user apps from
     * system apps.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

    }

    /**
     * data and original point to the same list object that the fragment fills. Items appended by
     * AppList therefore show up here without being copied.
     */
    public static class Adapter extends RecyclerView.Adapter<Adapter.RecordHolder> {

        Activity context;
        ArrayList<AppInfo> data;
        ArrayList<AppInfo> original;
        LayoutInflater.Filter filter;

        public Adapter(Activity context, ArrayList<AppInfo> data) {

            this.context = context;
            this.data = data;
            this.original = data;

        }

        @Override
        public Adapter.RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates app_item without attaching it to the parent. The holder caches the row's
            // views.
            return new Adapter.RecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Adapter.RecordHolder holder, final int position) {
            AppInfo item = data.get(position);
            holder.icon.setImageBitmap(item.getIcon());
            holder.name.setText(item.getName());
            holder.package_name.setText(item.getPackage_name());
            holder.version.setText(item.getVersion());
            holder.installed.setText(item.getInstalled());
            // The listener captures position, and each action reads data.get(position) only when
            // the user picks it.
            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PopupMenu popup = new PopupMenu(context, holder.option);
                    popup.inflate(R.menu.app_options);
                    final Menu popupMenu = popup.getMenu();
                    // type is the static field set by the most recently created fragment.
                    if (type.equals("system")) {
                        popupMenu.findItem(R.id.uninstall).setVisible(false);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.app_launch:
                                    // Apps without a launcher activity have no launch intent.
                                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(data.get(position).getPackage_name());
                                    if (launch != null)
                                        context.startActivity(launch);
                                    break;
                                case R.id.app_info:
                                    context.startActivity(AppDetailsIntent(data.get(position).getPackage_name()));
                                    break;
                                case R.id.app_share:
                                    // publicSourceDir is the path of the installed APK, which is
                                    // copied byte for byte.
                                    File share_file = new File(data.get(position).getPackageInfo().applicationInfo.publicSourceDir);
                                    if(!folder.exists())
                                        folder.mkdir();
                                    // For example, the name Maps with version 9.1 gives
                                    // Maps_9.1.apk in the label folder. FileOutputStream replaces
                                    // an existing file of that name.
                                    File share_file_dest=new File(folder.getAbsolutePath(),data.get(position).getName() + "_" + data.get(position).getVersion() + ".apk");
                                    try (InputStream input_share = new FileInputStream(share_file);
                                         OutputStream out_share = new FileOutputStream(share_file_dest)) {
                                        byte[] buf_share = new byte[1024];
                                        int len_share;
                                        // The loop ends when read returns -1 at the end of the
                                        // APK.
                                        while ((len_share = input_share.read(buf_share)) > 0) {
                                            out_share.write(buf_share, 0, len_share);
                                        }

                                    } catch (Exception e) {
                                        Log.e(this.getClass().getSimpleName(), this.getClass().getEnclosingMethod().getName(), e);
                                        // This break leaves the switch, so the chooser below is
                                        // skipped.
                                        break;
                                    }
                                    // The share chooser opens only when the copy succeeded. A copy
                                    // failure is only logged.
                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.setType("application/vnd.android.package-archive");
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(share_file_dest));
                                    context.startActivity(Intent.createChooser(share, "Share " + data.get(position).getName() + " App"));
                                    break;
                                case R.id.app_backup:
                                    // Without WRITE_EXTERNAL_STORAGE, it asks for both storage
                                    // permissions with request code 102 and copies nothing. The
                                    // user has to choose Backup again after granting.
                                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        context.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, 102);
                                    } else {
                                        AppInfo value = data.get(position);
                                        File source = new File(value.getPackageInfo().applicationInfo.publicSourceDir);
                                        if(!folder.exists())
                                            folder.mkdir();
                                        // Same naming as share, so sharing and backing up the same
                                        // app write the same file.
                                        File dest=new File(folder.getAbsolutePath(),value.getName() + "_" + value.getVersion() + ".apk");
                                        try (InputStream input = new FileInputStream(source);
                                             OutputStream out = new FileOutputStream(dest)) {
                                            byte[] buf = new byte[1024];
                                            int len;
                                            while ((len = input.read(buf)) > 0) {
                                                out.write(buf, 0, len);
                                            }
                                            // Reached only when the whole copy finishes without an
                                            // exception.
                                            Snackbar snack = Snackbar.make(list, "The App Backup Saved In : " + dest.getAbsolutePath(), Snackbar.LENGTH_SHORT);
                                            snack.show();
                                         }
                                        catch (Exception e) {
                                            Log.e(this.getClass().getSimpleName(), this.getClass().getEnclosingMethod().getName(), e);
                                        }
                                        // Logs the source path whether or not the copy worked.
                                        Log.e("dir", source.getAbsolutePath());
                                    }
                                    break;
                                case R.id.uninstall:
                                    // ACTION_DELETE with a package: URI asks the system to show
                                    // its uninstall prompt for that app.
                                    Intent intent = new Intent(Intent.ACTION_DELETE);
                                    intent.setData(Uri.parse("package:" + data.get(position).getPackage_name()));
                                    context.startActivity(intent);
                                    break;
                            }
                            // Returns false for every item, reporting the click as not consumed.
                            // The chosen action has already run by then.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }

        /**
         * Builds an intent that opens the system app details screen for packageName, chosen by API
         * level. Gingerbread (API 9) and later use the settings action with a package: URI. Froyo
         * (API 8) and older start the InstalledAppDetails activity by class name, using a
         * different extra key for the package. Every branch sets NEW_TASK, so the intent can also
         * be started from a non-activity context.
         */
        public static Intent AppDetailsIntent(String packageName) {
            final int apiLevel = Build.VERSION.SDK_INT;
            Intent appDetails;

            if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                appDetails = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                appDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appDetails.setData(Uri.parse("package:" + packageName));
            } else if (apiLevel == Build.VERSION_CODES.FROYO) {
                appDetails = new Intent("android.intent.action.VIEW");
                appDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appDetails.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                appDetails.putExtra("pkg", packageName);
            } else {
                appDetails = new Intent("android.intent.action.VIEW");
                appDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appDetails.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                appDetails.putExtra("com.android.settings.ApplicationPkgName", packageName);
            }
            return appDetails;
        }


        @Override
        public int getItemCount() {
            // The count follows the shared list, so it grows as AppList appends apps.
            return data.size();
        }

        /**
         * Holds a row's views, looked up once when the holder is created.
         */
        public class RecordHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            TextView package_name, version, installed, option;
            CardView card;

            public RecordHolder(View item) {
                super(item);
                icon = (ImageView) item.findViewById(R.id.app_icon);
                name = (TextView) item.findViewById(R.id.app_name);
                package_name = (TextView) item.findViewById(R.id.app_package);
                version = (TextView) item.findViewById(R.id.app_version);
                installed = (TextView) item.findViewById(R.id.app_installed);
                option = (TextView) item.findViewById(R.id.app_option);
                card = (CardView) item.findViewById(R.id.card);

            }
        }

    }

    /**
     * Row model for one app. writeToParcel writes its fields in a fixed order that the Parcel
     * constructor reads back in the same order, so a new field must be added at the same position
     * in both.
     */
    public static class AppInfo implements Parcelable {
        String name;
        String package_name;
        String version;
        String installed;
        Bitmap icon;
        /**
         * Holds whatever the caller passes. AppList passes the app's data directory.
         */
        String dir;
        PackageInfo packageInfo;
        /**
         * Not set by the constructor, so it stays null unless setDirlist is called.
         */
        List<String> dirlist;

        public AppInfo(String name, String package_name, String version, String installed, String dir, Bitmap icon,
                       PackageInfo pInfo) {
            this.name = name;
            this.package_name = package_name;
            this.version = version;
            this.installed = installed;
            this.dir = dir;
            this.icon = icon;
            this.packageInfo = pInfo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getInstalled() {
            return installed;
        }

        public void setInstalled(String installed) {
            this.installed = installed;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }

        public List<String> getDirlist() {
            return dirlist;
        }

        public void setDirlist(List<String> dirlist) {
            this.dirlist = dirlist;
        }

        public PackageInfo getPackageInfo() {
            return packageInfo;
        }

        public void setPackageInfo(PackageInfo packageInfo) {
            this.packageInfo = packageInfo;
        }


        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.package_name);
            dest.writeString(this.version);
            dest.writeString(this.installed);
            dest.writeString(this.dir);
            dest.writeParcelable(this.icon, flags);
            dest.writeParcelable(this.packageInfo, flags);
            dest.writeStringList(this.dirlist);
        }

        public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
            @Override
            public AppInfo createFromParcel(Parcel source) {
                return new AppInfo(source);
            }

            @Override
            public AppInfo[] newArray(int size) {
                return new AppInfo[size];
            }
        };

        /**
         * Reads in writeToParcel's order. The class loaders let the nested Bitmap and PackageInfo
         * parcelables be recreated.
         */
        protected AppInfo(Parcel in) {
            this.name = in.readString();
            this.package_name = in.readString();
            this.version = in.readString();
            this.installed = in.readString();
            this.dir = in.readString();
            this.icon = in.readParcelable(Bitmap.class.getClassLoader());
            this.packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
            this.dirlist = in.createStringArrayList();
        }
    }

    /**
     * Takes the type string as input, reports each AppInfo as progress and returns no result.
     * doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on the
     * main thread.
     */
    public class AppList extends AsyncTask<String, AppInfo, Void> {

        @Override
        protected Void doInBackground(String... type) {
            try {
                // Empties the shared list before loading, so a new run starts from an empty list.
                data.clear();
                final PackageManager pm = getActivity().getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
                // Compares the packages' display labels, loaded through the PackageManager, via
                // their applicationInfo.
                final PackageItemInfo.DisplayNameComparator comparator = new PackageItemInfo.DisplayNameComparator(getActivity().getPackageManager());
                Collections.sort(packages, new Comparator<PackageInfo>() {
                    @Override
                    public int compare(PackageInfo p1, PackageInfo p2) {
                        return comparator.compare(p1.applicationInfo, p2.applicationInfo);
                    }
                });
                for (PackageInfo packageInfo : packages) {
                    // type[0] is the execute argument. "user" keeps packages without FLAG_SYSTEM
                    // and "system" keeps those with it, so any other value publishes nothing.
                    if ("user".equals(type[0])) {
                        if (!isSystemPackage(packageInfo)) {
                            // Each publishProgress call passes exactly one AppInfo, which
                            // onProgressUpdate reads as values[0].
                            publishProgress(new AppInfo(getActivity().getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString(),
                                    packageInfo.packageName, packageInfo.versionName,
                                    FormatDate(packageInfo.firstInstallTime),
                                    packageInfo.applicationInfo.dataDir,
                                    getBitmap(packageInfo.applicationInfo.loadIcon(getActivity().getPackageManager())),
                                    packageInfo));

                        }
                    } else if ("system".equals(type[0])) {
                        if (isSystemPackage(packageInfo)) {
                            publishProgress(new AppInfo(getActivity().getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString(),
                                    packageInfo.packageName, packageInfo.versionName,
                                    FormatDate(packageInfo.firstInstallTime),
                                    packageInfo.applicationInfo.dataDir,
                                    getBitmap(packageInfo.applicationInfo.loadIcon(getActivity().getPackageManager())),
                                    packageInfo));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure stops the loop. Apps already published stay in the list, and
                // onPostExecute still runs and dismisses the dialog.
                Log.e("main", "Applist", e);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(AppInfo... values) {
            super.onProgressUpdate(values);
            data.add(values[0]);
            // Rebinds the whole list after each app is appended.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
        }
    }


}
