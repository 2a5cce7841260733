/*
 * Builds MainActivity, waits until the tweak list has its adapter, and then lays the whole window
 * out at exactly 480×800 pixels. The title and row names are printed from that fixed layout, so
 * only rows that fit in 800 pixels appear. Native graphics mode makes draw produce real pixels,
 * and these are saved as a PNG.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.waitUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches MainActivity under Robolectric (see README), prints what the main screen
 * shows and draws it to target/main-screen.png. Not a test: surefire's default pattern skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> recyclerView.getAdapter() != null);

        View screen = activity.getWindow().getDecorView();
        // Unlike the tests' tall layout, this fixed size decides which rows the RecyclerView
        // creates, and so which rows are both printed and drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            System.out.println("- " + ((TextView) recyclerView.getChildAt(i).findViewById(R.id.tweak_name_textview)).getText());

        // The bitmap has the same size as the layout, so the whole window fits with no scaling.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening the stream throws if the
        // target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== drawn to target/main-screen.png");
    }
}
