/*
 * Lets the user pick a region and stores it as the int "region" in the "settings" preferences,
 * where PzcDetail reads it. The radio group is set from the stored value before its listener is
 * attached, so restoring the selection writes nothing. The three buttons map to 1, 2 and 3, and
 * the default 0 leaves all of them unchecked.
 */
package de.cynenia.pzcrettungsdienst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

public class Settings extends Activity {

    //Create Settings View
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //Start Region selection
        final SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // 0 is the default when no region has been stored yet.
        int region = settings.getInt("region", 0);

        final SharedPreferences.Editor regionEditor = settings.edit();

        final RadioGroup regionChoose = (RadioGroup) findViewById(R.id.region_choose);

        // 0 and any value other than 1 to 3 leave every region button unchecked.
        if (region != 0) {
            switch (region) {
                case 1:
                    regionChoose.check(R.id.bb);
                    break;
                case 2:
                    regionChoose.check(R.id.hk);
                    break;
                case 3:
                    regionChoose.check(R.id.he);
                    break;
            }
        }

        // Attached only after the initial check above, so restoring the stored region does not
        // trigger a write.
        regionChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id outside the three buttons still calls apply, but with nothing new
                // to store.
                switch (checkedId) {
                    case R.id.bb :
                        regionEditor.putInt("region", 1);
                        break;
                    case R.id.hk :
                        regionEditor.putInt("region", 2);
                        break;
                    case R.id.he :
                        regionEditor.putInt("region", 3);
                        break;
                }

                // apply writes in the background; PzcDetail sees the new region the next time it
                // is created.
                regionEditor.apply();

            }
        });

        // End Region selection

        Button backMain = (Button) findViewById(R.id.backMain);
        // Starts MainActivity on top without finishing this screen.
        backMain.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent main = new Intent(
                        Settings.this.getApplicationContext(),
                        MainActivity.class);
                startActivity(main);

            }
        });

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
