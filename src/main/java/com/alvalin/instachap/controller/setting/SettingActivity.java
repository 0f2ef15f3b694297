/*
 * Lets the user pick a currency and a language from two three-column grids and saves the picks.
 * onCreate requests the settings JSON from SupportManager. SettingsLoadCallback turns its
 * Currencies and Languages objects into DictionaryModel lists, then setupViews seeds the selected
 * fields from AppPreferences, builds the grids and wires the buttons. Taps reach the selected
 * fields through DictionarySelectListener, and saveSettings writes them back.
 */
package com.alvalin.instachap.controller.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.alvalin.instachap.controller.main.MainActivity;
import com.alvalin.instachap.model.DictionaryModel;
import com.alvalin.instachap.model.api.manager.SupportManager;

import kotlin.Unit;

import adapter.DictionaryAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.AppPreferences;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import res.AppStrings;
import res.LayoutIds;
import res.ViewIds;

public final class SettingActivity extends BaseActivity {
   public Map viewCache = new LinkedHashMap();

   /**
    * Only non-null results are stored, so an id that finds no view is looked up again on the next
    * call.
    */
   public View findViewCached(int id) {
      Map cache = this.viewCache;
      View view = (View)cache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         if (view != null) {
            cache.put(id, view);
         }
      }

      return view;
   }

   private ArrayList<DictionaryModel> languages = new ArrayList<DictionaryModel>();
   private ArrayList<DictionaryModel> currencies = new ArrayList<DictionaryModel>();

   /**
    * Working copies of the picks. Nothing reaches AppPreferences until saveSettings runs.
    */
   private int selectedCurrencyId;
   private int selectedLanguageId;
   private String selectedCurrencyTitle = "";
   private DictionaryAdapter adapter;

   /**
    * Each entry maps a title to an integer id: {"A":1,"B":2} with selectedId 2 gives A unselected
    * and B selected. The order follows the JSON object, and a non-numeric value makes getAsInt
    * throw.
    */
   private ArrayList<DictionaryModel> toDictionaryModels(int selectedId, JsonObject json) {
      ArrayList result = new ArrayList();
      for (Map.Entry entry : json.entrySet()) {
         DictionaryModel model = new DictionaryModel();
         model.setId(((JsonElement)entry.getValue()).getAsInt());
         model.setTitle((String) entry.getKey());
         model.setSelected(selectedId == ((JsonElement)entry.getValue()).getAsInt());
         result.add(model);
      }

      return result;
   }
   /**
    * Hands over whatever list the field holds at this moment, so it must run after the callback
    * has replaced that list. The adapter field is overwritten on each call and ends up holding the
    * last grid's adapter.
    */
   private void setupRecyclerView(boolean isCurrency, RecyclerView recyclerView) {
      recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
      adapter = new DictionaryAdapter(this, isCurrency ? currencies : languages);
      recyclerView.setAdapter(adapter);
      if (adapter != null) {
         adapter.setSelectListener(new DictionarySelectListener(isCurrency, this));
      }
   }

   /**
    * Runs only from the load callback, so the back and save buttons have no listeners until the
    * response arrives.
    */
   private void setupViews() {
      this.findViewCached(ViewIds.backButton).setOnClickListener(v -> handleBackClick(this, v));
      ((TextView)this.findViewCached(ViewIds.titleText)).setText(AppStrings.settingsTitle);
      this.findViewCached(ViewIds.progressBar).setVisibility(View.GONE);
      selectedCurrencyId = AppPreferences.INSTANCE.getCurrencyId();
      selectedCurrencyTitle = AppPreferences.INSTANCE.getCurrencyTitle();
      selectedLanguageId = AppPreferences.INSTANCE.getLanguageId();
      RecyclerView currencyListView = (RecyclerView)this.findViewCached(ViewIds.currencyListView);
      this.setupRecyclerView(true, currencyListView);
      RecyclerView languageListView = (RecyclerView)this.findViewCached(ViewIds.languageListView);
      this.setupRecyclerView(false, languageListView);
      this.findViewCached(ViewIds.saveButton).setOnClickListener((v) -> saveSettings(this, v));
   }

   private static final void handleBackClick(SettingActivity activity, View view) {
      activity.onBackPressed();
   }

   /**
    * Currency id and title are always written. A changed language id maps 1 to "en", 2 to "ar" and
    * anything else to "fa" (id 3 gives "fa"), then relaunches and stores the new id. An unchanged
    * language just finishes this screen.
    */
   private static final void saveSettings(SettingActivity activity, View view) {
      AppPreferences.INSTANCE.setCurrencyId(activity.selectedCurrencyId);
      AppPreferences.INSTANCE.setCurrencyTitle(activity.selectedCurrencyTitle);
      if (activity.selectedLanguageId != AppPreferences.INSTANCE.getLanguageId()) {
         int languageId = activity.selectedLanguageId;
         String localeName = languageId != 1 ? (languageId != 2 ? "fa" : "ar") : "en";
         activity.restartWithLanguage(localeName);
         AppPreferences.INSTANCE.setLanguageId(activity.selectedLanguageId);
      } else {
         activity.finish();
      }

   }

   /**
    * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity in the task,
    * this screen included.
    */
   private void restartWithLanguage(String language) {
      AppPreferences.INSTANCE.setLocaleName(language);
      this.startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
   }

   // Selection updates coming from DictionarySelectListener
   void setSelectedCurrencyId(int selectedCurrencyId) {
      this.selectedCurrencyId = selectedCurrencyId;
   }

   void setSelectedCurrencyTitle(String selectedCurrencyTitle) {
      this.selectedCurrencyTitle = selectedCurrencyTitle;
   }

   void setSelectedLanguageId(int selectedLanguageId) {
      this.selectedLanguageId = selectedLanguageId;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutIds.settingsLayout);
      SupportManager.INSTANCE.getSettingsValue(new SettingsLoadCallback());
   }

   /**
    * A Kotlin function of arity one, set by super(1), that receives the raw response string.
    */
   final class SettingsLoadCallback extends Lambda implements Function1 {
      @Override
      public Object invoke(Object obj) {
         this.invoke((String) obj);
         return Unit.INSTANCE;
      }

      /**
       * A list is rebuilt only when its key is present, marking the entry that matches the saved
       * id. setupViews must come after both assignments.
       */
      public final void invoke(String response) {
         JsonObject result = new Gson().fromJson(response, JsonObject.class);
         if (result.has("Currencies")) {
            SettingActivity.this.currencies = SettingActivity.this.toDictionaryModels(AppPreferences.INSTANCE.getCurrencyId(), result.getAsJsonObject("Currencies"));
         }

         if (result.has("Languages")) {
            SettingActivity.this.languages = SettingActivity.this.toDictionaryModels(AppPreferences.INSTANCE.getLanguageId(), result.getAsJsonObject("Languages"));
         }

         SettingActivity.this.setupViews();
      }

      SettingsLoadCallback() {
         super(1);
      }
   }
}
