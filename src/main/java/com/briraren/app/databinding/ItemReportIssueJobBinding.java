package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.virtuo.preparators.R;

/**
 * One row of the report-an-issue list: the whole row is clickable, with an icon and a text.
 */
public final class ItemReportIssueJobBinding implements ViewBinding {
    public final View root;
    public final ImageView issueIcon;
    public final TextView issueText;

    private ItemReportIssueJobBinding(View root) {
        this.root = root;
        this.issueIcon = root.requireViewById(R.id.issueIcon);
        this.issueText = root.requireViewById(R.id.issueText);
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static ItemReportIssueJobBinding bind(View root) {
        return new ItemReportIssueJobBinding(root);
    }
}
