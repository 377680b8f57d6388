/*
 * Turns a list of PasterCategory items into tab views using the view-holder pattern. setData
 * stores the list by reference and notifies nothing. getView inflates or reuses a row, fills its
 * text, tags the TextView with the category id and name under two keys and installs the shared
 * click listener, which reads those tags back.
 */
package com.tencent.zebra.paster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevio.zebra.PasterCategory;
import com.tencent.obdevio.R;

import java.util.ArrayList;

public class PasterCategoryAdapter extends BaseAdapter
{
  /**
   * Null until setData; getCount and getItem treat null as an empty list.
   */
  ArrayList<PasterCategory> mCategories;
  LayoutInflater mInflater;
  View.OnClickListener mListener;

  public PasterCategoryAdapter(Context context, View.OnClickListener listener)
  {
    this.mInflater = LayoutInflater.from(context);
    this.mListener = listener;
  }

  public int getCount()
  {
    if (this.mCategories == null)
      return 0;
    return this.mCategories.size();
  }

  public Object getData()
  {
    return this.mCategories;
  }

  public Object getItem(int position)
  {
    if (this.mCategories == null)
      return null;
    // No bounds check: a position outside 0..size-1 throws IndexOutOfBoundsException.
    return this.mCategories.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      // Inflated with a null parent, so the layout root's own layout params are not applied.
      convertView = this.mInflater.inflate(R.layout.paster_category_item, null);
      holder = new ViewHolder();
      holder.text = ((TextView)convertView.findViewById(R.id.category_text));
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    PasterCategory category = (PasterCategory)getItem(position);
    // A null item leaves a reused view showing its previous category, tags and listener.
    if (category != null)
    {
      holder.position = position;
      holder.categoryId = category.categoryId;
      holder.text.setText(category.name);
      holder.text.setTag(R.id.paster_tag_1, category.categoryId);
      // PasterCategoryLayout.onClick reads this name tag to find which tab was tapped.
      holder.text.setTag(R.id.paster_tag_2, category.name);
      holder.text.setOnClickListener(this.mListener);
    }
    return convertView;
  }

  public void setData(ArrayList<PasterCategory> data)
  {
    this.mCategories = data;
  }

  public static class ViewHolder
  {
    public String categoryId;
    public int position;
    public TextView text;
  }
}
