/*
 * A feedback screen: init gives the top bar a title and a back button that closes the screen, and
 * the submit button shows a long toast and then closes it too.
 */
package com.multi.type.rcd.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.multi.type.rcd.R;
import com.multi.type.rcd.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
   /**
    * Maps view ids, boxed as Integer, to views already found; it is created on the first lookup.
    */
   private HashMap viewCache;

   @Override
   public int getLayoutId() {
      return R.layout.activity_feedback;
   }

   /**
    * Calls findViewById only on a cache miss, so the two topBar lookups in init search the view
    * hierarchy once.
    */
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View result = (View)this.viewCache.get(Integer.valueOf(id));
      // A stored null also counts as a miss, so an id with no view is searched again on every
      // call.
      if(result == null) {
         result = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), result);
      }

      return result;
   }

   @Override
   public void init() {
      ((QMUITopBarLayout)this.findCachedView(R.id.topBar)).setTitle("给点建议");
      ((QMUITopBarLayout)this.findCachedView(R.id.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            FeedbackActivity.this.finish();
         }
      });
      ((TextView)this.findCachedView(R.id.submitButton)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The message shows after finish, since the toast
            // outlives the activity.
            Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
            FeedbackActivity.this.finish();
         }
      });
   }
}
