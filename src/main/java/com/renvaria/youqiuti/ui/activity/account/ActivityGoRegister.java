/*
 * Hosts the quick-registration flow by placing one registration fragment into the R.id.fg_fragment
 * container. The public fields are meant to hold values for the registration steps, but no code in
 * this class reads or writes them.
 */
package com.renvaria.youqiuti.ui.activity.account;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.ui.fragment.account.FragmentRegisterS2;
import com.renvaria.youqiuti.ui.fragment.account.FragmentRegisterS4;

public class ActivityGoRegister extends Activity {
    private ImageView ivBack;
    private View customLiveIndexTitleView;
    private TextView txtTitle;

    private Fragment currentFragment;
    public String mPhoneNum, mPass, mValideCode, mCar, mUserName;
    /**
     * Nothing here changes this from 1, so the screen always opens on FragmentRegisterS4.
     */
    private int currentFrag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_register_main);
        initTitle();
        InitialView();
    }

    private void initTitle() {
        txtTitle = (TextView) findViewById(R.id.title_text_nav);
        txtTitle.setText("快速注册");
        ivBack = (ImageView) findViewById(R.id.title_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityGoRegister.this.finish();
            }
        });
    }

    private void InitialView() {

        // Step 2 maps to FragmentRegisterS2; 1 and any unknown value fall back to
        // FragmentRegisterS4.
        switch (currentFrag) {
            case 1:
                currentFragment = new FragmentRegisterS4();
                break;
            case 2:
                currentFragment = new FragmentRegisterS2();
                break;

            default:
                currentFragment = new FragmentRegisterS4();
                break;
        }
        openFragment(currentFragment);

    }

    /**
     * Public so another step can swap the content. The transaction replaces any fragment in the
     * container, and currentFragment is updated only if commit returns normally; errors are
     * swallowed and the old fragment stays.
     */
    public void openFragment(Fragment f) {
        try {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fg_fragment, f).commit();
            currentFragment = f;

        } catch (Exception ex) {
        }
    }
}
