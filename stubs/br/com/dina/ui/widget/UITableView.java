// Replacement for the UITableView library: a vertical list of rows (title + summary, or a given view); a tap reports the row index.
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private final List<Object> items = new ArrayList<Object>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title, String summary) {
		items.add(new String[] { title, summary });
	}

	public void addViewItem(ViewItem item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
		removeAllViews();
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	/** Builds the rows from the added items. */
	public void commit() {
		removeAllViews();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			View row;
			if (item instanceof ViewItem) {
				row = ((ViewItem) item).getView();
			} else {
				String[] texts = (String[]) item;
				LinearLayout layout = new LinearLayout(getContext());
				layout.setOrientation(VERTICAL);
				layout.setPadding(pad, pad, pad, pad);
				TextView title = new TextView(getContext());
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				title.setText(texts[0]);
				TextView summary = new TextView(getContext());
				summary.setText(texts[1]);
				layout.addView(title);
				layout.addView(summary);
				row = layout;
			}
			final int index = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(index);
					}
				}
			});
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
