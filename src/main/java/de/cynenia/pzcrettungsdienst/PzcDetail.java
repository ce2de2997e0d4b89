/*
 * Shows one code's details and builds two outputs from it: a string handed to the IVENA screen and
 * a saved history entry. onCreate loads the code by the "pzcId" extra and the region from the
 * "settings" preferences, then wires every widget. Age and priority are gathered into the age and
 * prio TextViews, which the IVENA and save buttons both read back. The age comes from a date
 * picker, a day/month/year text form or a direct age field. The "dateView" preference, cycled by
 * the change-date button, selects which of these checkDateView shows. The section spinner's
 * position is stored per region and read back by openIvena.
 */
package de.cynenia.pzcrettungsdienst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;
import org.joda.time.Years;

public class PzcDetail extends Activity {

    /**
     * Holds the "settings" preferences; the region, dateView and per-region section keys are all
     * read from here.
     */
    private SharedPreferences sharedPref;
    /**
     * Database row of the shown code, read by the keys code, name, prio1, prio2 and prio3.
     */
    private HashMap<String, Object> pzcCode;
    private ClassRegion region;
    /**
     * Read once in onCreate, so a region changed in Settings takes effect only when this screen is
     * created again; the section key and openIvena both depend on it.
     */
    private int regionId;
    private SqlHelper db;
    /**
     * The three date-input layouts that checkDateView toggles; they must be assigned before its
     * first call in onCreate.
     */
    private LinearLayout dateTextLayout;
    private LinearLayout datePickerLayout;
    private LinearLayout dateAgeLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pzc_detail);

        Intent thisIntent = getIntent();

        // Import Stuff from Intent
        String pzcDetailId = thisIntent.getStringExtra("pzcId");

        // Import Stuff from sharedPrefs
        sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor settingsEditor = sharedPref.edit();
        regionId = sharedPref.getInt("region", 0);
        // 0 shows the date picker, 1 the day/month/year fields and 2 the age field, following
        // checkDateView.
        final int dateView = sharedPref.getInt("dateView", 0);
        // The key carries the region id, for example "section2" for region 2, so each region keeps
        // its own section choice.
        final int section = sharedPref.getInt("section" + regionId, 0);

        // New DB
        db = new SqlHelper(getApplicationContext());
        pzcCode = db.getPzcCode(pzcDetailId);
        region = db.getRegion(regionId);

        // Buttons
        ImageButton ivena = (ImageButton) findViewById(R.id.ivena);
        final ImageButton savePzc = (ImageButton) findViewById(R.id.savePzc);
        final ImageButton changeDate = (ImageButton) findViewById(R.id.changeDate);
        final ImageButton calculate = (ImageButton) findViewById(R.id.calculate);

        // Only visible when the region supports IVENA
        ivena.setVisibility(region.getIvena() ? View.VISIBLE : View.INVISIBLE);

        // Set Text Views with Information from db
        final TextView pzcTv = (TextView) findViewById(R.id.code);
        final TextView nameTv = (TextView) findViewById(R.id.title);
        final TextView prioTv = (TextView) findViewById(R.id.prio);
        final TextView ageTv = (TextView) findViewById(R.id.age);

        // Get Information from HashMap
        pzcTv.setText(pzcCode.get("code").toString());
        nameTv.setText(pzcCode.get("name").toString());

        // Starting age is computed from a fixed date, the same one the DatePicker starts on, so
        // the picker, ageTv and the age field agree when the screen opens.
        Years years = Years.yearsBetween(new LocalDate(1979, 5, 16), new LocalDate());

        ageTv.setText(String.valueOf(years.getYears()));

        dateTextLayout = (LinearLayout) findViewById(R.id.dateTextLayout);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerLayout);
        dateAgeLayout = (LinearLayout) findViewById(R.id.dateAgeLayout);
        
        //region spinner Start

        Spinner sectionSpinner = (Spinner) findViewById(R.id.spinner);

        // With fewer than two sections there is nothing to pick; for a single section openIvena
        // ignores the saved position and uses 0.
        if (region.getCountSections() < 2) {
            sectionSpinner.setVisibility(View.GONE);
        } else {
            List<String> sectionList = new ArrayList<String>();

            for (HashMap<String, Object> sectionItem : region.getSections()) {
                sectionList.add(sectionItem.get("name").toString());
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, sectionList);

            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sectionSpinner.setAdapter(dataAdapter);
            // Restores the position saved for this region, or 0 when none has been stored.
            sectionSpinner.setSelection(section);
            sectionSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapter, View v,
                                int position, long id) {
                            // Saved as a spinner position per region; openIvena turns it back
                            // into a section with getSectionByPos.
                            settingsEditor.putInt("section" + regionId, position);
                            settingsEditor.apply();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
        }
        
        // region end

        //prio start
        final RadioButton prio1 = (RadioButton) findViewById(R.id.prio1);
        final RadioButton prio2 = (RadioButton) findViewById(R.id.prio2);
        final RadioButton prio3 = (RadioButton) findViewById(R.id.prio3);

        // A priority button is offered only when this code has non-empty text for that priority.
        if (pzcCode.get("prio1").toString().equals("")) {
            prio1.setVisibility(View.GONE);
        }
        if (pzcCode.get("prio2").toString().equals("")) {
            prio2.setVisibility(View.GONE);
        }
        if (pzcCode.get("prio3").toString().equals("")) {
            prio3.setVisibility(View.GONE);
        }
        
        RadioGroup prios = (RadioGroup) findViewById(R.id.prios);
 
        // The checked button is turned into a one-character digit in prioTv, and both output
        // buttons act only when prioTv holds exactly one character.
        prios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.prio1:
                        prioTv.setText("1");
                        break;
                    case R.id.prio2:
                        prioTv.setText("2");
                        break;
                    case R.id.prio3:
                        prioTv.setText("3");
                        break;
                }
            }
        });

        //prio end
        
        checkDateView(dateView);
        
        final EditText dateTextAge = (EditText) findViewById(R.id.dateTextAge);
        
        dateTextAge.setText(String.valueOf(years.getYears()));
        
        // Whatever is typed into the age field is copied into ageTv unchanged; the output buttons
        // shorten or pad it to two characters later.
        dateTextAge.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                ageTv.setText(dateTextAge.getText());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
        // Future dates cannot be picked, so the years computed from the picker never go negative.
        datePicker.setMaxDate(System.currentTimeMillis());
        // The month argument is 0-based, so 4 means May, matching LocalDate(1979, 5, 16) above.
        datePicker.init(1979, 4, 16, new DatePicker.OnDateChangedListener() {

            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                
                // Adding 1 converts the picker's 0-based month to Joda's 1-based month; picking 16
                // May 1979 arrives as monthOfYear 4 and becomes LocalDate(1979, 5, 16).
                String years = String.valueOf(Years.yearsBetween(new LocalDate(year, monthOfYear+1, dayOfMonth), new LocalDate()).getYears());
                // A computed age of 0, as for a date within the last year, is shown as 1.
                ageTv.setText(years.equals("0") ? "1" : years);
                // Setting the age field also fires its TextWatcher, which writes the same value
                // into ageTv a second time.
                dateTextAge.setText(years.equals("0") ? "1" : years);
            }
        });
        
        
        
        EditText dateTextDay = (EditText) findViewById(R.id.dateTextDay);
        EditText dateTextMonth = (EditText) findViewById(R.id.dateTextMonth);
        final EditText dateTextYear = (EditText) findViewById(R.id.dateTextYear);
        
        // Day and month fields get inputFilterMinMax with bounds 0 to 31 and 0 to 12; day 0 or a
        // date like 31.02. still reaches getAgeFromText, which reports it.
        dateTextDay.setFilters(new InputFilter[]{new inputFilterMinMax("0", "31")});
        dateTextMonth.setFilters(new InputFilter[]{new inputFilterMinMax("0", "12")});

        dateTextDay.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                // After two day digits, focus jumps to the month field; a one-digit day needs the
                // user to move on by hand.
                if(dateTextDay.getText().toString().length() == 2) {
                    dateTextMonth.requestFocus();
                }
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });
        
        dateTextMonth.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(dateTextMonth.getText().toString().length() == 2) {
                    dateTextYear.requestFocus();
                }
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });
        
        
        dateTextYear.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Computes as soon as the year has four digits and day and month are filled; a
                // two-digit year is handled only by the calculate path.
                if(dateTextYear.getText().toString().length() == 4 && dateTextDay.getText().toString().length() > 0 && dateTextMonth.getText().toString().length() > 0) {
                    getAgeFromText(Integer.valueOf(dateTextDay.getText().toString()), Integer.valueOf(dateTextMonth.getText().toString()), Integer.valueOf(dateTextYear.getText().toString()));
                }
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });
           
        dateTextYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // The keyboard's send action runs the calculate button, so it gets the same
                // empty-field check and two-digit year rule.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                calculate.performClick();
                handled = true;
                }
                return handled;
            }
        });
       
        changeDate.setOnClickListener(new View.OnClickListener() {
  
            public void onClick(View v) {

                int newView;
                
                // Cycles 0 to 1 to 2 and back to 0, and any other stored value restarts at 0. It
                // reads the preference rather than the dateView local, which would be stale after
                // the first click.
                switch (sharedPref.getInt("dateView", 0)) {
                    case 0:
                        newView = 1;
                        break;
                    case 1:
                        newView = 2;
                        break;
                    default:
                        newView = 0;
                        break;
                }
                
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("dateView", newView);
                editor.apply();

                // Updates the layouts at once; the saved value decides which layout the next
                // onCreate shows.
                checkDateView(newView);
                
            }
        });
        
        ivena.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {           

                // Age is brought to two characters: "7" becomes "07", anything longer such as
                // "105" becomes "99", and an empty age becomes "0".
                String age = String.valueOf(ageTv.getText());
                
                if(age.length() > 2) {
                    age="99";
                } else if (age.length() < 2) {
                    age="0"+age;
                }
                
                String prio = String.valueOf(prioTv.getText());

                if(prio.length() != 1){
                    Toast.makeText(getApplicationContext(), "Bitte Priorität auswählen", Toast.LENGTH_SHORT).show();
                } else {
        
                    // The code text is followed directly by age and priority, so code "ABC", age
                    // "07" and priority "2" give "ABC072".
                    openIvena(region, pzcCode.get("code").toString() + age + prio);
                    
                }

            }
        });

        calculate.setOnClickListener(new View.OnClickListener() {
 
            public void onClick(View v) {
                
                if (dateTextDay.getText().toString().length() == 0 || 
                    dateTextMonth.getText().toString().length() == 0 || 
                    dateTextYear.getText().toString().length() == 0 ) {
                    
                    Toast.makeText(getApplicationContext(), "Bitte alle Felder ausfüllen", Toast.LENGTH_LONG).show();
                    
                } else {
                    
                    String dateTextYearString = dateTextYear.getText().toString();
                    // A two-digit year is read as 19xx, so "85" becomes 1985; years of other
                    // lengths are passed on unchanged.
                    if(dateTextYearString.length()==2) {
                        dateTextYearString = "19"+dateTextYearString;
                    }
                    getAgeFromText(Integer.valueOf(dateTextDay.getText().toString()), Integer.valueOf(dateTextMonth.getText().toString()), Integer.valueOf(dateTextYearString));
                    
                }
                
            }
        });
        
        savePzc.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {           

                // Same two-character age rule as the IVENA button.
                String age = String.valueOf(ageTv.getText());
                
                if(age.length() > 2) {
                    age="99";
                } else if (age.length() < 2) {
                    age="0"+age;
                }
                
                String prio = String.valueOf(prioTv.getText());

                if(prio.length() != 1){
                    Toast.makeText(getApplicationContext(), "Bitte Priorität auswählen", Toast.LENGTH_SHORT).show();
                } else {
        
                    // Formats the current time as day.month.year, a bar, then hour:minute, in the
                    // device's default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat ("dd.MM.yyyy | HH:mm", Locale.getDefault());
                         
                    Calendar calendar = new GregorianCalendar();

                    // Unlike the IVENA string, code, age and priority are stored separated by
                    // spaces, together with the name and the timestamp; the toast appears only
                    // when savePzc returns true.
                    if(db.savePzc(pzcCode.get("code").toString() + " "  + age + " " + prio, pzcCode.get("name").toString(), sdf.format(calendar.getTime()))) {
                        Toast.makeText(getApplicationContext(), "Eintrag gespeichert", Toast.LENGTH_SHORT).show();
                    }
                    
                }

            }
        });
    }
    
    private boolean openIvena(ClassRegion region, String ivenaCode) {
        // Starts IvenaView with the region URL, the "oe" value of the chosen section and the
        // assembled code, and returns true on every path that reaches the end.
        int sectionPos = 0;

        // Use the saved section unless the region has exactly one
        if (region.getCountSections() != 1) {
            // The spinner stores its position under this screen's region, so it is a position in
            // this region.
            sectionPos = sharedPref.getInt("section" + regionId, 0);
        }

        // Setup Intent
        Intent ivenaView = new Intent(getApplicationContext(),
                IvenaView.class);

        // pass region URL to next activity
        ivenaView.putExtra("regionUrl", region.getUrl());

        // Put Choosen OE Id to Intent
        ivenaView.putExtra("sectionId", region.getSectionByPos(
                sectionPos).get("oe").toString());

        // The code already carries age and priority, built by the IVENA button's handler.
        ivenaView.putExtra("ivenaCode", ivenaCode);

        // start next Activity
        startActivity(ivenaView);

        return true;
    }
    
    
    /**
     * Shows exactly one of the three date layouts for 0, 1 and 2; any other value changes nothing
     * and leaves the visibilities as they were.
     */
    private void checkDateView(int dateView) {

        switch(dateView) {
            case 0: {
                datePickerLayout.setVisibility(View.VISIBLE);
                dateAgeLayout.setVisibility(View.GONE);
                dateTextLayout.setVisibility(View.GONE);
                break;
            }
            case 1: {
                datePickerLayout.setVisibility(View.GONE);
                dateAgeLayout.setVisibility(View.GONE);
                dateTextLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                datePickerLayout.setVisibility(View.GONE);
                dateAgeLayout.setVisibility(View.VISIBLE);
                dateTextLayout.setVisibility(View.GONE);
                break;
            }
        }
        
    }
    
    /**
     * Shows the completed years between the given date and today. The month is 1-based here,
     * unlike in DatePicker. A date that does not exist, such as 31.02. or day 0, leaves the age
     * as it is and asks for a valid date.
     */
    private void getAgeFromText(int day, int month, int year){
        
        // Looked up again because the ageTv in onCreate is a local variable there.
        TextView ageTv = (TextView) findViewById(R.id.age);
        
        try {
            // For 16.05.1979 this builds LocalDate(1979, 5, 16); yearsBetween counts only
            // completed years, so the age goes up on the birthday itself.
            Years years = Years.yearsBetween(new LocalDate(year, month, day), new LocalDate());
            ageTv.setText(String.valueOf(years.getYears()));
        } catch (IllegalFieldValueException e) {
            // Only Joda's invalid-field exception is caught; it covers day 0, month 0 and days
            // past the end of the month.
            Toast.makeText(getApplicationContext(), "Bitte gültiges Datum eingeben", Toast.LENGTH_LONG).show();
        }
        
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated main menu visible.
        return true;
    }

    // If Item in Menu has been selected, respective activity is started  
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item starts its screen from the application context, and "history" opens
        // SaveView. The favourites item opens CodeList with the extra "fav" set to true. Any other
        // item goes to the superclass.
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
