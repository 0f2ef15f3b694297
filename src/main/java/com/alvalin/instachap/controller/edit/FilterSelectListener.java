/*
 * Previews a tapped preset on the editor: the chosen Filter becomes the editor's current filter
 * and runs on a copy of the committed image, so a later Apply records that same instance.
 */
package com.alvalin.instachap.controller.edit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import adapter.FilterAdapter;

import com.zomato.photofilters.imageprocessors.Filter;

import kotlin.jvm.internal.Intrinsics;

import res.ViewIds;

public final class FilterSelectListener implements FilterAdapter.OnFilterSelectListener {
   final EditorActivity editor;

   FilterSelectListener(EditorActivity editor) {
      this.editor = editor;
   }

   @Override
   public void onFilterSelected(Filter filter) {
      Intrinsics.checkNotNullParameter(filter, "filter");
      // The preview now differs from the committed image.
      editor.edited = false;

      editor.currentFilter = filter;
      // Copied so the committed base stays unprocessed.
      Bitmap notSavedBitmap = editor.editedDoneBitmapImage.copy(editor.editedDoneBitmapImage.getConfig(), true);

      editor.filteredBitmapImage = editor.currentFilter.processFilter(notSavedBitmap);

      ((ImageView)editor.findViewCached(ViewIds.previewImageView)).setImageBitmap(editor.filteredBitmapImage);
   }
}
