// Stand-in for navigation-fragment-ktx's Fragment.navArgs (the registry serves no
// navigation-fragment-ktx 2.3.5): the fragment's arguments read through navigation-common-ktx's NavArgsLazy.
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavArgs
import androidx.navigation.NavArgsLazy

/** Lazily builds the fragment's [Args] from its arguments bundle (their generated `fromBundle`). */
inline fun <reified Args : NavArgs> Fragment.navArgs(): NavArgsLazy<Args> = NavArgsLazy(Args::class) {
    arguments ?: throw IllegalStateException("Fragment $this has null arguments")
}
