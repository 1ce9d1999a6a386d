/*
 * Keeps the category strip in step with the effects list: after each scroll it finds the middle
 * visible item and selects that item's category.
 */
package app.editor;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemScrollListener extends RecyclerView.OnScrollListener
{
	public final LinearLayoutManager layoutManager;
	public final EffectsPanel.EffectAdapter adapter;
	
	public ItemScrollListener(final EffectsPanel.EffectAdapter adapter,
	                          final LinearLayoutManager manager)
	{
		super();
		this.adapter = adapter;
		layoutManager = manager;
	}
	
	// Selects the category of the item in the middle of the visible range.
	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		// The first and last visible positions are averaged to get the middle one; for example 4
		// and 9 give 6.
		int pos = layoutManager.findFirstVisibleItemPosition() +
				          layoutManager.findLastVisibleItemPosition();
		pos /= 2;
		int category = adapter.items.get(pos).category;
		// A negative category is skipped by trying the next item; if that is past the end, the
		// negative value is passed on unchanged.
		if (category < 0)
		{
			pos++;
			if (pos < adapter.items.size())
			{
				category = adapter.items.get(pos).category;
			}
		}
		adapter.panel
				.categoryAdapter
				.selectCategory(category);
	}
}
