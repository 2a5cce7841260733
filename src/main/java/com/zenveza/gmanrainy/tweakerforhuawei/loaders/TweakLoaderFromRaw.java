/*
 * Builds the same tweak item lists as the network loader, but from a JSON file bundled as a raw
 * resource. startLoading picks the file from the language code, reads it whole into a string,
 * parses it and passes it to the standard or root parser chosen by isRootTweak. Each parser keeps
 * only items whose SDK condition holds and hands the list to an overridable success hook.
 * Everything runs synchronously inside startLoading, so the hook has run by the time it returns,
 * and failures are only printed.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.loaders;

import android.content.Context;

import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.enums.TweakSelectorType;
import com.zenveza.gmanrainy.tweakerforhuawei.items.RootTweakItem;
import com.zenveza.gmanrainy.tweakerforhuawei.items.StandardTweakItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TweakLoaderFromRaw {
    private final String TAG = "TweakLoader";

    private Context context;
    private String lang = "en";
    /**
     * Only the three-argument constructor sets this flag; it picks the parser and so which success
     * hook fires.
     */
    private boolean isRootTweak = false;

    public TweakLoaderFromRaw(Context context, String lang){
        this.context = context;
        this.lang = lang;
    }

    public TweakLoaderFromRaw(Context context, String lang, boolean isRootTweak){
        this.context = context;
        this.lang = lang;
        this.isRootTweak = isRootTweak;
    }

    public void startLoading(){
        try {
            // Any failure from here on, whether a missing resource, a read error or unparseable
            // JSON, lands in the catch below and ends the load with no hook called.
            InputStream jsonStream = context.getResources().openRawResource(getResourceId());
            Writer writer = new StringWriter();
            // Copies the stream in chunks of up to 1024 characters until read returns -1. Decoding
            // as UTF-8 keeps non-ASCII text intact.
            char[] buffer = new char[1024];
            final JSONObject result;
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(jsonStream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                // Closing in finally releases the resource stream even when reading throws.
                jsonStream.close();
            }

            String jsonString = writer.toString();
            result = new JSONObject(jsonString);
            if(isRootTweak) createRootTweakItems(result);
            else createStandardTweakItems(result);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The check ignores case and uses contains, so "ru", "RU" and "ru_RU" all select tweaks_ru.
     * Any other code, including an empty one, falls back to tweaks. A null lang throws inside
     * startLoading's try and is only printed.
     */
    private int getResourceId(){
        if(lang.toLowerCase().contains("ru"))
            return R.raw.tweaks_ru;
        else return R.raw.tweaks;
    }

    /**
     * An entry that lacks a required key or holds a wrong type throws JSONException, which
     * discards every entry parsed so far. The trace is printed and standardTweakItemsLoadSuccess
     * is not called.
     */
    private void createStandardTweakItems(JSONObject response){
        try {
            JSONArray tweaks = response.getJSONArray("tweaker");
            List<StandardTweakItem> standardTweakItemList = new ArrayList<>();
            for(int i = 0; i < tweaks.length(); i++){
                JSONObject singleTweakItem = tweaks.getJSONObject(i);
                int selectorType = detectSelectorType(singleTweakItem.getString("selector_type"));
                ArrayList<String> values = new ArrayList<>();
                if(selectorType == TweakSelectorType.INT_SELECTOR){
                    JSONArray jsonValues = singleTweakItem.getJSONArray("values");
                    for (int k = 0; k < jsonValues.length(); k++) {
                        values.add(jsonValues.getString(k));
                    }
                }
                StandardTweakItem standardTweakItem = new StandardTweakItem(
                        singleTweakItem.getString("func_name"),
                        singleTweakItem.getString("func_desc"),
                        singleTweakItem.getString("func_info"),
                        singleTweakItem.getString("db_name"),
                        singleTweakItem.getString("sdk_version"),
                        selectorType,
                        values
                );
                // The SDK filter may leave the list empty, and the hook is called with it anyway.
                if(standardTweakItem.isAllowedForCurrentSDK())
                    standardTweakItemList.add(standardTweakItem);
            }
            standardTweakItemsLoadSuccess(standardTweakItemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same flow as the standard parser, except that no selector type is stored on the
     * item. A JSONException in any entry again drops the whole list and skips
     * rootTweakItemsLoadSuccess.
     */
    private void createRootTweakItems(JSONObject response){
        try {
            JSONArray tweaks = response.getJSONArray("tweaker");
            List<RootTweakItem> rootTweakItemList = new ArrayList<>();
            for (int i = 0; i < tweaks.length(); i++){
                JSONObject singleTweakItem = tweaks.getJSONObject(i);
                // Unknown selector names count as BOOL_SELECTOR. Only INT_SELECTOR reads "values",
                // which become the item's commands.
                int selectorType = detectSelectorType(singleTweakItem.getString("selector_type"));
                ArrayList<String> values = new ArrayList<>();
                if(selectorType == TweakSelectorType.INT_SELECTOR){
                    JSONArray jsonValues = singleTweakItem.getJSONArray("values");
                    for (int k = 0; k < jsonValues.length(); k++) {
                        values.add(jsonValues.getString(k));
                    }
                }
                RootTweakItem rootTweakItem = new RootTweakItem(
                        singleTweakItem.getString("func_name"),
                        singleTweakItem.getString("func_desc"),
                        singleTweakItem.getString("func_info"),
                        singleTweakItem.getString("db_name"),
                        singleTweakItem.getString("sdk_version"),
                        values
                );
                if(rootTweakItem.isAllowedForCurrentSDK())
                    rootTweakItemList.add(rootTweakItem);
            }
            rootTweakItemsLoadSuccess(rootTweakItemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The comparison ignores case. Any unrecognised name maps to BOOL_SELECTOR, exactly like
     * "bool_selector".
     */
    private int detectSelectorType(String jsonValue){
        if(jsonValue.equalsIgnoreCase("int_selector")){
            return TweakSelectorType.INT_SELECTOR;
        } else if(jsonValue.equalsIgnoreCase("bool_selector")){
            return TweakSelectorType.BOOL_SELECTOR;
        } else if(jsonValue.equalsIgnoreCase("app_selector")){
            return TweakSelectorType.APP_SELECTOR;
        } else return TweakSelectorType.BOOL_SELECTOR;
    }

    /**
     * These hooks are empty for subclasses to override; nothing in this class calls
     * tweakLoaderError.
     */
    public void standardTweakItemsLoadSuccess(List<StandardTweakItem> tweaks){}


    public void rootTweakItemsLoadSuccess(List<RootTweakItem> tweaks){}

    public void tweakLoaderError(){}
}
