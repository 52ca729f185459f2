package evdabex.android.bibleverses.widget.free;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Purchase entries live in the "BVWidget" preferences, separate from the widget settings file.
 */
public class EvdabexStorageAndSecurity {
	
	String PREFNAME = "BVWidget";
	
	/*
	 * This is the public interface that allows a user to confirm whether they have
	 * purchased any of the items in the sandbox area.  The input is a string 
	 * ModuleID which will be the ID of the entity that was purchased.  Use a 
	 * unique string to identify the setting, this is the name used by the system
	 * to keep track of that item.
	 */
	
	public boolean GetPurchased(Context context, String ModuleID){
		boolean bReturn = false;
		SharedPreferences pf = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
		// "gar" holds a per-install random number. 0 means it has not been created yet, so the
		// first call of either method creates and stores it.
		int rod = pf.getInt("gar",0);
		if (rod==0) rod = InitializeRod(context);
		// Example: a value of 51234 with "bvwidget_upgrade" (16 characters) gives 51234/16 = 3202,
		// plus 1 is 3203, squared is 10259209.
		int Key= GetKey(rod,ModuleID);
		int Result = pf.getInt(ModuleID,0);
		if (Key==Result)bReturn=true;
		return bReturn;
	}


	/*
	 * This is the public interface that allows a developer to save a paid item information.
	 * The input is a string ModuleID which will be the ID of the entity to save.
	 * Use this method when someone makes a purchase to 
	 * save it onto their device
	 */
	public void SavePurchased(Context context, String ModuleID){
		SharedPreferences pf = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
		int rod = pf.getInt("gar",0);
		if (rod==0) rod = InitializeRod(context);
		int Key= GetKey(rod,ModuleID);
		SharedPreferences.Editor editor = pf.edit();
		editor.putInt(ModuleID,Key);
		editor.commit();		
	}
	
	/*
	 * This is the public interface that allows a developer to remove a persons
	 * purchase.  The input is a string ModuleID which will be ID of the entity
	 * to remove.
	 */
	public void ClearPurchased(Context context, String ModuleID){
		SharedPreferences pf = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pf.edit();
		// Storing 0 matches the default that GetPurchased reads for a missing entry.
		editor.putInt(ModuleID,0);
		editor.commit();		
	}
	
	//******************************************** Private Methods ***********************************
	
	/*
	 * This is a private routine used to turn a given string into a key that can 
	 * be verified later on in the application.
	 */
	private int GetKey(int Rod, String SettingID){
		
		// An empty SettingID divides by zero and throws ArithmeticException.
		int t= Rod / SettingID.length();
		t++;
		t = t * t; 
		
		return t;
	}
	
	/*
	 * This is a private routine used to setup and store a random number.
	 * This number is needed in order to produce a number for later
	 * use in the application to compare to a unique key.
	 */
	
	private int InitializeRod(Context context){
		// Produces a value in 0..99999.
		int rod = (int)(Math.random()*100000);
		SharedPreferences pf = context.getSharedPreferences(PREFNAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pf.edit();
		editor.putInt("gar",rod);
		editor.commit();
		return rod;
	}
	
}
