// Stand-in for kotterknife (Kotlin view-binding property delegates), which no registry serves:
// `bindView` for Activity, View, Dialog and the support Fragment, `bindViews` for View. Each view is
// looked up with findViewById on the first read of the property and then kept.
package kotterknife

import android.app.Activity
import android.app.Dialog
import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
        BoundViews<Activity, V>(intArrayOf(id)) { owner, viewId -> owner.findViewById<View>(viewId) }.single()

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> =
        BoundViews<View, V>(intArrayOf(id)) { owner, viewId -> owner.findViewById<View>(viewId) }.single()

fun <V : View> View.bindViews(vararg ids: Int): ReadOnlyProperty<View, List<V>> =
        BoundViews<View, V>(ids) { owner, viewId -> owner.findViewById<View>(viewId) }

fun <V : View> Dialog.bindView(id: Int): ReadOnlyProperty<Dialog, V> =
        BoundViews<Dialog, V>(intArrayOf(id)) { owner, viewId -> owner.findViewById<View>(viewId) }.single()

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
        BoundViews<Fragment, V>(intArrayOf(id)) { owner, viewId -> owner.view?.findViewById<View>(viewId) }.single()

/** Looks up all [ids] in the owner on the first read; a missing id is an error naming the property. */
private class BoundViews<in R, V : View>(
        private val ids: IntArray,
        private val find: (R, Int) -> View?
) : ReadOnlyProperty<R, List<V>> {

    private var views: List<V>? = null

    override fun getValue(thisRef: R, property: KProperty<*>): List<V> {
        views?.let { return it }
        val found = ids.map { viewId ->
            @Suppress("UNCHECKED_CAST")
            (find(thisRef, viewId) ?: throw IllegalStateException(
                    "View with id 0x${Integer.toHexString(viewId)} for property '${property.name}' " +
                            "was not found in $thisRef (is the layout set/inflated yet?)")) as V
        }
        views = found
        return found
    }

    fun single(): ReadOnlyProperty<R, V> = object : ReadOnlyProperty<R, V> {
        override fun getValue(thisRef: R, property: KProperty<*>): V =
                this@BoundViews.getValue(thisRef, property)[0]
    }
}
