/*
 * Shows the "more settings" screen: a list of four entries whose rows open the gesture-password,
 * user-password, quality and about screens. onCreate wires the list's click listener, fills in the
 * user name and server labels and sets up the back button. onResume rebuilds the shared
 * settingsList and a fresh adapter each time the screen comes forward. The click listener and the
 * adapter both read that list, and the listener dispatches on each row's "type" value. The adapter
 * puts a "NEW" badge on the last row while a stored new-version flag is set and a static clicked
 * flag is false; choosing About sets that static flag.
 */
package com.android.byodclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.byodclient.entry.Theme;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.presentation.BookmarkActivity;

public class SettingsHomeActivity extends Activity {

    /**
     * Row "type" values stored in each list map and matched in the click listener; the list built
     * in onResume uses all four.
     */
    private final static int SETTINGS_ABOUT = 2;

    private final static int SETTINGS_GESTURE = 3;

    private final static int SETTINGS_USERPWD = 4;

    private final static int SETTINGS_QUAITY = 5;

    private ListView listView = null;

    private MySimpleAdapter listViewAdapter = null;

    private String refStr = null;

    /**
     * Chooses between the two bookmark launches in handleRemoteDeskSettings; refStr is the
     * reference passed when it is true.
     */
    private boolean isRemoteDeskSetted = false;

    private HashMap connectionInfoMap = new HashMap();

    private ArrayList<HashMap<String, Object>> settingsList =
            new ArrayList<HashMap<String, Object>>();

    private int width = 0;

    private int heigth = 0;

    private Context context = null;

    /**
     * log() writes to logcat under tag only while this is true; it starts false.
     */
    private boolean debugMode = false;

    private String tag = "SettingsHomeActivity";

    public void log(String res) {
        if (debugMode) {
            Log.d(tag, res);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate and again in onResume, so the shared current context
        // points at this screen whenever it is in front.
        GlobalApp.current_context = this;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings_home);
        // Registered with the application here and removed in onDestroy, so the application's
        // activity list matches this screen's lifetime.
        MyApplication.getInstance().addActivity(this);
        context = this;

        listView = (ListView) findViewById(R.id.listview_settings);
        listView.setOnItemClickListener(new MyOnItemClickListener());

        // Display size in pixels is read once at creation; a later rotation does not update width
        // and heigth.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        heigth = display.getHeight();

        TextView tv_user = (TextView) findViewById(R.id.textview_settings_home_username);
        tv_user.setText(MyApplication.coUser.getUserName());

        TextView tv_server = (TextView) findViewById(R.id.tv_server);
        tv_server.setText(MyApplication.getInstance().getByodServer());

        initTitle(getResources().getString(R.string.moreSettings));
    }

    protected void onDestroy() {
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void onStart() {
        super.onStart();
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the row's badge at once, without waiting for the list to redraw.
            View badge = view.findViewWithTag("badge");
            if (badge != null) {
                ((BadgeView) badge).hide();
            }
            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            // "type" was stored as an autoboxed Integer in onResume, so it is cast to Integer and
            // unboxed before comparing; a type matching no constant does nothing.
            if (((int) (Integer) item.get("type") == SETTINGS_ABOUT)) {
                // Once the static flag is set, getView hides the NEW badge on every later redraw
                // for as long as the process keeps that value.
                handleAbout();
                // set the "isNewVersionNotifyClicked_Settings" to true when
                // clicked.
                ByodResourceActivity.isNewVersionNotifyClicked_Settings = true;
            } else if (((int) (Integer) item.get("type") == SETTINGS_GESTURE)) {
                handleGestureSettings();
            } else if (((int) (Integer) item.get("type") == SETTINGS_USERPWD)) {
                handleUserPwdSettings();
            } else if (((int) (Integer) item.get("type") == SETTINGS_QUAITY)) {
                handleQuaityChange();
            }
        }
    }

    private void initTitle(String titleStr) {
        TextView textview_title = (TextView) findViewById(R.id.textview_content);
        textview_title.setText(titleStr);

        LinearLayout head_return = (LinearLayout) findViewById(R.id.linearlayout_head_return);
        // The header's return area closes this screen, going back to whatever launched it.
        head_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void handleRemoteSettings() {
        Intent remoteSet = new Intent(this, VappSettingsActivity.class);
        startActivity(remoteSet);
    }

    private void handleQuaityChange() {
        Intent changeQuaity = new Intent(this, SpiceQuaityActivity.class);
        startActivity(changeQuaity);
    }

    private void handleUserPwdSettings() {
        Intent userPwdIntent = new Intent(this, ChangePasswordActivity.class);
        startActivity(userPwdIntent);
    }

    private void handleGestureSettings() {
        Intent gestureIntent = new Intent(this, ChangeGesturePwdActivity.class);
        startActivity(gestureIntent);
    }

    private void handleAbout() {
        Intent aboutIntent = new Intent(this, RemoteDeskAboutActivity.class);
        startActivity(aboutIntent);
    }

    private void handleRemoteDeskSettings() {
        // With no remote desk configured, the bookmark screen gets an "add" extra; otherwise it
        // gets "conRef" set to refStr.
        if (!isRemoteDeskSetted) {
            Bundle bundle = new Bundle();
            bundle.putString("add", "add");
            Intent bookmarkIntent = new Intent(this, BookmarkActivity.class);
            bookmarkIntent.putExtras(bundle);
            startActivity(bookmarkIntent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("conRef", refStr);
            Intent bookmarkIntent = new Intent(this, BookmarkActivity.class);
            bookmarkIntent.putExtras(bundle);
            startActivity(bookmarkIntent);
        }
    }

    @Override
    protected void onResume() {
        // Cleared first because onResume runs every time the screen returns; without it the four
        // rows would be appended again on each return.
        settingsList.clear();
        super.onResume();
        GlobalApp.current_context = this;

        HashMap<String, Object> gestureMap = new HashMap<String, Object>();
        gestureMap.put("type", SETTINGS_GESTURE);
        gestureMap.put("title", getResources().getString(R.string.settingsLocusPwd));
        settingsList.add(gestureMap);

        HashMap<String, Object> userpwdMap = new HashMap<String, Object>();
        userpwdMap.put("type", SETTINGS_USERPWD);
        userpwdMap.put("title", getResources().getString(R.string.settingsChangeUserPwd));
        settingsList.add(userpwdMap);

        HashMap<String, Object> spiceQuaityMap = new HashMap<String, Object>();
        spiceQuaityMap.put("type", SETTINGS_QUAITY);
        spiceQuaityMap.put("title", getResources().getString(R.string.settingsQuality));
        settingsList.add(spiceQuaityMap);

        // About must stay last: the adapter shows the NEW badge only at position
        // settingsList.size() - 1, so with four rows it lands on position 3, this entry.
        HashMap<String, Object> aboutMap = new HashMap<String, Object>();
        aboutMap.put("type", SETTINGS_ABOUT);
        aboutMap.put("title", getResources().getString(R.string.settingsAbout));
        settingsList.add(aboutMap);

        // A new adapter is built over the rebuilt list on every resume, so getView re-reads the
        // new-version flag and the badge reflects the current state.
        listViewAdapter =
                new MySimpleAdapter(SettingsHomeActivity.this, settingsList,
                        R.layout.settings_home_list_item, new String[] {"title"},
                        new int[] {R.id.textview_settings_home_item});
        listView.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();

        // Title bar color is looked up by the current theme index on every resume, so a theme
        // change takes effect when returning to this screen.
        findViewById(R.id.title).setBackgroundColor(
                getResources().getColor(Theme.titleColor[Theme.getTheme(getApplicationContext())]));
    }

    /**
     * Binds rows itself instead of through SimpleAdapter's from/to mapping, so it can attach a
     * BadgeView to each row's text.
     */
    class MySimpleAdapter extends SimpleAdapter {
        Context context;

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so only a new row is
            // inflated and given a BadgeView. The badge is then shown or hidden on every call,
            // because a recycled row may still show the previous state.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.settings_home_list_item, null);
                holder = new ViewHolder();
                holder.text =
                        (TextView) convertView.findViewById(R.id.textview_settings_home_item);
                holder.badge = new BadgeView(context, holder.text);
                holder.badge.setBadgeMargin(20, 0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(settingsList.get(position).get("title").toString());
            /* check New Version and add "NEW" icon to the last item */
            Boolean newVersionFlag =
                    context.getSharedPreferences("Android.ByodClient", Context.MODE_PRIVATE)
                            .getBoolean("NewVersionFlag", false);
            // The flag is read from the "Android.ByodClient" preferences on each row bind and
            // defaults to false when absent. The badge shows only when that flag is true, this is
            // the last row and About has not been opened.
            if (newVersionFlag
                    && position == settingsList.size() - 1
                    && ByodResourceActivity.isNewVersionNotifyClicked_Settings == false) {
                holder.badge.setText("NEW");
                holder.badge.show();
            } else {
                holder.badge.hide();
            }
            return convertView;
        }
    }

    /**
     * Cached in a row's tag so getView can reuse the row's TextView and BadgeView without looking
     * them up again.
     */
    static class ViewHolder {
        BadgeView badge;

        TextView text;
    }
}
