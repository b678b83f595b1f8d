package com.briraren.presentation.definition;

import android.content.Context;
import android.view.View;

public interface Base$IView {
    public abstract Context getContext();

    public abstract View getView();

    public abstract void refresh();

    public abstract void setPresenter(Base$IPresenter iPresenter);
}
