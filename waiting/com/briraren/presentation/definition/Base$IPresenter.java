/*
 * Presenter contract exposing the Activity and the Context it runs in.
 */
package com.briraren.presentation.definition;

import android.app.Activity;
import android.content.Context;

public interface Base$IPresenter {
    public abstract Activity getActivity();

    public abstract Context getContext();
}
