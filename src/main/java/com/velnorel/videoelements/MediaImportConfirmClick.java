/*
 * Returns the tapped item's URI string to the caller under the key "mediaResult" with RESULT_OK,
 * then closes the import screen.
 */
package com.velnorel.videoelements;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class MediaImportConfirmClick implements View.OnClickListener {
    public final VEMediaImportActivity.MediaAdapter.VerticalItemHolder holder;
    public MediaImportConfirmClick(VEMediaImportActivity.MediaAdapter.VerticalItemHolder holderIn) {
        holder = holderIn;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("mediaResult", holder.item.uri.toString());
        // setResult comes before finish so the result is delivered as the activity closes.
        holder.adapter.activity.setResult(Activity.RESULT_OK, intent);
        holder.adapter.activity.finish();
    }
}
