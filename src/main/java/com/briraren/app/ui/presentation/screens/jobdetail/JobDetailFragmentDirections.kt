/*
 * Builds the navigation requests a screen can issue, each pairing an action id from R with a
 * Bundle of arguments that getArguments creates fresh on every call. Every request puts its jobId
 * string under the key "jobId", and four of them also carry one object argument, written as
 * Parcelable or else Serializable depending on what its declared type implements. A caller hands
 * the object to a navigation controller, which reads the action id to find the destination and
 * passes the Bundle along. Only the damage report request has a factory in the companion; the rest
 * are built through their constructors.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briraren.app.core.model.FoundItem
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import java.io.Serializable

/**
 * The private constructor keeps this outer class a namespace only, so nothing creates an instance
 * of it.
 */
class JobDetailFragmentDirections private constructor() {
  data class ActionJobDetailFragmentToTorreTixFragment(
    val jobId: String,
    val torreTixMode: TorreTixViewModel.TorreTixMode
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_torreTixFragment

    /**
     * The compiler flags the casts below, so the warning is suppressed; the isAssignableFrom
     * checks ensure a cast only runs when the declared type implements the target interface.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      // The test is on the declared class, not on the value, so its outcome is the same for every
      // call. Parcelable is tried first, so a type implementing both is stored with putParcelable,
      // and a type implementing neither leaves torreTixMode out of the Bundle.
      if (Parcelable::class.java.isAssignableFrom(TorreTixViewModel.TorreTixMode::class.java)) {
        result.putParcelable("torreTixMode", this.torreTixMode as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(TorreTixViewModel.TorreTixMode::class.java)) {
        result.putSerializable("torreTixMode", this.torreTixMode as Serializable)
      }
      return result
    }
  }

  /**
   * Like the other jobId-only actions, this yields a one-entry Bundle, e.g. jobId "42" gives
   * {"jobId" -> "42"}.
   */
  data class ActionJobDetailFragmentToCarLocationParking(
    val jobId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_carLocationParking

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      return result
    }
  }

  data class ActionJobDetailFragmentToCarLocationAirport(
    val jobId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_carLocationAirport

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      return result
    }
  }

  data class ActionJobDetailFragmentToCarLocationDelivery(
    val jobId: String,
    val deliveryMode: CarLocationViewModel.DeliveryMode
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_carLocationDelivery

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      // This uses the same Parcelable-then-Serializable order as torreTixMode. If DeliveryMode
      // is neither, the destination receives only jobId.
      if (Parcelable::class.java.isAssignableFrom(CarLocationViewModel.DeliveryMode::class.java)) {
        result.putParcelable("deliveryMode", this.deliveryMode as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CarLocationViewModel.DeliveryMode::class.java)) {
        result.putSerializable("deliveryMode", this.deliveryMode as Serializable)
      }
      return result
    }
  }

  data class ActionJobDetailFragmentToTransferKeyToBadge(
    val jobId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_transferKeyToBadge

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      return result
    }
  }

  data class ActionJobDetailFragmentToCarLocationMeet(
    val jobId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_carLocationMeet

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      return result
    }
  }

  data class ActionJobDetailFragmentToChecklist(
    val jobId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_checklist

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      return result
    }
  }

  data class ActionJobDetailFragmentToNoteToOps(
    val jobId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_noteToOps

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      return result
    }
  }

  /**
   * lostItem may be null, and the nullable casts let null pass through. When FoundItem passes one
   * of the checks, the Bundle then holds the "lostItem" key with a null value rather than omitting
   * it.
   */
  data class ActionJobDetailFragmentToLostItemTakePicture(
    val jobId: String,
    val lostItem: FoundItem?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_lostItemTakePicture

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      if (Parcelable::class.java.isAssignableFrom(FoundItem::class.java)) {
        result.putParcelable("lostItem", this.lostItem as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(FoundItem::class.java)) {
        result.putSerializable("lostItem", this.lostItem as Serializable?)
      }
      return result
    }
  }

  /**
   * This uses the same arguments and encoding as the take-picture action and differs only in its
   * action id, so both destinations receive Bundles of the same shape.
   */
  data class ActionJobDetailFragmentToLostItemNote(
    val jobId: String,
    val lostItem: FoundItem?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_lostItemNote

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      if (Parcelable::class.java.isAssignableFrom(FoundItem::class.java)) {
        result.putParcelable("lostItem", this.lostItem as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(FoundItem::class.java)) {
        result.putSerializable("lostItem", this.lostItem as Serializable?)
      }
      return result
    }
  }

  data class ActionJobDetailFragmentToReportAnIssue(
    val jobId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_jobDetailFragment_to_reportAnIssue

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("jobId", this.jobId)
      return result
    }
  }

  /**
   * The factory returns the NavDirections interface, so callers don't depend on the concrete
   * class. Equality still comes from the data class, so two calls with the same jobId and mode
   * compare equal.
   */
  companion object {
    /**
     * Only the damage report action has a factory here. Omitting torreTixMode sends CLASSIC.
     */
    public fun actionToTorreTixFragment(
      jobId: String,
      torreTixMode: TorreTixViewModel.TorreTixMode = TorreTixViewModel.TorreTixMode.CLASSIC
    ): NavDirections = ActionJobDetailFragmentToTorreTixFragment(jobId, torreTixMode)
  }
}
