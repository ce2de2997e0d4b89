/*
 * Loads a web page into a WebView for a region, a section and a code, all passed as strings by the
 * starting intent. It sends an HTTP POST to the region's address over https, with the code in the
 * query string and the section id in the form body. The options menu starts the app's other
 * screens.
 */
package de.cynenia.pzcrettungsdienst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import org.apache.http.util.EncodingUtils;

public class IvenaView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ivena_view);
		Intent thisIntent = getIntent();
		
		String regionUrl = thisIntent.getStringExtra("regionUrl");
		String sectionId = thisIntent.getStringExtra("sectionId");
		
		String ivenaCode = thisIntent.getStringExtra("ivenaCode");
		
		WebView webView = (WebView) findViewById(R.id.webView1);

		// Form body of the POST; e.g. sectionId "42" gives "anonymous_oe=42".
		String postData = "anonymous_oe="+sectionId;

		webView.postUrl("https://"+regionUrl+"?auswahl_ueber_pzc=1&pzc="+ivenaCode,
				EncodingUtils.getBytes(postData, "UTF-8"));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item starts its screen with a new intent; the favourites item opens CodeList with
		// fav set to true.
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
