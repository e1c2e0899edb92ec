/*
 * Phone screen that shows one informational block. It reads a block id from the launching intent,
 * adds an AboutFragment for that block and sets the header title to match. When the intent carries
 * no extras, nothing is added and the title is left unchanged.
 */
package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elrino.R;
import com.elrino.cache.Block;
import com.elrino.fragment.AboutFragment;
import com.elrino.fragment.title.SimpleTitleFragmentPhone;

public class AboutActivityPhone extends FragmentActivity {


    public static final String fragmentId = "about_fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_phone);

        Bundle b= getIntent().getExtras();
        if (b != null) {
        	
        	// getInt returns 0 when the key is absent. MainActivityPhone puts the int from
        	// Block.getValue here, or -1 for an unknown sheet button.
        	int moduleId= b.getInt(MainActivityPhone.MODULE_ID);
        	
        	// The fragment is built on every create, even after a rotation, when it is not added.
        	AboutFragment f= AboutFragment.newInstance(Block.valueOf(moduleId));
        	
            // After a rotation the fragment manager has put the old fragment back already.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_abount, f, fragmentId).commit();
            }
            
            // Fix the title
            SimpleTitleFragmentPhone titleFragment = (SimpleTitleFragmentPhone) getSupportFragmentManager().findFragmentById(R.id.fragment_about_title);
            
            // Blocks not listed in this switch leave the title as it is.
            switch(Block.valueOf(moduleId)){
            
            case ABOUT_FORUM:
	            titleFragment.setTitle(getString(R.string.about_forum));
				break;
			case CONTACTS:
				titleFragment.setTitle(getString(R.string.activity_home_contacts));
				break;
			case MAP:
				titleFragment.setTitle(getString(R.string.map));
				break;
			case VENUE:
	            titleFragment.setTitle(getString(R.string.venue));
				break;
			case RATE_THE_FORUM:
				titleFragment.setTitle(getString(R.string.rate_the_forum));
	        	break;
            }
            
            
        }
    }

}
