/*
 * Lists the order type's default fields as check boxes and keeps the checked state by field name
 * in a set. setChecked rebuilds both the list and the set, and getView mirrors the set into each
 * box and writes clicks back into it. getSelectedFields reports the checked names in the defaults'
 * order.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 客户需填写的字段: the type's default fields, each with a check box. An item's own fields are
 * checked; a new item starts with every field checked.
 */
public class OrderItemFieldsListAdapter extends BaseAdapter {

	final LayoutInflater inflater;
	List<OrderFieldMeta> defaults;
	/**
	 * Checked field names; two fields with the same name share one state.
	 */
	final Set<String> checked = new HashSet<String>();

	public OrderItemFieldsListAdapter(List<OrderFieldMeta> defaults, List<OrderFieldMeta> checkedFields, LayoutInflater inflater) {
		this.inflater = inflater;
		setChecked(defaults, checkedFields);
	}

	public void setList(List<OrderFieldMeta> defaults, List<OrderFieldMeta> itemFields) {
		setChecked(defaults, itemFields);
		notifyDataSetChanged();
	}

	private void setChecked(List<OrderFieldMeta> defaults, List<OrderFieldMeta> itemFields) {
		// A null defaults list becomes an empty one, so getCount and getSelectedFields never see
		// null.
		this.defaults = defaults == null ? new ArrayList<OrderFieldMeta>(0) : defaults;
		checked.clear();
		// A null itemFields list checks every default field; an empty list checks none.
		for (OrderFieldMeta field : itemFields == null ? this.defaults : itemFields) {
			checked.add(field.getName());
		}
	}

	/** names of the checked fields, in the defaults' order */
	public ArrayList<String> getSelectedFields() {
		ArrayList<String> names = new ArrayList<String>();
		for (OrderFieldMeta field : defaults) {
			// A checked name that is not among the defaults is left out.
			if (checked.contains(field.getName())) {
				names.add(field.getName());
			}
		}
		return names;
	}

	@Override
	public int getCount() {
		return defaults.size();
	}

	@Override
	public Object getItem(int position) {
		return defaults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_field_item, parent, false);
		}
		final OrderFieldMeta field = defaults.get(position);
		// The item layout's root view must be a CheckBox.
		CheckBox box = (CheckBox) convertView;
		// The old listener is removed before setChecked, so rebinding a reused box does not write
		// the previous field's state into the set.
		box.setOnCheckedChangeListener(null);
		// Required fields get the required mark appended to their name.
		box.setText(field.getRequired() == 1 ? field.getName() + box.getContext().getString(R.string.order_required_mark) : field.getName());
		box.setChecked(checked.contains(field.getName()));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checked.add(field.getName());
				} else {
					checked.remove(field.getName());
				}
			}
		});
		return convertView;
	}
}
