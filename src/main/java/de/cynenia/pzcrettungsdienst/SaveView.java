/*
 * Lists the saved history entries from SqlHelper.getSaved and deletes one on a long press. The
 * same codeList backs both the adapter and the delete handler. Removing an entry from it and
 * calling notifyDataSetChanged therefore updates the screen without reloading from the database.
 * Each row's database id is read back from its saveId TextView, which getView fills from the "_id"
 * key. The no-history message is hidden when the list loaded at start has entries.
 */
package de.cynenia.pzcrettungsdienst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class SaveView extends Activity {

    /**
     * Shared by the adapter and the long-press handler, so an index into it equals the row's list
     * position.
     */
    private ArrayList<HashMap<String, Object>> codeList;
    /**
     * Assigned in onCreate after the adapter is set; getView needs it once rows are drawn.
     */
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_view);

        // SETTINGS START
        // get ListView
        final ListView codeListView = (ListView) findViewById(R.id.list);

        // get Codes from DB and store into Array
        final SqlHelper db = new SqlHelper(getApplicationContext());
        // Each entry is read by the keys "_id", "time", "name" and "code" in getView.
        codeList = db.getSaved();

        final TextView noHistory = (TextView) findViewById(R.id.noHistory);

        // check if list is empty, if thats the case display message
        if (codeList.size() != 0) {
            noHistory.setVisibility(View.GONE);
        }

        // The adapter receives codeList itself, so changes made to that list through codeList are
        // what the ListView shows after a notify.
        CustomAdapterCode adapter_code = new CustomAdapterCode(this,
                R.layout.activity_saved_view, codeList);

        // set the custom ArrayAdapters (ListViewAdapter) to the ListView codeListView
        codeListView.setAdapter(adapter_code);

        this.inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        codeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Get current Adapters associated with ListView codeListView
                ListAdapter listAdapter = codeListView.getAdapter();

                // The ListView's adapter is the CustomAdapterCode set in onCreate, so the cast
                // holds. The entry is deleted in the database first, by the id shown in the row,
                // and then removed at the same position from codeList.
                CustomAdapterCode adapter_code = (CustomAdapterCode) listAdapter;

                // Get String representation of sqlite ID
                String sqlite_id = ((TextView) view.findViewById(R.id.saveId))
                        .getText().toString();

                // Transform into Integer
                int sql_id = Integer.valueOf(sqlite_id);

                // Pass this ID to DB deletion function
                db.delSave(sql_id);

                // Delete Entry from Array List to avoid refresh
                codeList.remove(position);

                // Notify Adapter
                adapter_code.notifyDataSetChanged();

                // Shown after both the database and the in-memory list have dropped the entry.
                Toast.makeText(getApplicationContext(), "Eintrag gelöscht", Toast.LENGTH_SHORT).show();
                
                // Returning true consumes the long press, so no normal click is delivered after
                // it.
                return true;
            }
        });

    }

    // ListAdapter Class
    private class CustomAdapterCode extends ArrayAdapter<HashMap<String, Object>> {
        /**
         * Holder of the row bound last; every getView call reassigns it before using it.
         */
        ViewHolder viewHolder;

        // Custom Adapter
        public CustomAdapterCode(Context context, int textViewResourceId,
                ArrayList<HashMap<String, Object>> codes) {
            super(context, textViewResourceId, codes);
        }

        // Implementation of Simple List Item
        public View getView(int position, View convertView, ViewGroup parent) {

            // Create a new view and holder if there is none to recycle
            if (convertView == null) {
                // Rows are built from saved_list_item; passing false leaves attaching the row to
                // the ListView.
                convertView = inflater.inflate(
                        R.layout.saved_list_item, parent, false);
                viewHolder = new ViewHolder();

                // Set ID, PZC, Time and Name
                
                viewHolder.saveId = (TextView) convertView
                        .findViewById(R.id.saveId);
                viewHolder.saveTime = (TextView) convertView
                        .findViewById(R.id.saveTime);
                viewHolder.savePzc = (TextView) convertView
                        .findViewById(R.id.savePzc);
                viewHolder.saveName = (TextView) convertView
                        .findViewById(R.id.saveName);

                // Storing the holder on the view lets a recycled row skip the four findViewById
                // lookups.
                convertView.setTag(viewHolder);
            }
            else {
                // A recycled row still shows an earlier entry; the setText calls below overwrite
                // all four fields.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Store Variables to viewHolder object
            viewHolder.saveId
                    .setText(codeList.get(position).get("_id").toString());
            viewHolder.saveTime
                    .setText(codeList.get(position).get("time").toString());
            viewHolder.saveName
                    .setText(codeList.get(position).get("name").toString());
            viewHolder.savePzc
                    .setText(codeList.get(position).get("code").toString());

            // The view returned here is reused by the ListView for later positions.
            return convertView;
        }

        // viewHolder Class
        private class ViewHolder {

            TextView saveId;
            TextView savePzc;

            TextView saveName;
            TextView saveTime;
        }

    }
    
    //Menulist
    public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
            // Returning true makes the inflated main menu visible.
            return true;
    }

    // If Item in Menu has been selected, respective activity is started  
    public boolean onOptionsItemSelected(MenuItem item) {
            // Each known item starts its screen from the application context; the favourites item
            // opens CodeList with "fav" set to true, and other items go to the superclass.
            switch (item.getItemId()) {
                    case R.id.main:
                            Intent main = new Intent(this.getApplicationContext(), MainActivity.class);
                            startActivity(main);
                            return true;
                    case R.id.history:
                            Intent history = new Intent(this.getApplicationContext(), SaveView.class);
                            startActivity(history);
                            return true;
                    case R.id.fav:
                            Intent fav = new Intent(this.getApplicationContext(), CodeList.class);
                            fav.putExtra("fav", true);
                            startActivity(fav);
                            return true;
                    case R.id.inst:
                            Intent inst = new Intent(this.getApplicationContext(), Instruction.class);
                            startActivity(inst);
                            return true;
                    case R.id.about:
                            Intent about = new Intent(this.getApplicationContext(), AboutInfo.class);
                            startActivity(about);
                            return true;
                    case R.id.set:
                            Intent set = new Intent(this.getApplicationContext(), Settings.class);
                            startActivity(set);
                            return true;
                    default:
                            return super.onOptionsItemSelected(item);
            }
    }

}
