/*
 * Downloads the tweak list as JSON over HTTP and turns it into tweak items for the current device.
 * startLoading picks the standard or root link from the isRootTweak flag, appends the language
 * code and sends a GET through DownZ. The response callback builds StandardTweakItem or
 * RootTweakItem objects, drops those whose SDK condition fails, and hands the list to one of the
 * overridable success hooks. A request error goes to tweakLoaderError, while a malformed response
 * is only printed and reaches no hook.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.loaders;

import android.content.Context;

import com.example.downzlibrary.DownZ;
import com.example.downzlibrary.ListnerInterface.HttpListener;
import com.zenveza.gmanrainy.tweakerforhuawei.Consts;
import com.zenveza.gmanrainy.tweakerforhuawei.enums.TweakSelectorType;
import com.zenveza.gmanrainy.tweakerforhuawei.items.RootTweakItem;
import com.zenveza.gmanrainy.tweakerforhuawei.items.StandardTweakItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TweakLoader {
    private final String TAG = "TweakLoader";

    private Context context;
    private String lang = "en";
    /**
     * Decides both the download link and which item type the response becomes. Only the
     * three-argument constructor sets it; the two-argument one leaves it false.
     */
    private boolean isRootTweak = false;

    public TweakLoader(Context context, String lang){
        this.context = context;
        this.lang = lang;
    }

    public TweakLoader(Context context, String lang, boolean isRootTweak){
        this.context = context;
        this.lang = lang;
        this.isRootTweak = isRootTweak;
    }

    public void startLoading(){
        String link = Consts.STANDARD_TWEAK_LINK;
        if(isRootTweak){
            link = Consts.ROOT_TWEAK_LINK;
        }
        // The system property "tweaker.site" points the link's site elsewhere, e.g. at a test server.
        link = link.replace(Consts.TEAM_MT_SITE, System.getProperty("tweaker.site", Consts.TEAM_MT_SITE));
        // The language code is appended directly to the end of the link. The result arrives
        // through the callback rather than a return value, and onRequest and onCancel do nothing.
        DownZ.from(context)
                .setHeaderParameter("User-Agent", "Firmware Finder for Huawei/Sample Crew")
                .load(DownZ.Method.GET, link+lang)
                .asJsonObject()
                .setCallback(new HttpListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The flag chosen at construction decides the parser, and each parser ends
                        // by calling its own success hook.
                        if(isRootTweak) createRootTweakItems(response);
                        else createStandardTweakItems(response);
                    }

                    @Override
                    public void onError() {
                        tweakLoaderError();
                    }

                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * A missing key or a wrong type in any entry throws JSONException, which abandons the whole
     * list. The stack trace is printed, and neither standardTweakItemsLoadSuccess nor
     * tweakLoaderError is called.
     */
    private void createStandardTweakItems(JSONObject response){
        try {
            JSONArray tweaks = response.getJSONArray("tweaker");
            List<StandardTweakItem> standardTweakItemList = new ArrayList<>();
            for(int i = 0; i < tweaks.length(); i++){
                JSONObject singleTweakItem = tweaks.getJSONObject(i);
                // Unknown selector names fall back to BOOL_SELECTOR, the same as "bool_selector".
                int selectorType = detectSelectorType(singleTweakItem.getString("selector_type"));
                ArrayList<String> values = new ArrayList<>();
                // Only int selectors read "values", and for them the key is required; bool and app
                // selectors get an empty list.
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
                // Items whose SDK condition fails are dropped silently, so the list can be shorter
                // than the array or even empty. An empty list still reaches the success hook.
                if(standardTweakItem.isAllowedForCurrentSDK())
                    standardTweakItemList.add(standardTweakItem);
            }
            standardTweakItemsLoadSuccess(standardTweakItemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same steps as the standard parser, but the "values" of an int selector become
     * the item's commands, and the selector type itself is not stored.
     */
    private void createRootTweakItems(JSONObject response){
        try {
            JSONArray tweaks = response.getJSONArray("tweaker");
            List<RootTweakItem> rootTweakItemList = new ArrayList<>();
            for (int i = 0; i < tweaks.length(); i++){
                JSONObject singleTweakItem = tweaks.getJSONObject(i);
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
     * These hooks are empty; a subclass overrides the one matching its isRootTweak setting,
     * because only that one is called during a load.
     */
    public void standardTweakItemsLoadSuccess(List<StandardTweakItem> tweaks){}


    public void rootTweakItemsLoadSuccess(List<RootTweakItem> tweaks){}

    public void tweakLoaderError(){}
}
