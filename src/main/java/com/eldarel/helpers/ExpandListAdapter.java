/*
 * Feeds a list of ExpandListGroup to an expandable list: each group shows its name, and each child
 * shows an Appointment row. The list hands back views for reuse, so every call sets texts and
 * visibility afresh; ids are plain positions.
 */
package com.eldarel.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.eldarel.classes.Appointment;
import com.ixvavik.eldarel.R;

import java.util.ArrayList;

/**
 * Appointments in their groups; each row tells the doctor, date and time, and the relative's
 * name when the booking is a relative's.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; the list shows changes only after the adapter is told its
	 * data changed.
	 */
	private ArrayList<ExpandListGroup> groups;

	public ExpandListAdapter(Context context, ArrayList<ExpandListGroup> groups) {
		this.context = context;
		this.groups = groups;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Positions must be in range and each group's items non-null, or the list access throws.
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
			ViewGroup parent) {
		Appointment child = (Appointment) getChild(groupPosition, childPosition);
		// Inflates only when the list offers no recycled view.
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.child_item, null);
		TextView name = (TextView) view.findViewById(R.id.childName);
		TextView relative = (TextView) view.findViewById(R.id.textView_relative);
		// Two lines: the doctor's name, then the date and time joined by " - ".
		name.setText(child.getFullName() + "\n" + child.getAppointmentDate() + " - "
				+ child.getAppointmentTime());
		relative.setText(child.getReleativeName());
		// GONE for an empty relative name also removes the space, and it resets a recycled row
		// that earlier showed a relative.
		relative.setVisibility(child.getReleativeName().equals("") ? View.GONE : View.VISIBLE);
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.group_item, null);
		((TextView) view.findViewById(R.id.groupName)).setText(((ExpandListGroup) getGroup(groupPosition)).getName());
		return view;
	}

	public boolean hasStableIds() {
		// Ids are positions, so they stay stable only while groups and items keep their order.
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
