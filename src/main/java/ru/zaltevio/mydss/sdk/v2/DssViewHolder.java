/*
 * Base RecyclerView view holder that keeps the item view as contentView, tracks a selected flag,
 * and checks that custom-mapped child views were all found.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class DssViewHolder extends RecyclerView.ViewHolder
{

   protected View contentView = null;
   protected boolean selected = false;

   protected DssViewHolder(View itemView)
   {

      super(itemView);
      contentView = itemView;

   }

   protected boolean isMappingAllSdkViews(View... rootList)
   {

      boolean allMapViewAreNonEmpty = true;
      // Stops at the first null and logs once; an empty argument list returns true.
      for (View root : rootList)
      {
         if (root == null)
         {
            allMapViewAreNonEmpty = false;
            AppLogger.logError("__ui_viewholders_DSSViewHolder", "Error custom mapping view: view not found");
            break;
         }
      }

      return allMapViewAreNonEmpty;

   }

}
