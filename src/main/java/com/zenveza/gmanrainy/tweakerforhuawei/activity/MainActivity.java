/*
 * Shows the standard tweaks in a list and routes the options menu to the rest of the app. The
 * tweaks load in the stored language, first through TweakLoader and, if that reports an error,
 * through TweakLoaderFromRaw. The menu opens the application manager and flasher screens, backs up
 * or restores settings, starts an addon download, and opens a command terminal or a language
 * picker. LocaleHelper's stored language drives both the tweak lists, through a
 * LanguageEnum.langSymbols entry, and the resources, through attachBaseContext. Picking a language
 * stores it and recreates the activity, so both are applied again.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.AddonDownloader;
import com.zenveza.gmanrainy.tweakerforhuawei.Consts;
import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.adapter.StandardTabAdapter;
import com.zenveza.gmanrainy.tweakerforhuawei.adapter.TerminalAdapter;
import com.zenveza.gmanrainy.tweakerforhuawei.backupper.StandardSettingsBackup;
import com.zenveza.gmanrainy.tweakerforhuawei.enums.LanguageEnum;
import com.zenveza.gmanrainy.tweakerforhuawei.items.StandardTweakItem;
import com.zenveza.gmanrainy.tweakerforhuawei.loaders.TweakLoader;
import com.zenveza.gmanrainy.tweakerforhuawei.loaders.TweakLoaderFromRaw;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.LocaleHelper;

import java.io.File;
import java.util.List;

/**
 * The start: the standard tweaks, from the tweak server or, without it, from the bundled lists.
 * Its menu reaches every other part of the app.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Only the loader callbacks give this list an adapter; each success replaces it with a new
     * StandardTabAdapter.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recyclerView);
        // The layout manager is set before loadTweaks, so the list can lay out whenever a loader
        // callback sets the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadTweaks();
    }

    private void loadTweaks() {
        // The stored index, which is LanguageEnum.DEFAULT until the user picks one, selects the
        // symbol that both loaders get; an index outside langSymbols would throw here.
        final String lang = LanguageEnum.langSymbols[LocaleHelper.getLanguage(getContext())];
        // The first source; the fallback runs only from its error callback, never alongside it.
        new TweakLoader(getContext(), lang) {
            @Override
            public void standardTweakItemsLoadSuccess(List<StandardTweakItem> tweaks) {
                recyclerView.setAdapter(new StandardTabAdapter(tweaks));
            }

            @Override
            public void tweakLoaderError() {
                // The fallback overrides only the success callback, with the same language symbol
                // as the first loader.
                new TweakLoaderFromRaw(getContext(), lang) {
                    @Override
                    public void standardTweakItemsLoadSuccess(List<StandardTweakItem> tweaks) {
                        recyclerView.setAdapter(new StandardTabAdapter(tweaks));
                    }
                }.startLoading();
            }
        }.startLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_application_manager) {
            startActivity(new Intent(getContext(), ApplicationManagerActivity.class));
        } else if (id == R.id.action_flasher) {
            startActivity(new Intent(getContext(), FlasherActivity.class));
        } else if (id == R.id.action_backup_settings) {
            // Any exception from the backup becomes a long toast carrying its message, and the
            // menu call still returns normally.
            try {
                new StandardSettingsBackup(getContext()).createBackupToFile();
                Toast.makeText(getContext(), R.string.settings_backup_done, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_restore_settings) {
            try {
                // Existence is checked before the restore runs, so the toast can tell a missing
                // backup from a done restore. restoreFromJsonFile is called in both cases.
                boolean backupExists = new File(Consts.BACKUP_LOCATION + Consts.BACKUP_FILENAME).exists();
                new StandardSettingsBackup(getContext()).restoreFromJsonFile();
                Toast.makeText(getContext(), backupExists ? R.string.settings_restore_done : R.string.no_settings_backup, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_download_addon) {
            // Constructing the downloader is all this item does; the instance is not kept.
            new AddonDownloader(getContext());
        } else if (id == R.id.action_terminal) {
            showTerminal();
        } else if (id == R.id.action_language) {
            showLanguageChoice();
        }
        // True is returned for every id, including ones not matched above, so the selection is
        // always reported as handled.
        return true;
    }

    private void showTerminal() {
        // Inflated without a parent, because the dialog below becomes its holder through setView.
        View terminalView = getLayoutInflater().inflate(R.layout.terminal_dialog, null);
        // Each opening gets a new adapter, and the Run button's only action is runCommandInput on
        // it.
        final TerminalAdapter terminalAdapter = new TerminalAdapter();
        RecyclerView terminalRecyclerView = terminalView.findViewById(R.id.terminal_recyclerview);
        terminalRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        terminalRecyclerView.setAdapter(terminalAdapter);
        terminalView.findViewById(R.id.terminal_run_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                terminalAdapter.runCommandInput();
            }
        });
        new AlertDialog.Builder(getContext()).setView(terminalView).show();
    }

    /**
     * The chosen language is kept by LocaleHelper; the screen is made again in it.
     */
    private void showLanguageChoice() {
        // Order must match R.array.language_array: the tapped position 'which' indexes this array,
        // e.g. position 1 stores LanguageEnum.RUSSIAN.
        final int[] languages = {LanguageEnum.ENGLISH, LanguageEnum.RUSSIAN};
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.language)
                .setItems(R.array.language_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocaleHelper.setLanguage(getContext(), languages[which]);
                        // Recreating runs attachBaseContext and loadTweaks again, so resources and
                        // tweak lists both switch to the new language.
                        recreate();
                    }
                })
                .show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context gives this activity, and every string and toast it shows, the
        // stored language's locale rather than the system one.
        super.attachBaseContext(LocaleHelper.wrap(newBase, LocaleHelper.getLocaleForSet(newBase)));
    }

    /**
     * Returns the activity itself, so the anonymous listeners and loaders above can reach it by
     * one name.
     */
    private Context getContext() {
        return this;
    }
}
