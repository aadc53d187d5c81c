/*
 * Shows a navigation drawer whose rows come from a menu resource inflated into a MenuBuilder and
 * displayed through an ExpandableListView, with an optional header layout and a width capped by
 * the maxWidth attribute. The constructor reads the styled attributes, then builds the menu, the
 * colour list and the adapter in that order. It wires group and child clicks to mark the adapter's
 * selection, notify the registered listener and redraw the visible rows. setSelectedMenu lets
 * callers select an item by its title and uses the same redraw path.
 */
package com.callafen.bystep.src.commonviews.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.internal.view.SupportMenuInflater;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.support.v7.internal.view.menu.MenuItemImpl;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.callafen.bystep.src.commonviews.R;
import com.callafen.bystep.src.commonviews.adapter.NavigationMenuAdapter;

public class BystepNavigationView extends BystepScrimInsetsFrameLayout{


	/**
	 * Called from both click handlers. It may be null, in which case clicks still update the
	 * selection.
	 */
	private OnNavigationItemSelectedListener listener;

	ExpandableListView listView;
	MenuInflater menuInflater;

	ColorStateList colorStateList = null;

	/**
	 * Read from android:maxWidth, and 0 when that attribute is absent. onMeasure uses it to cap or
	 * fix the drawer width.
	 */
	int maxWidth;
	
	View space;

	MenuBuilder menuBuilder;
	NavigationMenuAdapter adapter;
	LayoutInflater inflater;


	public BystepNavigationView(Context context) {
		this(context, null);
	}

	public BystepNavigationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BystepNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);


		// Every attribute read must happen before the recycle call at the end of the constructor.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BystepNavigationView, defStyle,
				R.style.NavigationDrawerView);

		maxWidth = a.getDimensionPixelSize(R.styleable.BystepNavigationView_android_maxWidth, 0);

		menuBuilder = new MenuBuilder(context);

		inflater = LayoutInflater.from(context);

		listView = (ExpandableListView) inflater.inflate(
				R.layout.bystep_drawer_menu,this, false);


		boolean fitsStatusInsets = a.getBoolean(
				R.styleable.BystepNavigationView_android_fitsSystemWindows, false);
		ViewCompat.setFitsSystemWindows(this, fitsStatusInsets);


		if (a.hasValue(R.styleable.BystepNavigationView_bystepitemColor)) {
			colorStateList = a.getColorStateList(R.styleable.BystepNavigationView_bystepitemColor);
		}

		if (colorStateList == null) {
			colorStateList = createDefaultColorStateList();
		}

		// The menu is inflated before the adapter is created below, since the adapter is built
		// from menuBuilder.
		if (a.hasValue(R.styleable.BystepNavigationView_bystepmenu)) {
			inflateMenu(a.getResourceId(R.styleable.BystepNavigationView_bystepmenu, 0));
		}

		if (a.hasValue(R.styleable.BystepNavigationView_bystepheaderLayout)) {
			View headerLayout = inflater.inflate(
					a.getResourceId(R.styleable.BystepNavigationView_bystepheaderLayout, 0), listView, false);
			
			
			listView.addHeaderView(headerLayout);
			// The spacer row is added only right after the first header, so it sits directly below
			// that header.
			if(listView.getHeaderViewsCount()==1){
				space = inflater.inflate(R.layout.bystep_drawer_item_space, listView, false);
				listView.addHeaderView(space);
			}
				
				listView.setPadding(0, 0, 0, 0);
		}

		
		
		// colorStateList is non-null here: it holds either the styled value or the theme-based
		// default.
		adapter = new NavigationMenuAdapter(context, menuBuilder,colorStateList);
		
		listView.setAdapter(adapter);
		
		// Items that open a submenu are neither selected nor reported. Returning false leaves
		// ExpandableListView to expand or collapse the group as usual, and the listener's boolean
		// result is not used.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				MenuItemImpl menuItem=adapter.getGroup(groupPosition);
				
				if(!(menuItem.hasSubMenu())){
					adapter.setSelection(groupPosition);
				
				if(listener!=null)
					listener.onNavigationItemSelected(menuItem);
				
					refreshList();
				}
				return false;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				MenuItem menuItem =adapter.getChild(groupPosition, childPosition);
				
				// The selection is stored as a group and child pair so the adapter can mark the
				// child row.
				adapter.setSelection(groupPosition,childPosition);
				
				if(listener!=null)
				listener.onNavigationItemSelected(menuItem);
					
				refreshList();

				return false;
			}
		});
		addView(listView);

		a.recycle();
	}
	
	// Rebinds the visible rows so the selection state is redrawn
	private void refreshList(){
		 
		   // Passing each visible row's current view to getView rebinds it in place without
		   // notifying the adapter, so only on-screen rows change. For example, 5 visible rows
		   // starting at position 3 rebind positions 3 to 7 into children 0 to 4.
		   int start =listView.getFirstVisiblePosition();
		    for(int i=start, j=listView.getLastVisiblePosition();i<=j;i++){
		            View view=listView.getChildAt(i-start);
		            listView.getAdapter().getView(i, view, listView);
		        }
		}
	private void inflateMenu(int resId) {
		getMenuInflater().inflate(resId, menuBuilder);
	}

	/**
	 * Created lazily on the first menu inflation and reused afterwards.
	 */
	private MenuInflater getMenuInflater() {
		if (menuInflater == null) {
			menuInflater = new SupportMenuInflater(getContext());
		}
		return menuInflater;
	}


	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// AT_MOST 1080 with maxWidth 840 becomes EXACTLY 840, and UNSPECIFIED becomes EXACTLY
		// maxWidth. EXACTLY is kept as the parent gave it.
		switch (MeasureSpec.getMode(widthSpec)) {
		case MeasureSpec.EXACTLY:
			// Nothing to do
			break;
		case MeasureSpec.AT_MOST:
			widthSpec = MeasureSpec.makeMeasureSpec(
					Math.min(MeasureSpec.getSize(widthSpec), maxWidth),
					MeasureSpec.EXACTLY);
			break;
		case MeasureSpec.UNSPECIFIED:
			widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
			break;
		}

		super.onMeasure(widthSpec, heightSpec);
	}



	/**
	 * Builds the fallback item colours from the theme's colorPrimary and colorAccent.
	 */
	private ColorStateList createDefaultColorStateList() {
		TypedValue value = new TypedValue();

		int colorPrimary = 0, colorAccent=0;

		getContext().getTheme().resolveAttribute(R.attr.colorPrimary, value, true);

		colorPrimary = value.data;

		getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true);

		colorAccent=value.data;
		// ColorStateList takes the first state set that matches, so pressed wins over activated.
		// The empty set matches every state, so it must stay last as the fallback to a fixed
		// colour.
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{android.R.attr.state_activated},
				
				new int[]{},
		};

		int[] colors = new int[]{

				colorAccent,
				colorPrimary,
				Color.parseColor("#292929")
		};

		ColorStateList colorStateList = new ColorStateList(states, colors);

		return colorStateList;
	}

	/**
	 * Implemented by callers to react to a tapped top-level item that has no submenu, or to any
	 * tapped child item.
	 */
	public interface OnNavigationItemSelectedListener {
		public boolean onNavigationItemSelected(MenuItem menuItem);
	}

	
	public OnNavigationItemSelectedListener getListener() {
		return listener;
	}

	public void setListener(OnNavigationItemSelectedListener listener) {
		this.listener = listener;
	}

	public MenuBuilder getMenuBuilder() {
		return menuBuilder;
	}

	public void setMenuBuilder(MenuBuilder menuBuilder) {
		this.menuBuilder = menuBuilder;
	}

	public NavigationMenuAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(NavigationMenuAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Matches the title against the visible top-level items and their submenu items. A top-level
	 * match selects the group, and a submenu match selects the group and the child. With no match
	 * the selection is left as it is, and the rows are redrawn only when the menu builder, the
	 * adapter and the title are all non-null.
	 */
	public void setSelectedMenu(String menu){
		if(menuBuilder!=null && getAdapter()!=null && menu!=null){
			
			for(int i=0;i<menuBuilder.getVisibleItems().size();i++){
				MenuItemImpl menuItem=menuBuilder.getVisibleItems().get(i);
				if(menuItem!=null && menuItem.getTitle()!=null){
					if(menuItem.getTitle().equals(menu)){
						getAdapter().setSelection(i);
						break;
					}
				if(menuItem.hasSubMenu()){
					for(int j=0;j<menuItem.getSubMenu().size();j++){
						MenuItem subMenuItem= menuItem.getSubMenu().getItem(j);
						if(subMenuItem!=null && subMenuItem.getTitle()!=null && subMenuItem.getTitle().equals(menu)){
							getAdapter().setSelection(i,j);
							break;
						}
					}
				}
				}
				
				
			}
		
			refreshList();
		}
		
	}
	
	


}
