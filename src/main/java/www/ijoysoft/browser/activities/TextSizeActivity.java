/*
 * Shows the text_sizes choices as a single-choice list with the stored choice checked. A tap
 * stores the tapped position as the new size and closes the screen; Back closes it without a
 * change.
 */
package www.ijoysoft.browser.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.explore.web.browser.R;

import www.ijoysoft.browser.utilities.Utils;

/**
 * Picks the web pages' text size, largest to smallest; the pick is kept and the screen closes.
 */
public class TextSizeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night layout is chosen at creation, so a theme change shows only when the screen is
        // opened again.
        setContentView(Utils.getNight() ? R.layout.text_size_setting_night : R.layout.text_size_setting);
        Utils.setStyle(findViewById(R.id.title_layout));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.text_size_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.text_sizes)));
        // The list position is the index into Utils.TEXT_SIZES, so text_sizes must list the sizes
        // in that order and have at most its five entries.
        list.setItemChecked(Utils.getTextSize(), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.setTextSize(position);
                finish();
            }
        });
    }
}
