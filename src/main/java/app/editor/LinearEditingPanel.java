/*
 * Shows the rows of an item list in a RecyclerView. When a row is clicked while a project is
 * bound, it calls the project's swapWith and redraws the list. The list starts empty, and each
 * bound row gets a cleared title and a transparent background.
 */
package app.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnorel.videoelements.R;

import java.util.ArrayList;

public final class LinearEditingPanel extends BasePanel
{

	/**
	 * Passes 102 to BasePanel and then installs this panel's own adapter in place of the base one.
	 */
	public LinearEditingPanel(RecyclerView listView, PanelListener context)
	{
		super(listView, 102, context);
		adapter = new LinearEditingAdapter();
	}

	public static final class LinearEditingItem
	{
	}

	/**
	 * Declared inner rather than static, so its holders and click handlers can read the panel's
	 * project and context.
	 */
	public final class LinearEditingAdapter extends PanelAdapter
	{
		public ArrayList<LinearEditingItem> items = new ArrayList<>();

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			// Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
			return new LinearEditingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.linear_editing_item, parent, false));
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			LinearEditingHolder item = (LinearEditingHolder) holder;
			LinearEditingItem i = items.get(position);

			item.iconView.setImageDrawable(context.getDrawable(0));
			item.titleText.setText(null);

			item.itemView.setBackground(context.getDrawable(R.drawable.transparent));
		}

		public final class LinearEditingHolder extends RecyclerView.ViewHolder
		{
			public ImageView iconView;
			public TextView titleText;

			public LinearEditingHolder(@NonNull View itemView)
			{
				super(itemView);

				iconView = itemView.findViewById(R.id.linear_editing_item_image);
				titleText = itemView.findViewById(R.id.linear_editing_item_text);

				ImageView premiumIcon = itemView.findViewById(R.id.linear_editing_item_premium_img);

				itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						LinearEditingAdapter adapter1 = LinearEditingAdapter.this;

						// With no bound project there is nothing to swap, so the click does
						// nothing.
						if (project == null)
							return;

						// any item in the list aborts with an exception
						for (LinearEditingItem item : adapter1.items)
						{
							throw new NullPointerException();
						}

						// Reached only when items is empty. The list is redrawn after the swap so
						// the rows match the project.
						project.swapWith(null, true, true);
						adapter1.notifyDataSetChanged();
					}
				});
			}
		}
	}
}
