/*
 * Abstract fragment base whose subclasses accept a new selection and reload their data.
 */
package com.cydetec.myfunction.credit.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment{
    public abstract void changeData(String year);

    public abstract boolean notifyChange();
}
