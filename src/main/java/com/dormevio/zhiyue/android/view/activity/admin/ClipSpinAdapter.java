/*
 * Feeds a Spinner with clips and shows each clip's name: in the given layout while the spinner is
 * closed, and in the platform drop-down layout while it is open. Both use the same text color. The
 * constructor also sets the prompt of the spinner passed in to the tougao_clip string.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * 栏目下拉框的内容: the clips' names.
 */
public class ClipSpinAdapter extends ArrayAdapter<ClipMeta> {

	final int resource;
	final LayoutInflater inflater;
	final Resources resources;

	public ClipSpinAdapter(Context context, int resource, List<ClipMeta> clips, LayoutInflater inflater,
			Resources resources, Spinner spinner) {
		super(context, resource, clips);
		this.resource = resource;
		this.inflater = inflater;
		this.resources = resources;
		spinner.setPrompt(resources.getString(R.string.tougao_clip));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return nameView(position, convertView, parent, resource);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return nameView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Both layouts must have a TextView as their root, since the inflated view is cast; a recycled
	 * view is reused only when it is a TextView.
	 */
	private View nameView(int position, View convertView, ViewGroup parent, int layout) {
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) inflater.inflate(layout, parent, false);
		view.setText(getItem(position).getName());
		// The color is set on every bind, reused views included, so it overrides the layout's own
		// text color.
		view.setTextColor(resources.getColor(R.color.font_black));
		return view;
	}
}
