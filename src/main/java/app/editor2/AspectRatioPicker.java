package app.editor2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnorel.videoelements.R;
import com.velnorel.videoelements.VEEditorActivity.EditorToolbarClickListener;

import java.util.ArrayList;

import app.control.EditorControlHost;

public final class AspectRatioPicker {
    public Context context;
    public AspectPickerListener listener;
    public PopupWindow popupWindow;
    public View anchorView;

    public AspectRatioPicker(View anchorView, EditorControlHost listener) {
        this.anchorView = anchorView;
        this.listener = listener;
        this.context = anchorView.getContext();
    }

    public interface AspectPickerListener {
    }

    public static final class AspectRatioItem {
        public String label;
        public float widthRatio;
        public float heightRatio;
        public int kind;

        public AspectRatioItem(String label, int kind) {
            this.kind = kind;
            this.label = label;
            switch (kind) {
                case 1: {
                    widthRatio = 16;
                    heightRatio = 9;
                    break;
                }
                case 2: {
                    widthRatio = 9;
                    heightRatio = 16;
                    break;
                }
                case 3: {
                    widthRatio = 1;
                    heightRatio = 1;
                    break;
                }
                case 4: {
                    widthRatio = 4;
                    heightRatio = 5;
                    break;
                }
                case 5: {
                    widthRatio = 2;
                    heightRatio = 3;
                    break;
                }
                case 6: {
                    widthRatio = 4;
                    heightRatio = 3;
                    break;
                }
                default:
                    break;
            }
        }

    }

    public final class AspectRatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<AspectRatioItem> items = new ArrayList<>();

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.aspect_ratio_item, parent, false);
            return new AspectRatioViewHolder(view);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            AspectRatioViewHolder holder = (AspectRatioViewHolder) viewHolder;
            AspectRatioItem item = (AspectRatioItem) items.get(pos);
            holder.text.setText(item.label);
            View v = holder.image;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
            int dimen = (int) context.getResources().getDimension(R.dimen.aspect_item);
            switch (item.kind) {
                case 1:
                case 6: {
                    int px = (int) (dimen / (item.widthRatio / item.heightRatio));
                    params.height = (int) (px / 1.5f);
                    params.width = (int) (dimen / 1.5f);
                    break;
                }
                case 3: {
                    params.width = (int) (dimen / 1.5f);
                    params.height = (int) (dimen / 1.5f);
                    break;
                }
                case 2:
                case 5:
                case 4:
                    int px = (int) (dimen * item.widthRatio / item.heightRatio);
                    params.width = (int) (px / 1.5f);
                    params.height = (int) (dimen / 1.5f);
                    break;
            }
            holder.item = item;
        }

        public final class AspectRatioViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public TextView text;
            public AspectRatioItem item;

            public AspectRatioViewHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.aspect_ratio_item_image);
                this.text = view.findViewById(R.id.aspect_ratio_item_text);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        popupWindow.dismiss();

                        EditorToolbarClickListener listener = (EditorToolbarClickListener) ((EditorControlHost) AspectRatioPicker.this.listener).callback;
                        float currentAspect = listener.activity.aspectRatio;

                        listener.activity.aspectRatio = AspectRatioViewHolder.this.item.widthRatio / AspectRatioViewHolder.this.item.heightRatio;
                        listener.activity.updatePreviewSize();

                        listener.activity.undoManager.addCommand(19, 19, currentAspect, listener.activity.aspectRatio);
                        listener.activity.undoManager.currentBatch = null;
                    }
                });
            }
        }
    }

}
