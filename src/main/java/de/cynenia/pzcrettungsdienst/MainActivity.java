/*
 * Serves as the app's start screen. On the first launch it asks for a region, stores the choice in
 * the private "settings" preferences and restarts itself. Once a region is set, it shows that
 * region's top-level category list and a live text search over all of the region's codes. Taps
 * open a code list, a sub list or a detail screen, and a long press saves a code as a favourite.
 * The same preferences drive a one-time instruction screen and a rate dialog. The search listener
 * refills codeResult, and the inner adapter renders it.
 */
package de.cynenia.pzcrettungsdienst;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends Activity {

    /**
     * Filtered search hits, cleared and refilled on every text change. The adapter is built on
     * this same list object, and getView reads it by position.
     */
    private ArrayList<HashMap<String, Object>> codeResult; //Search results
    /**
     * Assigned in onCreate's region branch before the search list can draw rows; getView uses it
     * to inflate each new row.
     */
    private LayoutInflater inflater;
    /**
     * Holds region, first, rate and count. The buttons of onCreateDialog write through this field
     * too, so it must be assigned before the dialog is built.
     */
    SharedPreferences settings;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured by the long-click listener below, which saves favourites through it.
        final SqlHelper db = new SqlHelper(getApplicationContext());
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        // The default 0 means no region is stored yet and selects the chooser layout. The chooser
        // writes 1, 2 or 3.
        int regionId = settings.getInt("region", 0);
        // One editor is shared by the chooser, the first-run flag and the launch counter. Each
        // change is applied at once.
        final SharedPreferences.Editor settingsEditor = settings.edit();
        if (regionId == 0) {
            setContentView(R.layout.activity_main_choose);
            RadioGroup regionChoose = (RadioGroup) findViewById(R.id.region_choose);
            regionChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each radio id maps to a stored region number. An unmatched id writes
                    // nothing, so the restart below shows the chooser again.
                    switch (checkedId) {
                        case R.id.bb:
                            settingsEditor.putInt("region", 1);
                            break;
                        case R.id.hk:
                            settingsEditor.putInt("region", 2);
                            break;
                        case R.id.he:
                            settingsEditor.putInt("region", 3);
                            break;
                        default:
                            break;
                    }
                    settingsEditor.apply();
                    //Reload Activity to show main
                    Intent restart = getIntent();
                    finish();
                    startActivity(restart);
                }
            });
        } else {
            setContentView(R.layout.activity_main);

            ClassRegion region = db.getRegion(regionId);

            TextView regionHeader = (TextView) findViewById(R.id.region_header);
            regionHeader.setText(region.getName());

            //Check for new user
            if (settings.getBoolean("first", true)) {
                // first defaults to true. It is cleared before the instruction screen starts, so
                // that screen opens only on the first build of the main layout.
                settingsEditor.putBoolean("first", false);
                settingsEditor.apply();
                Intent inst = new Intent(getApplicationContext(), Instruction.class);
                this.startActivity(inst);
            }

            //Show Dialog for Rate App
            if (settings.getBoolean("rate", true)) {
                // count grows on each build of the main layout while rate is still true. Example:
                // from 0, the tenth build stores 10 and shows nothing, and the eleventh stores 11
                // and shows the dialog. The dialog then appears on every build until one of its
                // buttons changes rate or count.
                int count = settings.getInt("count", 0);
                count++;
                settingsEditor.putInt("count", count);
                settingsEditor.apply();
                if (count > 10) {
                    Dialog rateDialog = onCreateDialog();
                    rateDialog.show();
                }
            }

            // getMain returns three parallel lists: index 0 holds row ids, index 1 the labels
            // shown here, and index 2 a sub flag. The click handler indexes all three by the same
            // position, so they must share order and length.
            final ArrayList<ArrayList<String>> mainList = db.getMain(regionId);
            ListView mainListView = (ListView) findViewById(R.id.mainList);
            ArrayAdapter<String> mainListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mainList.get(1));
            mainListView.setAdapter(mainListAdapter);
            mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> myAdapter, View myView, int position, long mylng) {
                    final String mainId = mainList.get(0).get(position);
                    String sub = mainList.get(2).get(position);
                    // "0" opens the code list directly, with subId "0". "1" opens the sub list.
                    // Any other flag makes the tap do nothing.
                    if (sub.equals("0")) {
                        //Show Code List
                        Intent codeList = new Intent(getApplicationContext(), CodeList.class);
                        codeList.putExtra("mainId", mainId);
                        codeList.putExtra("subId", "0");
                        MainActivity.this.startActivity(codeList);
                    } else if (sub.equals("1")) {
                    /*
                     * Show Sub List
                     */
                        Intent subList = new Intent(getApplicationContext(), SubList.class);
                        subList.putExtra("mainId", mainId);
                        MainActivity.this.startActivity(subList);
                    }
                }
            });

            // code for search
            //Search Query
            final EditText searchBox = (EditText) findViewById(R.id.searchBox);
            final ListView codeListView = (ListView) findViewById(R.id.listSearch);
            // All of the region's codes are loaded once. Each keystroke filters this in-memory
            // list rather than querying the database again.
            final ArrayList<HashMap<String, Object>> allCodeList = db.getAllCode(regionId);
            codeResult = new ArrayList<>();

            // The adapter wraps codeResult itself. The text listener changes that list in place,
            // then calls notifyDataSetChanged to redraw.
            final CustomAdapterCode adapter_code = new CustomAdapterCode(this, R.layout.activity_main, codeResult);
            codeListView.setAdapter(adapter_code);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); //Create a LayoutInflator

            searchBox.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the full box text rather than s. Empty text leaves codeResult cleared,
                    // so the result list shows nothing.
                    String searchString = searchBox.getText().toString();
                    int textLength = searchString.length();
                    codeResult.clear();
                    if (textLength != 0) {
                        for (HashMap<String, Object> codes : allCodeList) {
                            String name = codes.get("name").toString();
                            String code = codes.get("code").toString();
                            // Names shorter than the query are skipped. Name matching ignores case
                            // because both sides are lowercased with the device's default locale
                            // before the substring test. Example: query "Herz" against the name
                            // "Herzinfarkt" becomes "herz" in "herzinfarkt" and adds the row.
                            if (textLength <= name.length()) {
                                name = name.toLowerCase(Locale.getDefault()); //Check default Language for lower case
                                searchString = searchString.toLowerCase(Locale.getDefault());
                                if (name.contains(searchString)) {
                                    codeResult.add(codes);
                                }
                            }
                            // A code match adds the row only when the name test did not, so each
                            // row is added at most once per keystroke. Example: query "12" with
                            // code "123" and name "Typ 12" is added in the name branch only. With
                            // the name "Sturz", it is added here instead.
                            if (textLength <= code.length()) {
                                if (code.contains(searchString) && !name.contains(searchString)) {
                                    codeResult.add(codes);
                                }
                            }
                        }
                    }
                    // Without this call the list would keep showing the previous results even
                    // though codeResult has changed.
                    adapter_code.notifyDataSetChanged();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });

            codeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> myAdapter, View myView, int position, long mylng) {
                    Intent pzcDetail = new Intent(getApplicationContext(), PzcDetail.class);
                    // The id is read from the code_id view, which getView filled with the row's
                    // "_id" value, not from the click position.
                    pzcDetail.putExtra("pzcId", ((TextView) myView.findViewById(R.id.code_id)).getText().toString());
                    MainActivity.this.startActivity(pzcDetail);
                }
            });

            codeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {

                    String code_id = ((TextView) view.findViewById(R.id.code_id)).getText().toString();
                    // Parses that "_id" text into the numeric key that saveFav takes. Returning
                    // true consumes the long press, so the plain click listener does not also
                    // fire.
                    int sql_id = Integer.valueOf(code_id);
                    db.saveFav(sql_id);
                    Toast.makeText(getApplicationContext(), "Zu den Favoriten hinzugefügt!", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

    }

    /**
     * Builds the rate dialog from dialog_rate but does not show it. This is a no-argument method
     * that onCreate calls directly, not the framework's id-based onCreateDialog. The four image
     * views open web pages through browsable VIEW intents and leave the preferences untouched.
     * Only the three buttons decide whether the dialog comes back.
     */
    public Dialog onCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_rate, null);

        view.findViewById(R.id.fbImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    // getPackageInfo throws when the named package is not installed, and the catch
                    // then uses the web address. When the package is present, an app-specific URI
                    // is used instead.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    intent.setData(Uri.parse("fb://page/100000000000000"));
                } catch (Exception e) {
                /* fall back */
                    intent.setData(Uri.parse("https://www.facebook.com/ExampleRescueApp"));
                }

                startActivity(intent);
            }
        });
        // Same browsable VIEW pattern as the image above, but with a fixed web address and no
        // check for an installed app.
        view.findViewById(R.id.gplusImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://www.google.com/+ExampleRescueApp"));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.twImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://twitter.com/ExampleRescueApp"));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.pinImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://de.pinterest.com/examplerescueapp/"));
                startActivity(intent);
            }
        });

        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Write to Shared Preferences
                        SharedPreferences.Editor settingsEditor = settings.edit();
                        settingsEditor.putBoolean("rate", false);
                        settingsEditor.apply();
                        // Show Play Store
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=de.cynenia.pzcrettungsdienst"));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Write to Shared Preferences
                        SharedPreferences.Editor settingsEditor = settings.edit();
                        settingsEditor.putBoolean("rate", false);
                        settingsEditor.apply();
                    }
                })
                .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Write to Shared Preferences
                        SharedPreferences.Editor settingsEditor = settings.edit();
                        // Later keeps rate true and resets count to 0. The dialog therefore
                        // returns on the eleventh build of the main layout after this.
                        settingsEditor.putInt("count", 0);
                        settingsEditor.apply();
                    }
                })
        ;
        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu resource. Returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each known item starts its screen on top of this one and returns true to mark the
        // selection as handled. Unknown ids go to the superclass.
        switch (item.getItemId()) {
            /*
             * Go back to start of the app
             */
            case R.id.main:
                // Starts MainActivity again through a new intent with no extra flags set here.
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                this.startActivity(main);
                return true;
            /*
             * The action bar item to get the code save view
             */
            case R.id.history:
                Intent history = new Intent(getApplicationContext(), SaveView.class);
                this.startActivity(history);
                return true;
            case R.id.fav:
                Intent fav = new Intent(getApplicationContext(), CodeList.class);
                // CodeList receives the boolean fav extra and no mainId, unlike the category path
                // in onCreate.
                fav.putExtra("fav", true);
                this.startActivity(fav);
                return true;
            case R.id.inst:
                Intent inst = new Intent(getApplicationContext(), Instruction.class);
                this.startActivity(inst);
                return true;
            case R.id.about:
                Intent about = new Intent(getApplicationContext(), AboutInfo.class);
                this.startActivity(about);
                return true;
            case R.id.set:
                Intent set = new Intent(getApplicationContext(), Settings.class);
                this.startActivity(set);
                return true;
            /*
             * Just the normal Activity
             */
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * Adapter for Code Search
     */
    private class CustomAdapterCode extends ArrayAdapter<HashMap<String, Object>> {

        /**
         * Points at the holder of the row being bound. It is reassigned on every getView call, so
         * its value only matters within that call.
         */
        ViewHolder viewHolder;

        public CustomAdapterCode(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> codes) {
            super(context, textViewResourceId, codes);
        }

        /**
         * A recycled row reuses the holder stored in its tag, so the findViewById lookups run only
         * when a row is first inflated. Every entry in codeResult must carry _id, code, name,
         * prio1, prio2 and prio3, because each value is converted with toString.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.code_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.code_id = (TextView) convertView.findViewById(R.id.code_id);
                viewHolder.code_layout = (TextView) convertView.findViewById(R.id.code_layout);
                viewHolder.name_layout = (TextView) convertView.findViewById(R.id.name_layout);
                viewHolder.prio1 = (TextView) convertView.findViewById(R.id.prio1);
                viewHolder.prio2 = (TextView) convertView.findViewById(R.id.prio2);
                viewHolder.prio3 = (TextView) convertView.findViewById(R.id.prio3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.code_id.setText(codeResult.get(position).get("_id").toString());
            viewHolder.code_layout.setText(codeResult.get(position).get("code").toString());
            viewHolder.name_layout.setText(codeResult.get(position).get("name").toString());
            viewHolder.prio1.setText(codeResult.get(position).get("prio1").toString());
            viewHolder.prio2.setText(codeResult.get(position).get("prio2").toString());
            viewHolder.prio3.setText(codeResult.get(position).get("prio3").toString());
            return convertView;
        }

        /**
         * Caches the six text views of one code_list_item row, so rebinding does not search the
         * view tree again.
         */
        private class ViewHolder {
            TextView code_id;
            TextView code_layout;
            TextView name_layout;
            TextView prio1;
            TextView prio2;
            TextView prio3;

        }
    }
}
