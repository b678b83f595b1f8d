/*
 * Gives dialog click listeners that close the dialog they belong to, with two shared instances for
 * kinds 1 and 0.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener CANCEL = new DialogDismissListener(1);
    public static final DialogDismissListener DISMISS = new DialogDismissListener(0);
    public final int kind;

    public DialogDismissListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Both branches call dismiss, so neither the kind nor the clicked button index changes the
        // result. CANCEL and DISMISS act the same.
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
