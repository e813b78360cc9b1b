/*
 * Lets the user pick a material and a search index from two spinners and type a query, then hands
 * all three to the catalog search screen. The spinner entries come from the materials and
 * search_type string arrays, and any entry whose text contains "All" becomes an empty value.
 * onFilterSearch packs the values into a params map and starts SearchCatalogActivity, which
 * searches at once with them, and then this screen finishes.
 */
package com.pritetor.kentonky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SearchFiltersActivity extends CTBaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Material and search-index spinners; their selected items are read only when the filter
     * search runs.
     */
    Spinner spnrMaterial;
    Spinner spnrSearchType;
    TextView txtTitle;
    WebView webView;
    Button btnFilter;
    EditText txtSearchTerms;
    CTSearchResult displayItem;
    JSONArray jsonItems = null;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.dialog_searchfilters);
        stub.inflate();

        // The filter layout is inflated into the stub before super.onCreate, and the spinners and
        // text field are looked up only after it.
        super.onCreate(savedInstanceState);

        spnrMaterial = findViewById(R.id.spnrMaterial);
        spnrSearchType = findViewById(R.id.spnrSearchType);
        txtSearchTerms = findViewById(R.id.txtSearchTerms);

        Bundle extras = getIntent().getExtras();

        List searchTypeList = Arrays.asList(getResources().getStringArray(R.array.search_type));
        List listMaterials = Arrays.asList(getResources().getStringArray(R.array.materials));

        ArrayAdapter materialAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, listMaterials);
        materialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrMaterial.setAdapter(materialAdapter);
        // This activity listens to both spinners, so a selection in either one hides the keyboard.
        spnrMaterial.setOnItemSelectedListener(this);

        ArrayAdapter searchTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, searchTypeList);
        searchTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrSearchType.setAdapter(searchTypeAdapter);
        spnrSearchType.setOnItemSelectedListener(this);

        // A "QUERY" extra pre-fills the search box; without it the box starts empty.
        if (extras != null) {
            String query = extras.getString("QUERY", "");
            txtSearchTerms.setText(query);
        }

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed: it closes the soft keyboard and returns true.
                // Any other action returns false, so the field's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e("Done", "Action Done");
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Setting the window to always hide the soft input and then hiding it now keeps the
        // keyboard closed after a spinner choice; onNothingSelected does the same.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard(this);
    }

    public void onFilterSearch(View v) {
        hideKeyboard(this);
        // An empty query shows an alert and stops before any intent is built.
        if (txtSearchTerms.getText().toString().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Query")
                    .setMessage("You must enter a search query.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // The test is a case-sensitive substring match on the displayed text. An entry such as
        // "All Materials" gives an empty string, and any other entry is passed on exactly as
        // shown.
        String material = spnrMaterial.getSelectedItem().toString().contains("All") ? "" : spnrMaterial.getSelectedItem().toString();
        String type = spnrSearchType.getSelectedItem().toString().contains("All") ? "" : spnrSearchType.getSelectedItem().toString();

        // SearchCatalogActivity reads this map back from the "params" extra and passes it to the
        // filtered query; it travels as a Serializable extra.
        HashMap params = new HashMap();
        params.put("material", material);
        params.put("index", type);

        Intent intent = new Intent(this, SearchCatalogActivity.class);
        // With a non-empty term and this params map, SearchCatalogActivity starts the filtered
        // search in its onCreate. MATERIAL also sets that screen's title, so an empty material
        // gives the title "SEARCH ".
        intent.putExtra("searchterm", txtSearchTerms.getText().toString());
        intent.putExtra("MATERIAL", material);
        intent.putExtra("params", params);
        startActivity(intent);
        // Finishing here takes the filter screen off the back stack, so going back from the
        // results skips it.
        finish();
    }
}
