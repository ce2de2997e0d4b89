/*
 * Shows a static instruction screen with a button that leads to MainActivity and the app's shared
 * options menu.
 */
package de.cynenia.pzcrettungsdienst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class Instruction extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		
		Button backMain = (Button) findViewById(R.id.backMain);
		// The button starts MainActivity with a plain intent instead of calling finish, so this
		// activity is not closed by the click.
		backMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(main);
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
		// Each menu item starts its screen with a new intent; choosing the instruction item here
		// starts Instruction again from within Instruction.
		switch (item.getItemId()) {
		case (R.id.main): {
			Intent main = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(main);
			return true;
		}
		case (R.id.history): {
			Intent history = new Intent(getApplicationContext(), SaveView.class);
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

}
