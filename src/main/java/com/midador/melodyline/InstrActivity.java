/*
 * Lets the user pick an instrument from radio buttons, one for each name in the instrument string
 * array. The chosen position is kept in selectedInstrument. Tapping a row updates it and rebinds
 * all rows, so only that row stays checked. The done item saves a changed choice to settings and
 * preferences and returns it as the "instr" extra. An unchanged choice finishes without setting a
 * result.
 */
package com.midador.melodyline;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.ads.BannerAdActivity;
import app.db.Settings;

public class InstrActivity extends BannerAdActivity {

    public int selectedInstrument;
    public InstrAdapter adapter;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instr);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(InstrActivity.this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new InstrAdapter());

        final Settings settings =
                Settings.getInstance(getApplicationContext());

        // Starts from the saved instrument and scrolls its row into view. The instrument number is
        // also the row position.
        selectedInstrument = settings.getInstrument();
	    recyclerView.getLayoutManager().scrollToPosition(selectedInstrument);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_done) {
			Settings settings =
					Settings.getInstance(getApplicationContext());

			if(selectedInstrument != settings.getInstrument()) {
				// settings.instrument is checked again before writing, so the in-memory field and
				// the stored "instrument" key change together.
				if(settings.instrument != selectedInstrument) {
					settings.instrument = selectedInstrument;
					Settings.preferences.edit().putInt("instrument", selectedInstrument).apply();
				}

				Intent intent = new Intent();
				intent.putExtra("instr", selectedInstrument);
				setResult(RESULT_OK, intent);
			}
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    // The tag written in onBindViewHolder holds the row position, which is the instrument
		    // number.
		    selectedInstrument = (int) view.getTag();
            adapter.notifyDataSetChanged();
        }
	};

    public class InstrAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public String[] instrumentNames;

        public InstrAdapter() {
            instrumentNames = getResources().getStringArray(R.array.instrument);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RowHolder rowHolder = (RowHolder) holder;

            rowHolder.radioButton.setText(instrumentNames[position]);
            // The position goes into the tag on every bind because holders are reused for
            // different rows.
            rowHolder.radioButton.setTag(position);
            rowHolder.radioButton.setChecked(selectedInstrument == position);
        }

        @Override
        public int getItemCount() {
            return instrumentNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.row_instrument, parent, false);
            return new RowHolder(view);
        }
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;

        public RowHolder(View view) {
            super(view);

            radioButton = (RadioButton) view.findViewById(R.id.rb_name);
            // One listener serves every row and finds the tapped row from the button's tag.
            radioButton.setOnClickListener(itemClickListener);
        }
    }
}
