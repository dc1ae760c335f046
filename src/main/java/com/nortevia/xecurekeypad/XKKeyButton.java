/*
 * A keypad key button that stores three key indices and an optional popup. getIndex picks the
 * index for the current mode: symbol mode comes before shift mode, which comes before the plain
 * index. Example: with shift and symbol both on, the symbol index is returned. The popup shows
 * below the button at the stored x and y offsets.
 */
package com.nortevia.xecurekeypad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.PopupWindow;

public class XKKeyButton extends Button
{
	private int mIndex = 0;
	private int mIndexShiftOff = 0;
	private int mIndexSymbol = 0;
	
	private int mClickedImageID = 0;
	private int mPopupPositionX = 0;
	private int mPopupPositionY = 0;
	
	private boolean mShiftMode = false;
	private boolean mSymbolMode = false;
	
	private PopupWindow mPopupWindow = null;
	
	public XKKeyButton(Context context)
    {
        super(context);
    }
    
    public XKKeyButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void dismissPopupWindow()
    {
    	if(mPopupWindow != null)
    		mPopupWindow.dismiss();
	}
    
    public int getClickedImageID()
    {
    	return mClickedImageID;
    }
    
    public int getIndex()
    {
    	if(mSymbolMode)
    		return mIndexSymbol;
    	else if(mShiftMode)
    		return mIndexShiftOff;
    	else
    		return mIndex;
    }
    
    public void initKeyButton()
    {
    	// -1 in all three slots marks a key with no index in any mode.
    	mIndex = -1;
    	mIndexShiftOff = -1;
    	mIndexSymbol = -1;
    }
    
    public void setClickedImageID(int id)
    {
    	mClickedImageID = id;
    }
    
    /**
     * Sets only the plain index; the shift and symbol indices keep their earlier values.
     */
    public void setIndex(int index)
    {
    	mIndex = index;
    }
    
    public void setIndex(int index, int indexShiftOff, int indexSymbol)
    {
    	mIndex = index;
    	mIndexShiftOff = indexShiftOff;
    	mIndexSymbol = indexSymbol;
    }
    
    public void setPopupWindow(PopupWindow window, int x, int y)
    {
    	mPopupWindow = window;
    	mPopupPositionX = x;
    	mPopupPositionY = y;
    }
    
    public void setShiftMode(boolean onOff)
    {
    	mShiftMode = onOff;
    }
    
    public void setSymbolMode(boolean onOff)
    {
    	mSymbolMode = onOff;
    }
    
    public void showPopupWindow()
    {
    	if(mPopupWindow != null)
    		mPopupWindow.showAsDropDown(this, mPopupPositionX, mPopupPositionY);
	}
}
