/*
 * Provides the base for the edit tools, holding the activity, container, controller, button and
 * outer moving listener they share. The lifecycle and undo methods do nothing by default, and
 * subclasses override what they need.
 */
package com.tencent.photoedit;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class Editor implements OperationListener 
{
	Activity mActivity;
	ViewGroup mContainer;
	PhotoEditorController mController;
	MovingListener mMovingListener;
	ImageView mButton;

	public Editor(Activity context, ViewGroup container, PhotoEditorController controller, ImageView button, MovingListener listener)
	{
		mActivity = context;
		mContainer = container;
		mController = controller;
		mMovingListener = listener;
		mButton = button;
	}

	public void show()
	{
	}
	
	public void hide()
	{
	}

	public void reselected()
	{
	}

	public abstract void onLayerChanged();

	public boolean handlerUndo()
	{
		return false;
	}
	
	public boolean handlerRedo()
	{
		return false;
	}

	public boolean handleSend()
	{
		return false;
	}

	public void saveOperations()
	{
	}
	
	public void clearUndoOperations()
	{
		
	}
	
	/**
	 * Tells the owner that a drag on the edit surface has started or ended.
	 */
	public interface MovingListener
	{
		public void onMovingBegin();

		public void onMovingEnd();
	}

	/**
	 * Forwards added edits to the controller when there is one. DoodView calls this with null when
	 * a stroke finishes.
	 */
	@Override
	public void onEditOperationAdd(EditOperation op)
	{
		if(mController != null)
		{
			mController.addEditOperation(op);
		}
	}

	public boolean onBackEvent() {
		return false;
	}
	
	public int getOperationSize()
	{
		return 0;
	}
	
	public int getUndoOperationSize()
	{
		return 0;
	}
	
	public void onDestroy() {
		
	}
}
