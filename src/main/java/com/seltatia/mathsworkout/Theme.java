/*
 * Maps a background preference onto one drawable and sets it as the background of the given
 * layout. The preference is a decimal index held as a string. The other screens hold this index
 * either as a stored preference or as an int they convert with Integer.toString, so both routes go
 * through this one lookup. Matching is exact string equality, so values such as "05" or " 5" are
 * not recognised and take the final fallback branch.
 */
package com.seltatia.mathsworkout;

import android.widget.LinearLayout;

public class Theme  {
	
public static int max_themes = 10;

	
	/**
	 * Walks the chain of equals checks from top to bottom and applies the first match. bgpref must
	 * not be null, since the first bgpref.equals call would then throw a NullPointerException
	 * before any background is set.
	 */
	public static void setBg(String bgpref, LinearLayout theLayout) {
		
		
	    // Index 0 and index 10 are crossed over: "0" shows bg10 and "10" shows bg0. Indexes "1" to
	    // "9" and "11" to "35" each show the drawable with the same number.
	    if( bgpref.equals("0") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg10);
	    }	
	    
	    else if( bgpref.equals("1") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg1);
	    }
	    
	    else if( bgpref.equals("2") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg2);
	    }
	    else if( bgpref.equals("3") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg3);
	    }
	    
	    else if( bgpref.equals("4") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg4);
	    }
	    else if( bgpref.equals("5") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg5);
	    }
	    else if( bgpref.equals("6") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg6);
	    }
	    else if( bgpref.equals("7") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg7);
	    }
	    else if( bgpref.equals("8") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg8);
	    }
	    else if( bgpref.equals("9") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg9);
	    }
	    else if( bgpref.equals("10") ) {
	    	// Example: setBg("10", layout) sets bg0, which is also what the fallback sets, so "10"
	    	// and any unrecognised string look the same on screen.
	    	theLayout.setBackgroundResource(R.drawable.bg0);
	    }
	    else if( bgpref.equals("11") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg11);
	    }
	    else if( bgpref.equals("12") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg12);
	    }
	    else if( bgpref.equals("13") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg13);
	    }
	    else if( bgpref.equals("14") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg14);
	    }
	    else if( bgpref.equals("15") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg15);
	    }
	    else if( bgpref.equals("16") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg16);
	    }
	    else if( bgpref.equals("17") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg17);
	    }
	    else if( bgpref.equals("18") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg18);
	    }
	    else if( bgpref.equals("19") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg19);
	    }
	    
	    else if( bgpref.equals("20") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg20);
	    }
	    
	    else if( bgpref.equals("21") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg21);
	    }
	    
	    else if( bgpref.equals("22") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg22);
	    }
	    
	    else if( bgpref.equals("23") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg23);
	    }
	    
	    else if( bgpref.equals("24") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg24);
	    }
	    
	    else if( bgpref.equals("25") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg25);
	    }
	    
	    else if( bgpref.equals("26") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg26);
	    }
	    
	   else if( bgpref.equals("27") ) {
		    	theLayout.setBackgroundResource(R.drawable.bg27);
		    }
	    
	   else if( bgpref.equals("28") ) {
		    	theLayout.setBackgroundResource(R.drawable.bg28);
		    }
	   
	   else if( bgpref.equals("29") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg29);
	   }
	   
	   else if( bgpref.equals("30") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg30);
	   }
	   
	   else if( bgpref.equals("31") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg31);
	   }
	   
	   else if( bgpref.equals("32") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg32);
	   }
	   
	   else if( bgpref.equals("33") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg33);
	   }
	   
	   else if( bgpref.equals("34") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg34);
	   }
	   
	   else if( bgpref.equals("35") ) {
	    	theLayout.setBackgroundResource(R.drawable.bg35);
	   }
	    
	    else {									// fallback for an unrecognised bgpref
	    	// bg0 is also what the default "10" preference in TimesTableMasterMenu resolves to, so
	    	// a missing preference and an unknown one end on the same background.
	    	theLayout.setBackgroundResource(R.drawable.bg0);
	    }	
	}
	

}
