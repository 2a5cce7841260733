/*
 * Checks the tweak loaders directly, without the activity. load serves JSON through TweakServer
 * and runs an anonymous TweakLoader whose two callbacks keep the delivered list in standard or
 * root. It waits for the server to see a request, then for a delivery or a two-second deadline. A
 * field that is still null afterwards therefore means nothing was delivered. SDK condition parsing
 * is checked on both item types.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.waitUntil;
import static com.zenveza.gmanrainy.tweakerforhuawei.TweakServer.list;
import static com.zenveza.gmanrainy.tweakerforhuawei.TweakServer.tweak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Build;

import com.zenveza.gmanrainy.tweakerforhuawei.items.RootTweakItem;
import com.zenveza.gmanrainy.tweakerforhuawei.items.StandardTweakItem;
import com.zenveza.gmanrainy.tweakerforhuawei.loaders.TweakLoader;
import com.zenveza.gmanrainy.tweakerforhuawei.loaders.TweakLoaderFromRaw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TweakLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private List<StandardTweakItem> standard;
    private List<RootTweakItem> root;

    private void load(String json, boolean isRootTweak) throws Exception {
        try (TweakServer server = new TweakServer(json)) {
            new TweakLoader(context, "en", isRootTweak) {
                @Override
                public void standardTweakItemsLoadSuccess(List<StandardTweakItem> tweaks) {
                    standard = tweaks;
                }

                @Override
                public void rootTweakItemsLoadSuccess(List<RootTweakItem> tweaks) {
                    root = tweaks;
                }
            }.startLoading();
            // Waiting for the request first makes the two-second deadline count from the moment
            // the server was reached.
            waitUntil(() -> !server.requests.isEmpty());
            long deadline = System.currentTimeMillis() + 2000;
            // The deadline ends the wait without failing, so a test can assert that no list
            // arrived.
            waitUntil(() -> standard != null || root != null || System.currentTimeMillis() > deadline);
        }
    }

    @Test
    public void rootLoadersDeliverRootItemsWhoseCommandsAreTheValues() throws Exception {
        // A root entry's values array becomes the item's command list, exactly as given.
        load(list(tweak("Root one", "", "int_selector", "[\"mount -o rw,remount /system\",\"sync\"]")), true);
        assertNull(standard);
        assertEquals(List.of("mount -o rw,remount /system", "sync"), root.get(0).getCommands());

        // Resets root so the assertion sees only the raw loader's delivery. No wait follows
        // startLoading, so the raw loader must call back before it returns.
        root = null;
        new TweakLoaderFromRaw(context, "en", true) {
            @Override
            public void rootTweakItemsLoadSuccess(List<RootTweakItem> tweaks) {
                root = tweaks;
            }
        }.startLoading();
        assertEquals(List.of("0", "128", "255"), root.get(0).getCommands());
    }

    @Test
    public void sdkConditions() {
        int sdk = Build.VERSION.SDK_INT;
        // Each pair is a condition and its expected result, built around the running SDK. With SDK
        // 28, ">27" and "<=28" hold while ">28" and "<28" do not. An AND condition holds only when
        // both parts do.
        String[][] cases = {
                {"", "true"}, {">=" + sdk, "true"}, {">=" + (sdk + 1), "false"}, {">" + (sdk - 1), "true"}, {">" + sdk, "false"},
                {"<=" + sdk, "true"}, {"<=" + (sdk - 1), "false"}, {"<" + (sdk + 1), "true"}, {"<" + sdk, "false"},
                {"==" + sdk, "true"}, {"==" + (sdk - 1), "false"}, {">=21 AND <=" + sdk, "true"}, {">=21 AND <" + sdk, "false"}};
        for (String[] c : cases) {
            boolean expected = Boolean.parseBoolean(c[1]);
            // The condition is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], expected, new StandardTweakItem("n", "d", "i", "db", c[0], 1, new ArrayList<>()).isAllowedForCurrentSDK());
            assertEquals(c[0], expected, new RootTweakItem("n", "d", "i", "db", c[0], new ArrayList<>()).isAllowedForCurrentSDK());
        }
    }

    @Test
    public void anUnknownSelectorCountsAsBool() throws Exception {
        load(list(tweak("Slider", "", "slider_selector", null)), false);
        // The unknown type "slider_selector" maps to selector type 1, the value the test name
        // treats as bool.
        assertEquals(1, standard.get(0).getSelectorType());
    }

    @Test
    public void aMalformedEntryDeliversNoList() throws Exception {
        // The int_selector entry has no values. One such entry means no list is delivered at all,
        // not a list holding just "Good".
        load(list(tweak("Good", "", "bool_selector", null), tweak("No values", "", "int_selector", null)), false);
        assertNull(standard);
    }
}
