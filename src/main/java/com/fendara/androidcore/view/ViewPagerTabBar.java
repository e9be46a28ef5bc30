/*
 * Row of tab buttons kept in step with a ViewPager. setViewPager makes this bar the pager's
 * page-change listener and rebuilds one button per adapter page, with divider views between them.
 * Tapping a button sets the pager's current item, and the pager's onPageSelected callback then
 * moves the selected state to the matching button. _buttons is indexed by page position and is
 * replaced on every rebuild.
 */
package com.fendara.androidcore.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fendara.androidcore.R;
import com.fendara.androidcore.TypefaceHelper;

public class ViewPagerTabBar extends LinearLayout implements ViewPager.OnPageChangeListener {
	
	private ViewPager _viewPager;
	private Button[] _buttons;
	private LayoutInflater _inflater;
	private int _selected;
	
	public ViewPagerTabBar(Context context) {
		this(context, null);
	}

	public ViewPagerTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setViewPager(ViewPager newViewPager) {
		// Passing the same pager again does nothing. Passing null detaches from the old pager and
		// leaves the existing buttons in place.
		if (newViewPager != _viewPager) {

			if (_viewPager != null) {
				// Clearing the old pager's listener stops it from changing selection on this bar.
				_viewPager.setOnPageChangeListener(null);
			}			
			
			_viewPager = newViewPager;
			
			if (_viewPager != null) {
				_viewPager.setOnPageChangeListener(this);
				generateNewTabViews();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int selected) {
		// Positions past the buttons built at the last rebuild are ignored.
		if (_buttons != null && selected < _buttons.length) {
			for (Button b : _buttons) { b.setSelected(false); }
			_buttons[selected].setSelected(true);
		}
	}

	private void generateNewTabViews() {
		removeAllViews();
		
		PagerAdapter adapter = _viewPager.getAdapter();
		
		_inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Sized from the adapter's page count when the tabs are built.
		_buttons = new Button[adapter.getCount()];
		
		System.out.println(this.getWidth());
		
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
			
			// Dividers go only between tabs: three pages give tab, divider, tab, divider, tab.
			if (i < adapter.getCount() - 1) {
				addDivider();
			}
		}
		
		// Set the selected index appropriately
		int index = _viewPager.getCurrentItem();
		// An out-of-range pager position is reset to page 0. With zero pages, no button is
		// selected.
		if (index < 0 || index >= _buttons.length) { index = 0; _viewPager.setCurrentItem(0); }
		if (_buttons.length > 0) _buttons[index].setSelected(true);
	}
	
	private void addTab(int index, CharSequence text) {
		Button tabButton = (Button) _inflater.inflate(R.layout.tab_button, null);		
		tabButton.setText(text);
        tabButton.setTextColor(getResources().getColor(R.color.light));
        tabButton.setTypeface(TypefaceHelper.getTypeface(this.getContext(), "fonts/Roboto-Light.ttf"));
        tabButton.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tabButton.setSingleLine();
        
        tabButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// index is captured per button, so each button selects its own page.
        		onTabClicked(index);
        	}
        });
        
        _buttons[index] = tabButton;
        
		// The weight is the title length, so longer titles get more of the leftover width; titles
		// of 4 and 8 characters split it 1:2.
		addView(tabButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, text.length()));
	}
	
	private void addDivider() {
		View divider = new View(getContext());
		divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_divider));
		divider.setPadding(0, 5, 0, 20);
		// Divider is 1 pixel wide and spans the bar's height.
		addView(divider, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
	}
	
	private void onTabClicked(int tabIndex) {
		_viewPager.setCurrentItem(tabIndex);		
	}
	
}
