package com.alvalin.instachap.controller.edit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import adapter.FilterAdapter;

import com.zomato.photofilters.imageprocessors.Filter;

import kotlin.jvm.internal.Intrinsics;

import res.ViewIds;

/**
 * Called when a filter thumbnail is tapped.
 */
public final class FilterSelectListener implements FilterAdapter.OnFilterSelectListener {
   final EditorActivity this$0;

   FilterSelectListener(EditorActivity $receiver) {
      super();
      this.this$0 = $receiver;
   }

   /**
    * Previews the chosen filter on a copy of the last applied image and marks it unapplied. Apply
    * then records this same instance.
    */
   @Override
   public void onFilterSelected(Filter filter) {
      Intrinsics.checkNotNullParameter(filter, "filter");
      this$0.edited = false;

      this$0.currentFilter = filter;
      Bitmap notSavedBitmap = this$0.editedDoneBitmapImage.copy(this$0.editedDoneBitmapImage.getConfig(), true);

      this$0.filteredBitmapImage = this$0.currentFilter.processFilter(notSavedBitmap);

      ((ImageView)this$0.findViewCached(ViewIds.previewImageView)).setImageBitmap(this$0.filteredBitmapImage);
   }
}
