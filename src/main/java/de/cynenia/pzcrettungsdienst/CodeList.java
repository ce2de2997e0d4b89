/*
 * Shows a list of codes read through SqlHelper, chosen by the starting intent: the favourites, the
 * codes of a main id, or the codes of a sub id. Each row is drawn by the inner adapter from a map
 * with the keys _id, code, name and prio1 to prio3. A tap opens PzcDetail for the row's code. A
 * long press adds the code to the favourites or, in the favourites view, deletes it and drops the
 * row. The options menu starts the app's other screens.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class CodeList extends Activity {
	// Datenbankverbindung
	private SqlHelper db;

	// Listview
	private ListView codeListView;
	private CustomAdapterCode adapterCode;

	// ArrayList zum Befuellen der Liste
	private ArrayList<HashMap<String, Object>> codeList;
	private LayoutInflater inflater;

	// notwendig zum auwahl und update des datensatzes
	private boolean fav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_list);
		db = new SqlHelper(getApplicationContext());
		Intent thisIntent = getIntent();
		String mainId = thisIntent.getStringExtra("mainId");
		String subId = thisIntent.getStringExtra("subId");
		fav = thisIntent.getBooleanExtra("fav", false);

		// Starts empty so that when no branch below applies, e.g. mainId and subId both "0", the
		// list shows no rows.
		codeList = new ArrayList<HashMap<String, Object>>();

		// Favourites take precedence: with fav set, mainId and subId are not read, and noHistory
		// is made visible only when the favourites query returns no rows.
		if (fav == true) {
			TextView noHistory = (TextView) findViewById(R.id.noHistory);
			codeList = db.getCodeByFav();
			if (codeList.size() == 0)
				noHistory.setVisibility(TextView.VISIBLE);
		} else if (!mainId.equals("0")) {
			codeList = db.getCodeByMainId(mainId);
		} else if (!subId.equals("0")) {
			codeList = db.getCodeBySubId(subId);
		}

		// ListView erstellen
		codeListView = (ListView) findViewById(R.id.codeList);
		// The adapter is built on codeList itself, so removing an entry from codeList and calling
		// notifyDataSetChanged drops that row from the screen.
		adapterCode = new CustomAdapterCode(this,
				R.layout.code_list_item, codeList);
		codeListView.setAdapter(adapterCode);
		// getView uses this inflater; it is assigned here in onCreate, before the list first draws
		// its rows.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		codeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent pzcDetail = new Intent(getApplicationContext(),
						PzcDetail.class);
				// The database id comes from the row's code_id view, filled from "_id" in getView;
				// a favourite's code_id holds its pzcFav id, so its pzcCode id comes from "pzcId".
				pzcDetail.putExtra("pzcId", fav ? (String) codeList.get(position).get("pzcId")
						: ((TextView) view.findViewById(R.id.code_id)).getText().toString());
				startActivity(pzcDetail);
			}
		});

		codeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// code_id holds the row's "_id" value; Integer.valueOf throws
						// NumberFormatException if that text is not an integer.
						String codeId = ((TextView) view
								.findViewById(R.id.code_id)).getText()
								.toString();
						String text;
						int sql_id = Integer.valueOf(codeId);
						// Outside the favourites view the long press only saves. Inside it, the
						// favourite is deleted and the row is removed from codeList at once, so
						// the list matches the database without a new query.
						if (fav == false) {
							db.saveFav(sql_id);
							text = "Zu den Favoriten hinzugefügt!";
						} else {
							db.delFav(sql_id);
							text = "Aus den Favoriten gelöscht!";
							codeList.remove(position);
							adapterCode = (CustomAdapterCode) codeListView
									.getAdapter();
							adapterCode.notifyDataSetChanged();
						}
						Toast.makeText(getApplicationContext(), text,
								Toast.LENGTH_SHORT).show();
						// Returning true consumes the long press, so the normal item click does
						// not fire as well.
						return true;
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu item starts its screen with a new intent; the favourites item starts CodeList
		// again with fav true, even from a CodeList already showing favourites.
		switch (item.getItemId()) {
		case (R.id.main): {
			Intent main = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(main);
			return true;
		}
		case (R.id.history): {
			Intent history = new Intent(getApplicationContext(),
					SaveView.class);
			startActivity(history);
			return true;
		}
		case (R.id.fav): {
			Intent fav = new Intent(getApplicationContext(), CodeList.class);
			fav.putExtra("fav", true);
			startActivity(fav);
			return true;
		}
		case (R.id.inst): {
			Intent inst = new Intent(getApplicationContext(),
					Instruction.class);
			startActivity(inst);
			return true;
		}
		case (R.id.about): {
			Intent about = new Intent(getApplicationContext(), AboutInfo.class);
			startActivity(about);
			return true;
		}
		case (R.id.set): {
			Intent set = new Intent(getApplicationContext(), Settings.class);
			startActivity(set);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Binds one row map to the code_list_item layout, keeping a ViewHolder in the view's tag so
	 * that a recycled row skips the findViewById lookups.
	 */
	private class CustomAdapterCode extends ArrayAdapter<HashMap<String, Object>> {

		/**
		 * Reassigned on every getView call, so it only refers to the holder of the row currently
		 * being bound.
		 */
		ViewHolder viewHolder;

		private class ViewHolder {
			TextView code_id;
			TextView code_layout;
			TextView name_layout;
			TextView prio1;
			TextView prio2;
			TextView prio3;
		}

		public CustomAdapterCode(Context context, int textViewResourceId,
				ArrayList<HashMap<String, Object>> codes) {
			super(context, textViewResourceId, codes);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.code_list_item, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.code_id = (TextView) convertView
						.findViewById(R.id.code_id);
				viewHolder.code_layout = (TextView) convertView
						.findViewById(R.id.code_layout);
				viewHolder.name_layout = (TextView) convertView
						.findViewById(R.id.name_layout);
				viewHolder.prio1 = (TextView) convertView
						.findViewById(R.id.prio1);
				viewHolder.prio2 = (TextView) convertView
						.findViewById(R.id.prio2);
				viewHolder.prio3 = (TextView) convertView
						.findViewById(R.id.prio3);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// toString is called on each value, so every row map needs all six keys with non-null
			// values or getView throws NullPointerException.
			viewHolder.code_id.setText(codeList.get(position).get("_id")
					.toString());
			viewHolder.code_layout.setText(codeList.get(position).get("code")
					.toString());
			viewHolder.name_layout.setText(codeList.get(position).get("name")
					.toString());
			viewHolder.prio1.setText(codeList.get(position).get("prio1")
					.toString());
			viewHolder.prio2.setText(codeList.get(position).get("prio2")
					.toString());
			viewHolder.prio3.setText(codeList.get(position).get("prio3")
					.toString());

			return convertView;
		}
	}

}
