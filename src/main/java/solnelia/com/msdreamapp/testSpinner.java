/*
 * Shows three spinnerLists choices in an auto-complete field, writes the numeric ID of the chosen
 * one into a text view and logs it. onCreate builds the list, binds it through a stock
 * ArrayAdapter, and registers three listeners on the field. Item selection and item click both
 * read the chosen item back from the adapter, while a plain click opens the whole dropdown. The
 * options menu is inflated, but its only handled item does nothing beyond consuming the event.
 */
package solnelia.com.msdreamapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class testSpinner extends Activity {
    /**
     * Both views are looked up in onCreate and read later by the listeners, so they must be
     * assigned before any listener fires.
     */
    public AutoCompleteTextView tctv; public TextView tv=null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        setContentView(R.layout.activity_test_spinner);
        tctv = (AutoCompleteTextView)
                findViewById(R.id.autoCompleteTextView);
        tv=(TextView) findViewById(R.id.newTextView);
        // The IDs 1, 5 and 9 are what reaches the text view; for example, picking the item built
        // with 5 sets the text view to "5".
        final List<spinnerLists> list = new ArrayList<spinnerLists>();
        list.add(new spinnerLists(1, "Type 1"));
        list.add(new spinnerLists(5, "Type 2"));
        list.add(new spinnerLists(9, "Type 3"));

        ArrayAdapter<spinnerLists> adapter = new ArrayAdapter<spinnerLists>(this, android.R.layout.simple_dropdown_item_1line, list);
        tctv.setAdapter(adapter);
        tctv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the adapter's current, possibly filtered items, so the item
                // is fetched through the parent rather than from list.
                spinnerLists selected = (spinnerLists)parent.getItemAtPosition(position);
                tv.setText(String.valueOf(selected.getId()));
                Log.d("this is response",String.valueOf(selected.getId()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //nothing selected
                Log.d("this is response","nothing selected");
            }
        });
        tctv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spinnerLists selected = (spinnerLists)parent.getItemAtPosition(position);
                tv.setText(String.valueOf(selected.getId()));
                Log.d("this is response",String.valueOf(selected.getId()));

            }
        });
        tctv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full suggestion list on tap, without waiting for the user to type
                // enough characters to reach the field's threshold.
                tctv.showDropDown();
            }
        });
        super.onCreate(savedInstanceState);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_spinner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
