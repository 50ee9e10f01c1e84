/*
 * Builds a drop-down menu shown under an anchor view. Clicks on the anchor toggle a PopupWindow
 * holding an inflated layout, and addItem appends text rows with an optional icon to its
 * scrollable group. Each row keeps the caller's listener in its tag and routes its own click to
 * onItemClicked, which runs that listener and then closes the popup. Margins and typeface are read
 * once in the constructor and reused for every row.
 */
package selvolix.smartalytics.ui.popup;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.chat.DimenIds;
import selvolix.smartalytics.chat.LayoutIds;
import selvolix.smartalytics.chat.ViewIds;

public class LanguagePopup extends ViewWrapper<ViewGroup>{

	PopupWindow popup;
	int marginMedium;
	int marginSmall;
	Typeface typeface;
	View anchor;
	public ViewGroup container;
	
	public LanguagePopup(View anchor, int width, int height){
		this.anchor = anchor;
		view = (ViewGroup)UiUtils.inflateView(LayoutIds.view_lang_menu);
		container = (ViewGroup)view.findViewById(ViewIds.scrollable_group);
		// Replaces any click listener the anchor already had, so from here on the anchor's clicks
		// only toggle this popup.
		anchor.setOnClickListener(s -> toggle());
		popup = new PopupWindow(view, width, height);		
		marginMedium = UiUtils.getDimensionPixelSize2(DimenIds.margin_medium);
		marginSmall = UiUtils.getDimensionPixelSize2(DimenIds.margin_small);
		typeface = FontCache.getTypeface("f_poppins_bold.otf");
	}


	
	public void addItem(String name, Drawable icon, View.OnClickListener clickListener){		
		container.addView(createItemView(name, icon, clickListener), selvolix.smartalytics.app2.ViewFactory.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	// the item's tag holds the listener to run before the popup closes
	void onItemClicked(View itemView){
		Object clickListener = itemView.getTag();
		// A row built with a null listener has no OnClickListener tag, so clicking it does nothing
		// and the popup stays open.
		if(clickListener instanceof View.OnClickListener){
			((View.OnClickListener)clickListener).onClick(itemView);			
			// toggle closes the popup here, because a row can only be clicked while the popup is
			// showing.
			toggle();
		}		
	}

	
	/**
	 * Closes the popup when it is showing.
	 */
	public void hide(){
		if(popup.isShowing()){
			popup.dismiss();
		}
	}

	public void toggle(){
		if(popup.isShowing()){
			popup.dismiss();
		}
		else{
			popup.showAsDropDown(anchor);
		}
	}
	
	public View createItemView(String name, Drawable icon, View.OnClickListener clickListener){
		TextView itemView = ViewFactory.textView(ViewProps.padding(marginSmall, marginMedium),
				ViewProps.children(icon), name, 
				ViewProps.textColor(AppTheme.getSecondaryTextColor()), 
				ViewProps.textSize(14f),
				typeface,
				ViewProps.viewAction(this::onItemClicked),
				ViewProps.tag(clickListener)
		);
		if(icon != null){
			// setCompoundDrawables draws the icon only if the caller has already set its bounds.
			itemView.setCompoundDrawables(icon, null, null, null);
		}

		return itemView;
	}

}
