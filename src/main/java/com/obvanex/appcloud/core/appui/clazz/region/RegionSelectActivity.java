/*
 * Lets the user pick a region through three cascading spinners and returns the choice to the
 * calling activity. onCreate fills the province spinner. Each province selection rebuilds the city
 * adapter, and each city selection rebuilds the county adapter, with every handler writing the
 * chosen position and text into shared fields. OK copies those six fields into the result Intent
 * with RESULT_OK, Cancel returns RESULT_CANCELED with no data, and both finish the screen.
 */
package com.obvanex.appcloud.core.appui.clazz.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.obvanex.appcloud.app_imusicapp8045.R;

public class RegionSelectActivity extends Activity {
    /**
     * Created once in onCreate; all three selection handlers query it for the next level's names.
     */
    private RegionDataLoader regionLoader;
    Context context;

    Spinner provinceSpinner;
    Spinner cityrSpinner;
    Spinner countySpinner;


    private ArrayAdapter<String> provinceAdapter;
    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> countyAdapter;

    /**
     * Boxed, so each is null until its spinner first reports a selection, and OK would then send
     * null. City and county are reset to -1 whenever a higher level changes.
     */
    Integer provinceIndex;
    Integer cityIndex;
    Integer countyIndex;

    String provinceName;
    String cityName;
    String countyName;

    private Button okButton;
    private Button cancelButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.layout_region_selector);

        okButton = (Button)findViewById(R.id.btn_ok);
        cancelButton = (Button)findViewById(R.id.btn_cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("provinceIndex", provinceIndex);
                i.putExtra("cityIndex", cityIndex);
                i.putExtra("countyIndex", countyIndex);
                i.putExtra("provinceName", provinceName);
                i.putExtra("cityName", cityName);
                i.putExtra("countyName", countyName);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // The asset is read and parsed here on the main thread, before the province adapter asks
        // for its list.
        regionLoader = new RegionDataLoader(this);

        provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
        provinceSpinner.setPromptId(R.string.province);
        provinceAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,
                regionLoader.getProvinces());
        provinceAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        provinceSpinner.setAdapter(provinceAdapter);

        // A Spinner also reports its initial selection once it has an adapter and is laid out, so
        // this listener fires without user input, and that first call is what fills the city
        // spinner.
        provinceSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int pos, long id) {
                        onProvinceSelected();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });



    }
    /**
     * Needs regionLoader and provinceSpinner from onCreate. Installing a new city adapter makes
     * the city spinner report a selection again, which chains into onCitySelected and refreshes
     * the counties.
     */
    public final void onProvinceSelected() {
        provinceIndex = provinceSpinner.getSelectedItemPosition();
        // Lower indexes are cleared to -1 so that pressing OK before the new city and county
        // callbacks run does not return positions left from the previous province.
        cityIndex = -1;
        countyIndex = -1;
        provinceName = provinceSpinner.getSelectedItem().toString();

        cityrSpinner = (Spinner) findViewById(R.id.city_spinner);
        countySpinner = (Spinner) findViewById(R.id.county_spinner);
        cityrSpinner = (Spinner) findViewById(R.id.city_spinner);

        cityrSpinner.setPromptId(R.string.city);
        cityAdapter = new ArrayAdapter<String>(
                context, R.layout.simple_spinner_item,
                regionLoader.getCities(provinceIndex));
        cityAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        cityrSpinner.setAdapter(cityAdapter);
        cityrSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int pos, long id) {
                        onCitySelected();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


    }

    /**
     * Reads provinceIndex as set by onProvinceSelected, which always runs first because the city
     * spinner has no adapter until then. Swapping the county adapter in turn triggers
     * onCountySelected.
     */
    public final void onCitySelected() {

        cityIndex = cityrSpinner.getSelectedItemPosition();
        countyIndex = -1;
        cityName = cityrSpinner.getSelectedItem().toString();

        countySpinner = (Spinner) findViewById(R.id.county_spinner);

        countySpinner.setPromptId(R.string.district);
        countyAdapter = new ArrayAdapter<String>(
                context, R.layout.simple_spinner_item,
                regionLoader.getCounties(provinceIndex, cityIndex));

        countyAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        countySpinner.setAdapter(countyAdapter);

        countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> parent, View view, int pos, long id) {
                onCountySelected();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    public final void onCountySelected() {

        // Last step of the chain; only the county fields change here, and the earlier levels keep
        // their values.
        countyName = countySpinner.getSelectedItem().toString();
        countyIndex = countySpinner.getSelectedItemPosition();

    }
}
