/*
 * Loads a '|'-separated verse asset and then walks it by index, copying the current item's text
 * and reference into public fields. Load reads the whole asset, splits it and parses the item at
 * the current index. SetItem and NextItem move the index and reparse through LoadItem, which wraps
 * out-of-range values back to the start.
 */
package evdabex.android.bibleverses.widget.free;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a '|'-separated asset into items. Each item holds a verse's text and its reference,
 * separated by a tab.
 */
public class TextEngine 
{

	public int iItemCount=0; 
	public int iItemIndex=0;
	public String sCurrentItem="empty";  // The verse's text
	public String sCurrentSubItem="empty";  // Its reference
	public long lLastDeltaTime=0;
	private String[] sItems={""};
	
	public TextEngine()
	{

	}
	
	public void Load(Context oContext, String sFileName)
	{

		AssetManager oAm=oContext.getAssets();
        String sTemp="";

		try {
			InputStream oIs = oAm.open(sFileName);
			sTemp = inputStreamToString(oIs);
		} catch(IOException e) {
			e.printStackTrace();
		}
        
		
		// An empty or unreadable asset leaves a single empty item and iItemCount unchanged.
		if(sTemp.length()>0)
		{
        sItems =  sTemp.split("\\|");
        
        iItemCount = sItems.length;
        
		}
        lLastDeltaTime = SystemClock.elapsedRealtime();
        
        
        
        // Valid indexes run from 0 to iItemCount-2; with 5 items, an index of 4 or more resets to
        // 0.
        if(iItemIndex>iItemCount-2)
        {
        	iItemIndex=0;
        }
        
        
        String[] sTemp1 =  sItems[iItemIndex].split("\t");
        
        if(sTemp1.length>1)
        {
        sCurrentItem = sTemp1[0].substring(1); // Ignore first
        sCurrentSubItem = sTemp1[1];
        }
        else
        {
            sCurrentItem = "";
            sCurrentSubItem ="";
        }
        
	}
	
	public void SetItem(int iIndex)
	{
		iItemIndex=iIndex;
		LoadItem();
	}
	
	
	public void NextItem()
	{
		iItemIndex++;
		LoadItem();
	}
	
	public void LoadItem()
	{
	
		
		// Wrapping with 5 items: NextItem from 3 gives 4, which the second check resets to 0. An
		// index of 7 first becomes 1 and stays there.
		if(iItemIndex>iItemCount-1)
		{
		  
			iItemIndex=1;
		}
		
		if(iItemIndex>iItemCount-2)
		{
			iItemIndex=0;
		}
		
		
		
        String[] sTemp1 =  sItems[iItemIndex].split("\t");
        if(sTemp1.length>1)
        {
        sCurrentItem = sTemp1[0].substring(1); // Ignore first
        sCurrentSubItem = sTemp1[1].substring(0);
        }
        else
        {
            sCurrentItem = "";
            sCurrentSubItem ="";
        }
        
	}
	
	/**
	 * Rejoins the UTF-8 lines with "\n", so every line, including the last, ends with a newline
	 * before the text is split.
	 */
	private String inputStreamToString(InputStream is) throws IOException {
	    String strLine;
	    StringBuffer sBuffer = new StringBuffer();
		BufferedReader dataIO = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	  
	    	while((strLine = dataIO.readLine()) != null){
	    		sBuffer.append(strLine + "\n");
	    	}
	    	dataIO.close();
	    	is.close();
	    	
	    
	    return sBuffer.toString();
	}

	    
	
}
