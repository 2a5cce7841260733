package com.zenveza.gmanrainy.tweakerforhuawei;

import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.install;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.layoutTall;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.texts;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.activity.ApplicationManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerActivityTest {
    private ApplicationManagerActivity activity;
    private RecyclerView recyclerView;

    @Before
    public void open() {
        install("com.example.alpha", "Alpha", "1.0");
        install("com.example.beta", "Beta", "2.5");
        activity = Robolectric.buildActivity(ApplicationManagerActivity.class).setup().get();
        recyclerView = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> recyclerView.getAdapter() != null);
    }

    private List<String> shown() {
        layoutTall(recyclerView);
        return texts(recyclerView);
    }

    @Test
    public void listsInstalledAppsWithNamePackageAndVersion() {
        List<String> shown = shown();
        assertTrue(shown.toString(), shown.containsAll(List.of("Alpha", "com.example.alpha", "1.0", "Beta", "com.example.beta", "2.5")));
    }
}
