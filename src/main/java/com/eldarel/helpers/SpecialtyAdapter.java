/*
 * Shows specialty names in rows of a layout the caller chooses, with a section heading over the
 * first and fifth rows, so entries 0 to 3 sit under a common-specialties heading and the rest
 * under an all-specialties heading.
 */
package com.eldarel.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldarel.globals.Globals;
import com.ixvavik.eldarel.R;

import java.util.ArrayList;

public class SpecialtyAdapter extends ArrayAdapter<String> {

    Context context; 
    int layoutResourceId;    
    ArrayList<String> Array = new ArrayList<String>();
   LayoutInflater inflater;
    
    public SpecialtyAdapter(Context context, int layoutResourceId, ArrayList<String> Array) {
        super(context, layoutResourceId, Array);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.Array = Array; 
      
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	 
    	View row = convertView;
        viewHolder holder = null;
        
        if(row == null) {
        	
            // The context is cast to Activity for its inflater, so the adapter must be built with
            // an Activity; inflating with parent and false applies the parent's layout params
            // without attaching the row.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new viewHolder();
            holder.heading = (TextView)row.findViewById(R.id.textView1);
            holder.value = (TextView)row.findViewById(R.id.textView2);
           
            
            row.setTag(holder);
            
        } else {
            holder = (viewHolder)row.getTag();
        }
        
        holder.value.setText(Array.get(position));
        
        // Positions 0 and 4 get a heading; every other row hides it with GONE, which also clears a
        // heading left visible on a recycled row.
        if(position == 0){
        	holder.heading.setVisibility(View.VISIBLE);
        	
        	if(Globals.language == 1){
    			holder.heading.setText("التخصصات الشائعة");
    		}else{
    			holder.heading.setText("Most Common Specialties");
    		}
        	
        	
        	
        }else if(position == 4){
        	holder.heading.setVisibility(View.VISIBLE);
        	
        	if(Globals.language == 1){
    			holder.heading.setText("كل التخصصات");
    		}else{
    			holder.heading.setText("All Specialties");
    		}
        	
        	
        }else{
        	holder.heading.setVisibility(View.GONE);
        }
        
        return row;
    }
    
    
    public static class viewHolder {
    	TextView heading,value;

    }

}
