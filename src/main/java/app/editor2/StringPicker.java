/*
 * Shows a list of strings in a popup and reports the tapped row's index to a StringPickerListener.
 * The constructor copies the given strings into the adapter. Each bound view holder remembers its
 * row index and, on a tap, dismisses popupWindow and then passes that index to the listener.
 * popupWindow must be set before any row is tapped.
 */
package app.editor2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnorel.videoelements.R;

import java.util.ArrayList;

public final class StringPicker {
    public View anchorView;
    public StringPickerAdapter adapter;
    public String title;
    public StringPickerListener listener;
    public PopupWindow popupWindow;
    public Context context;

    public interface StringPickerListener {
        void onItemSelected(int i);
    }

    public StringPicker(View anchorView, StringPickerListener listener, String title, ArrayList<String> items) {
        this.anchorView = anchorView;
        this.listener = listener;
        this.context = anchorView.getContext();
        this.title = title;
        this.adapter = new StringPickerAdapter();
        // The strings are copied rather than shared, so later changes to the caller's list are not
        // seen by the adapter.
        this.adapter.items.clear();
        this.adapter.items.addAll(items);
        this.adapter.notifyDataSetChanged();
    }


    public final class StringPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<String> items = new ArrayList();

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.string_picker_item, parent, false);
            return new StringPickerViewHolder(view);
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            StringPickerViewHolder holder = (StringPickerViewHolder) viewHolder;
            String item = (String) this.items.get(pos);
            // The click handler reads this stored index, so it always reports the row last bound
            // to this recycled view.
            holder.position = pos;
            holder.textView.setText(item);
        }

        public final class StringPickerViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public int position;

            public StringPickerViewHolder(View view) {
                super(view);
                this.textView = view.findViewById(R.id.string_picker_text_id);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The popup is closed before the listener runs. The reported value indexes
                        // the list given to the constructor, so the third string reports 2.
                        popupWindow.dismiss();
                        listener.onItemSelected(StringPickerViewHolder.this.position);
                    }
                });
            }
        }
    }
}
