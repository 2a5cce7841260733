package com.aditya.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the file browser library's chooser (not served by any registry here): a plain list
 * of the folder INITIAL_DIRECTORY names. A tap on a folder opens it; a tap on a file returns it as
 * a file:// URI.
 */
public class FileChooser extends Activity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        showFolder((File) getIntent().getSerializableExtra("INITIAL_DIRECTORY"));
    }

    private void showFolder(final File folder) {
        setTitle(folder.getAbsolutePath());
        String[] names = folder.list();
        final String[] sorted = names == null ? new String[0] : names;
        Arrays.sort(sorted);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sorted));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File picked = new File(folder, sorted[position]);
                if (picked.isDirectory()) {
                    showFolder(picked);
                } else {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
                    finish();
                }
            }
        });
    }
}
