/*
 * Fragment base class that gives subclasses protected fields for their root view and Context; it
 * assigns neither field itself.
 */
package com.renvaria.youqiuti.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 应用程序BaseFragment
 */
public class BaseFragment extends Fragment {

    protected View _view;
    protected Context _context;

}
