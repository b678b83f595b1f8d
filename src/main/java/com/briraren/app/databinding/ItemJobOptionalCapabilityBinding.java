/*
 * Binds an optional capability row of a job. It covers the action name, a separator, an arrow, two
 * click zones, a lost-item container and an included note-to-ops block, laid out with margins, a
 * Space and a Barrier. bind checks the root's ids in a fixed order. When it reaches the note
 * container, it binds that included layout in place: it looks up the action buttons, binds them
 * through ItemModifyDeleteButtonsBinding.bind, finds the content text, and wraps both in an
 * ItemNoteToOpsContainerBinding. It then continues on the root, and a missing view anywhere ends
 * in a NullPointerException naming its id.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.virtuo.preparators.R;

public final class ItemJobOptionalCapabilityBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootLayout;
    public final TextView actionName;
    public final View actionSeparator;
    public final View clickZoneWithShownContainer;
    public final LinearLayout lostItemContainer;
    /**
     * This is a nested binding, not a view. Its getRoot is the included container, and its buttons
     * and text live inside that container.
     */
    public final ItemNoteToOpsContainerBinding noteToOpsContainer;
    public final View simpleClickZone;

    /**
     * The layout-only views (arrow, bottomMargin, containersBarrier, endMargin, startMargin) are
     * taken as arguments but not stored. noteToOpsContainer must already be a built binding.
     */
    public ItemJobOptionalCapabilityBinding(
        final ConstraintLayout rootView,
        final TextView actionName,
        final View actionSeparator,
        final TextView arrow,
        final Space bottomMargin,
        final View clickZoneWithShownContainer,
        final Barrier containersBarrier,
        final Guideline endMargin,
        final LinearLayout lostItemContainer,
        final ItemNoteToOpsContainerBinding noteToOpsContainer,
        final View simpleClickZone,
        final Guideline startMargin
    ) {
        this.rootLayout = rootView;
        this.actionName = actionName;
        this.actionSeparator = actionSeparator;
        this.clickZoneWithShownContainer = clickZoneWithShownContainer;
        this.lostItemContainer = lostItemContainer;
        this.noteToOpsContainer = noteToOpsContainer;
        this.simpleClickZone = simpleClickZone;
    }

    @Override
    public View getRoot() {
        return this.rootLayout;
    }

    /**
     * The labeled block sends every failed root lookup to the single throw after it, with id
     * naming the failed view. Failures inside the note container throw in place instead, naming
     * containerId.
     */
    public static ItemJobOptionalCapabilityBinding bind(final View rootView) {
        int id;
        missingId:
        {
            id = R.id.actionName;
            TextView actionName = ViewBindings.findChildViewById(rootView, id);
            if (actionName != null) {
                id = R.id.actionSeparator;
                View actionSeparator = ViewBindings.findChildViewById(rootView, id);
                if (actionSeparator != null) {
                    id = R.id.arrow;
                    TextView arrow = ViewBindings.findChildViewById(rootView, id);
                    if (arrow != null) {
                        id = R.id.bottomMargin;
                        Space bottomMargin = ViewBindings.findChildViewById(rootView, id);
                        if (bottomMargin != null) {
                            id = R.id.clickZoneWithShownContainer;
                            View clickZoneWithShownContainer = ViewBindings.findChildViewById(rootView, id);
                            if (clickZoneWithShownContainer != null) {
                                id = R.id.containersBarrier;
                                Barrier containersBarrier = ViewBindings.findChildViewById(rootView, id);
                                if (containersBarrier != null) {
                                    id = R.id.endMargin;
                                    Guideline endMargin = ViewBindings.findChildViewById(rootView, id);
                                    if (endMargin != null) {
                                        id = R.id.lostItemContainer;
                                        LinearLayout lostItemContainer = ViewBindings.findChildViewById(rootView, id);
                                        if (lostItemContainer != null) {
                                            id = R.id.noteToOpsContainer;
                                            // Found as a plain View because it is the include's
                                            // root. Its children are checked before the binding
                                            // for it is built.
                                            View noteToOpsContainer = ViewBindings.findChildViewById(rootView, id);
                                            if (noteToOpsContainer != null) {
                                                // Views inside the included note container are looked up in that container
                                                int containerId = R.id.noteToOpsActionButtons;
                                                // Searches only the container's descendants, so a
                                                // view with this id elsewhere in the row is not
                                                // picked up.
                                                View noteToOpsActionButtons = ViewBindings.findChildViewById(noteToOpsContainer, containerId);
                                                if (noteToOpsActionButtons != null) {
                                                    // This call does its own lookups for delete and
                                                    // modify and throws from inside if either is
                                                    // missing, before noteToOpsContent is checked.
                                                    ItemModifyDeleteButtonsBinding noteToOpsActionButtonsBinding = ItemModifyDeleteButtonsBinding.bind(noteToOpsActionButtons);
                                                    containerId = R.id.noteToOpsContent;
                                                    TextView noteToOpsContent = ViewBindings.findChildViewById(noteToOpsContainer, containerId);
                                                    if (noteToOpsContent != null) {
                                                        // The container is cast to ConstraintLayout, so an
                                                        // included layout with a different root type throws
                                                        // ClassCastException.
                                                        ItemNoteToOpsContainerBinding noteToOpsContainerBinding = new ItemNoteToOpsContainerBinding((ConstraintLayout) noteToOpsContainer, noteToOpsActionButtonsBinding, noteToOpsContent);
                                                        // Back on the row root. id is reassigned so that a
                                                        // failure below reports a root id rather than a
                                                        // container id.
                                                        id = R.id.simpleClickZone;
                                                        View simpleClickZone = ViewBindings.findChildViewById(rootView, id);
                                                        if (simpleClickZone != null) {
                                                            id = R.id.startMargin;
                                                            Guideline startMargin = ViewBindings.findChildViewById(rootView, id);
                                                            if (startMargin != null) {
                                                                return new ItemJobOptionalCapabilityBinding((ConstraintLayout) rootView, actionName, actionSeparator, arrow, bottomMargin, clickZoneWithShownContainer, containersBarrier, endMargin, lostItemContainer, noteToOpsContainerBinding, simpleClickZone, startMargin);
                                                            }
                                                        }
                                                        // Reached when simpleClickZone or startMargin is
                                                        // missing. Breaking out skips the container's throw
                                                        // and lands on the root's throw, with id still
                                                        // naming the failed lookup. For example, if every
                                                        // view but startMargin is found, the message names
                                                        // startMargin.
                                                        break missingId;
                                                    }
                                                }
                                                // Reached when noteToOpsActionButtons or
                                                // noteToOpsContent is missing. containerId holds
                                                // whichever of the two was being looked up, and its
                                                // name is resolved through the container's
                                                // resources.
                                                String missingContainerId = noteToOpsContainer.getResources().getResourceName(containerId);
                                                throw new NullPointerException("Missing required view with ID: ".concat(missingContainerId));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id names the first root view that could not be found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
