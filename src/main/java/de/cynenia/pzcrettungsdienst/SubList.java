/*
 * Shows the sub groups of the main group passed in the "mainId" extra and opens CodeList for the
 * one tapped. The region stored under "region" in the "settings" preferences is loaded through
 * SqlHelper to build the header text. getSub returns parallel lists: list 1 feeds the adapter and
 * list 0 supplies the id for the tapped position. The options menu starts the app's other screens.
 */
package de.cynenia.pzcrettungsdienst;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SubList extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_list);
		
		// Erzeuge Instanz der SqlHelper Klasse
		final SqlHelper db = new SqlHelper(getApplicationContext());
		// Ermittelt gespeicherte Region
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		// Falls back to 0 when no region has been stored, and getRegion then needs a row with _id
		// 0.
		int regionId = settings.getInt("region", 0);
		final ClassRegion region = db.getRegion(regionId);
		
		TextView regiontxt = (TextView)findViewById(R.id.region_header);
		regiontxt.setText("PZC " + region.getName());
		
		final String mainId = getIntent().getStringExtra("mainId");
		
		final ArrayList<ArrayList<String>> subList = db.getSub(mainId);
		
		final ListView subListView = ( ListView )findViewById( R.id.subList );
		// The adapter shows only the names; since both lists were filled from the same rows, a
		// click position also indexes the id list.
		ArrayAdapter<String> subListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subList.get(1));
		subListView.setAdapter(subListAdapter);
	    
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is passed on as a string, with mainId set to "0" alongside it.
				String subId = subList.get(0).get(position);
				Intent codeListIntent = new Intent(getApplicationContext(), CodeList.class);
         	 	codeListIntent.putExtra("mainId", "0");
         	 	codeListIntent.putExtra("subId", subId);
         	 	startActivity(codeListIntent);
			}
		});
       }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/*
     * Sobald ein Item in dem top Bar getätigt wurde, wird dieser switch-case Aufruf gestartet.
     * Der switch-case Aufruf arbeitet die einzelnen Pfade ab und startet somit die Activities.
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
        case R.id.main:
         	 Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
         	 startActivity(mainIntent);
         	 break;
        case R.id.history:
         	 Intent historyIntent = new Intent(getApplicationContext(), SaveView.class);
         	 startActivity(historyIntent);
         	 break;
        case R.id.fav:
         	 Intent favIntent = new Intent(getApplicationContext(), CodeList.class);
         	 // Starts the same CodeList screen with the boolean extra "fav" set instead of an id.
         	 favIntent.putExtra("fav", true);
         	 startActivity(favIntent);
         	 break;
        case R.id.inst:
      	 	 Intent instIntent = new Intent(getApplicationContext(), Instruction.class);
      	 	 startActivity(instIntent);
      	 	 break;
        case R.id.about:
         	 Intent aboutIntent = new Intent(getApplicationContext(), AboutInfo.class);
         	 startActivity(aboutIntent);
         	 break;
        case R.id.set:
         	 Intent setIntent = new Intent(getApplicationContext(), Settings.class);
         	 startActivity(setIntent);
         	 break;
        // Unhandled ids go to the superclass; handled ones fall through to return true.
        default:
         	return super.onOptionsItemSelected(item);
        }

		return true;
	}
	
}
