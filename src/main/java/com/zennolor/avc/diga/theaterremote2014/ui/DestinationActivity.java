/*
 * Shows the destination labels as a single-choice list, checks the row whose code matches the
 * saved destination, and on a tap stores that code through CentralManager, writes it to
 * preferences and finishes with the code as the result. The cancel result is set before any tap,
 * so leaving without one reports cancel.
 */
package com.zennolor.avc.diga.theaterremote2014.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.core.CentralManager;
import com.zennolor.avc.diga.theaterremote2014.util.DefineValues;

/**
 * The destination screen: lists the destinations that Utility maps codes to, the saved one marked.
 * A tap saves the choice and returns it; Back cancels.
 */
public class DestinationActivity extends RootActivity implements AdapterView.OnItemClickListener {

	/**
	 * The two arrays are parallel: row i shows sLabels[i] and saves sDestinations[i], so they must
	 * keep the same length and order.
	 */
	private static final String[] sDestinations = {"dest_na", "dest_uk", "dest_eu", "dest_ch"};
	private static final int[] sLabels = {R.string.dest_na, R.string.dest_uk, R.string.dest_eu, R.string.dest_ch};
	private CentralManager mManager = CentralManager.getInstance();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);

		String[] labels = new String[sLabels.length];
		for (int i = 0; i < sLabels.length; i++) {
			labels[i] = getString(sLabels[i]);
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// If the saved value matches none of the codes, no row is checked.
		String saved = mManager.getSaveData(this, DefineValues.SAVEDATA_DESTINATION, DefineValues.DESTINATION_DEFAULT);
		for (int i = 0; i < sDestinations.length; i++) {
			if (sDestinations[i].equals(saved)) {
				list.setItemChecked(i, true);
			}
		}
		list.setOnItemClickListener(this);
		// Set first so Back or any other finish without a tap returns cancel; onItemClick replaces
		// it.
		setResult(DefineValues.RESULT_CODE_CANCEL);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mManager.setSaveData(DefineValues.SAVEDATA_DESTINATION, sDestinations[position]);
		// Written at once, so the choice is kept even when the caller ignores the result.
		mManager.save(this);
		Intent data = new Intent();
		data.putExtra(DefineValues.SELECTED_DEST_KEY, sDestinations[position]);
		setResult(DefineValues.RESULT_CODE_SUCCESS, data);
		finish();
	}
}
