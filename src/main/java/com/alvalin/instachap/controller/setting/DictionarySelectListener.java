/*
 * Relays a tapped DictionaryModel into SettingActivity. One class serves both grids, and
 * isCurrency is fixed when each adapter is built.
 */
package com.alvalin.instachap.controller.setting;

import com.alvalin.instachap.model.DictionaryModel;

import adapter.DictionaryAdapter;

public final class DictionarySelectListener implements DictionaryAdapter.SelectListener {
   final boolean isCurrency;
   final SettingActivity activity;

   DictionarySelectListener(boolean isCurrency, SettingActivity activity) {
      this.isCurrency = isCurrency;
      this.activity = activity;
   }

   @Override
   public void onSelect(DictionaryModel dictionaryModel) {
      // A currency pick keeps both id and title, since saveSettings stores both. A language pick
      // keeps only the id.
      if (this.isCurrency) {
         this.activity.setSelectedCurrencyId(dictionaryModel.getId());
         this.activity.setSelectedCurrencyTitle(dictionaryModel.getTitle());
      } else {
         this.activity.setSelectedLanguageId(dictionaryModel.getId());
      }

   }
}
